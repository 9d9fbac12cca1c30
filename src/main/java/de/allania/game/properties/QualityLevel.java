/*
 * Three quality tiers ordered from highest to lowest, so HIGH has ordinal 0.
 */
package de.allania.game.properties;

public enum QualityLevel {
	HIGH,
	MID,
	LOW
}
