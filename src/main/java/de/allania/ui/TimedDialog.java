package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.input.Scheduler;
import app.screen.Overlay;

/**
 * Full-screen overlay that closes on any touch or after the timeout.
 */
public class TimedDialog extends Overlay {
	private Table content;

	/** 
	 * Create a dialog shown for the duration provided or until the user touches the screen.
	 * @param title the headline.
	 * @param message the main message.
	 * @param timeOut the delay until the dialog closes; 0 keeps it open.
	 * @param skin the skin describing the content.
	 */
	public TimedDialog(String title, String message, float timeOut, Skin skin) {
		content=new Table();
		content.setTouchable(Touchable.enabled);
		content.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Closing happens on touch down, before the touch is handled further.
				TimedDialog.this.close();
				return super.touchDown(event, x, y, pointer, button);
			}
			
		});
		
		Table dialogLayout=new Table();
		dialogLayout.setBackground(skin.getDrawable("windowBG"));
		dialogLayout.align(Align.center);
		Label titleLabel = new Label(title,skin,"headline");
		dialogLayout.add(titleLabel).center().colspan(2);
		dialogLayout.row();
		Label messageLabel=new Label(message,skin);
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center, Align.center);
		dialogLayout.add(messageLabel).width(560).center().colspan(2);
		dialogLayout.row();
		
		content.add(dialogLayout).width(560);
		
		// The inner table, listener included, is wrapped so the notch insets pad it; the wrapper
		// gets the modal background and fills the stage.
		content = new SafeAreaTable(content);
		content.setBackground(skin.getDrawable("modalBG"));
		
		content.setFillParent(true);
		
		addActor(content);
		
		// A timeout of exactly 0 keeps the dialog until touched.
		if (timeOut!=0) {
			Scheduler.getInstance().schedule(new Scheduler.Task () {

				@Override
				public void run() {
					TimedDialog.this.onTimeout();
				}
			}, timeOut);
		}
		
	}

	/**
	 * Subclasses may override to act on expiry instead of just closing.
	 */
	protected void onTimeout() {
		close();
	}

}
