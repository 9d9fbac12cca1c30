/*
 * Enumerates block material types; getKey gives lowercase keys for three of them and null for the
 * rest.
 */
package de.allania.block;

public enum MaterialType {
	EMPTY, METAL, SCAFFOLD, ICE, CONCRETE;

	public String getKey() {
		switch(this) {
			case METAL : return "metal";
			case ICE : return "ice";
			case SCAFFOLD : return "scaffold";
		}
		return null;
	}
}
