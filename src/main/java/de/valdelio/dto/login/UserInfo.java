/*
 * Username, image reference and three role flags, carried in a login reply's info field.
 */
package de.valdelio.dto.login;

public class UserInfo {
	public String username;
	public String buddyImg;
	
	public boolean isModerator;
	public boolean isMapCreator;
	public boolean isBetaTester;
	
}
