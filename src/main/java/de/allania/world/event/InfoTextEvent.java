/*
 * Event of type SHOW_INFOTEXT that carries a text string.
 */
package de.allania.world.event;

public class InfoTextEvent extends GameEvent {

	private String text;

	public InfoTextEvent(String text) {
		super(EventType.SHOW_INFOTEXT);
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
