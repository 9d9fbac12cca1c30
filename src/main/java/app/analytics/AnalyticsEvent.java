/*
 * Holds a category, action, label and optional numeric value, and toString renders whichever of
 * them are non-null as labelled text.
 */
package app.analytics;

import app.util.ValueUtil;

public class AnalyticsEvent {

	private String category;
	private String action;
	private String label;
	private Long value;

	public AnalyticsEvent(String category, String action, String label) {
		super();
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = null;
	}

	public AnalyticsEvent(String category, String action, String label, Long value) {
		super();
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	/**
	 * Each non-null field adds its own labelled piece, so category "ui", action "tap", a null
	 * label and value 3 give "Category: ui Action: tap Value: 3"; with a null category the text
	 * starts with a space.
	 */
	@Override
	public String toString(){
		StringBuilder b = new StringBuilder();
		if (category != null) b.append(ValueUtil.newBuilder("Category: ").append(category).toString());
		if (action != null) b.append(ValueUtil.newBuilder(" Action: ").append(action).toString());
		if (label != null) b.append(ValueUtil.newBuilder(" Label: ").append(label).toString());
		if (value != null) b.append(ValueUtil.newBuilder(" Value: ").append(value).toString());
		return b.toString();
	}
}
