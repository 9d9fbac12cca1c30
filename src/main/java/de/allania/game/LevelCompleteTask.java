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
		// Needs gameInput, which handleEvent creates before scheduling this task.
		owner.gameInput.showResult(info);
		owner.showOverlay(owner.gameInput, owner.inputProcessors, true);
	}
}
