/*
 * Builds an editor form for an InfoPickup: a key field, a language selector and a text area for
 * the text in the selected language. Edits are written straight into the current target on every
 * keystroke, so there is no separate save step, and the OK button only hides the form. setTarget
 * loads the target's key and text into the fields. Changing the language calls setTarget again to
 * reload the text for that language.
 */
package de.allania.editor.infopanel;

import app.input.TapListener;
import app.lang.Language;
import app.lang.Localization;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import de.allania.world.AttachedObject;
import de.allania.world.pickup.InfoPickup;

public class InfoEditorPanel implements EditorPanel {
	private SelectBox<String> languageBox;
	private TextArea infoArea;
	/**
	 * Starts at the fallback language, and the select box is set to this code at the end of
	 * construction.
	 */
	private Language language = Localization.getFallbackLanguage();
	private InfoPickup target;
	private Table table = new Table();
	private TextField keyField;

	public InfoEditorPanel(Skin skin) {
		table.add(new Label("InfoText: ", skin)).colspan(2);
		table.row();

		final Label key = new Label("Key:", skin);
		table.add(key).top().left().pad(8);

		keyField = new TextField("", skin);
		keyField.setTextFieldListener(new TextField.TextFieldListener() {

			@Override
			public void keyTyped(TextField field, char c) {
				// Reads the target at keystroke time, so the key is written to whatever pickup
				// setTarget last assigned, or nowhere if there is none.
				InfoPickup target = InfoEditorPanel.this.target;
				if (target != null) {
					// The key is stored trimmed, so typing " a " stores "a" while the field still
					// shows the spaces.
					target.setKey(keyField.getText().trim());
				}

			}
		});
		table.add(keyField).left().expandX().fillX().pad(8);

		table.row();

		languageBox = new SelectBox<String>(skin);
		Label label = new Label(Localization.translate("settings.language"), skin);
		table.add(label).top().left().pad(8);
		table.add(languageBox).left().expandX().pad(8);

		Array<String> languages = new Array<String>();
		for (Language language : Localization.getAvailableLanguages()) {
			languages.add(language.getCode());
		}
		languageBox.setItems(languages);
		languageBox.setSelected(language.getCode());
		languageBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Switches the language whose text the area edits, then re-runs setTarget on the
				// same pickup so the area shows that language's text instead of the previous one.
				language = Language.fromCode(languageBox.getSelected());
				setTarget(target);
			}
		});
		table.row();

		infoArea = new TextArea("", skin);
		infoArea.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				// Each keystroke passes the whole current text, so the target's text for the
				// language is replaced, never appended.
				onInfoTextChanged(textField.getText());
			}
		});
		table.add(infoArea).colspan(2).fill().expand();

		table.row();
		TextButton ok = new TextButton("OK", skin);
		ok.addListener(new TapListener() {
			@Override
			public void onTap() {
				// Only hides the form; the key and text were already written into the pickup as
				// they were typed.
				table.setVisible(false);
			}
		});
		table.add(ok).colspan(2).left();
	}

	@Override
	public Actor getActor() {
		return table;
	}

	@Override
	public Class getTargetType() {
		return InfoPickup.class;
	}

	@Override
	public void setTarget(AttachedObject target) {
		// The cast throws ClassCastException for an object that is not an InfoPickup, which is why
		// getTargetType reports InfoPickup. A null target returns early and leaves the old text in
		// both fields.
		this.target = (InfoPickup) target;
		if (this.target == null) {
			return;
		}
		// A language with no text yet gives null, shown as an empty area so the user can start
		// typing it.
		String infoText = this.target.getText(language);
		if (infoText == null) {
			this.infoArea.setText("");
		} else {
			this.infoArea.setText(infoText);
		}

		String value = this.target.getKey();
		if (value == null) {
			keyField.setText("");
		} else {
			keyField.setText(value);
		}
	}

	protected void onInfoTextChanged(String text) {
		if (target == null) {
			return;
		}
		target.putText(language, text);
	}

}
