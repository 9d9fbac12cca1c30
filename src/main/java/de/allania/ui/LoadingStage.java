package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

// TODO Use app.input later? Use updating listener on the loading screen as well?
public class LoadingStage extends Stage {

	/**
	 * Messages set before build are kept and shown once the label exists.
	 */
	private Label messageLabel;
	private String pendingMessage="";

	/**
	 * Build the stage UI structure after the skin is available.
	 */
	public void build(Skin skin) {
		Table root = new Table();
		root.add(new LoadingSpinner(skin)).row();
		messageLabel = new Label(pendingMessage,skin);
		root.add(messageLabel).pad(16);
		root.setFillParent(true);
		addActor(root);
	}

	public void setMessage(String message) {
		if (messageLabel!=null) {
			messageLabel.setText( message);
		} else {
			pendingMessage=message;
		}
	}
	
}
