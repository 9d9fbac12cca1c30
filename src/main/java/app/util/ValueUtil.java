/*
 * Small helpers for linear float arithmetic, string and builder concatenation, and sending a
 * three-field AnalyticsEvent through Analytics.send.
 */
package app.util;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;

import com.badlogic.gdx.graphics.g3d.particles.values.ScaledNumericValue;

public class ValueUtil {

    /**
     * The value is shifted so that scaleAt maps to offset, then scaled: 5, 2, 3, 1 gives (5 - 2) ×
     * 3 + 1 = 10.
     */
    public static float scaleAndOffset(float value, float scaleAt, float scale, float offset) {
        return (value - scaleAt) * scale + offset;
    }

    public static float scaleAdd(float value, float scale, float add, float extra) {
        return value * scale + add + extra;
    }

    /**
     * Multiplies the value's scale at alpha by lowMin and adds lowMax; a scale of 0.5, lowMin 4
     * and lowMax 1 give 3.
     */
    public static float scaledValue(ScaledNumericValue value, float alpha, float lowMin, float lowMax) {
        return value.getScale(alpha) * lowMin + lowMax;
    }

    public static String appendFloat(String prefix, float value) {
        return prefix + value;
    }

    public static String appendInt(String prefix, int value) {
        return prefix + value;
    }

    public static String appendString(String prefix, String value) {
        return prefix + value;
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * Appends the three parts in order, so ("Level ", 3, "!") gives "Level 3!".
     */
    public static StringBuilder buildTriple(String first, int second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static StringBuilder buildPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Builds an event with no value, which its toString then leaves out, and hands it to
     * Analytics.send.
     */
    public static void trackEvent(String category, String action, String label) {
        AnalyticsEvent event = new AnalyticsEvent(category, action, label);
        Analytics.send(event);
    }

}
