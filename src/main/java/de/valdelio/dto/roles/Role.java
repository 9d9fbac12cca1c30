/*
 * The three assignable roles, each given a display label when the enum class is initialized.
 */
package de.valdelio.dto.roles;

import java.util.HashMap;

public enum Role {

	BETATESTER, MAPCREATOR, MODERATOR;
	
	/**
	 * Filled by the static block with one label per role, so MAPCREATOR maps to "Map Creator".
	 */
	public static HashMap<Role,String> nameMap;
	
	static {
		nameMap = new HashMap<>();
		nameMap.put(BETATESTER, "Betatester");
		nameMap.put(MAPCREATOR, "Map Creator");
		nameMap.put(MODERATOR, "Moderator");
	}
	
}
