/*
 * Scheduled task that puts a LevelResult into the owner's finish dialog and shows that dialog as a
 * blocking overlay with the dialog's input.
 */
package de.allania.game;

import app.input.Scheduler;

class LevelCompleteTask extends Scheduler.ScheduledTask {
	final GameScreen owner;
	final LevelResult info;

	LevelCompleteTask(GameScreen gameScreen, LevelResult resultInfo) {
		this.owner = gameScreen;
		this.info = resultInfo;
	}

	@Override
	public void run() {
		// Needs finishDialog, which handleEvent creates before scheduling this task.
		owner.finishDialog.showResult(info);
		owner.showOverlay(owner.finishDialog, owner.finishDialogInput, true);
	}
}
