/*
 * Message made of a numeric id plus string parameters, with the static ints naming the known ids.
 */
package de.valdelio.dto.message;

import java.util.LinkedList;

public class ConstantMessage {

	public static int MSG_WELLCOME = 0;
	public static int MSG_USER_PUBLISHED_NEW_BETA_MAP = 1;
	public static int MSG_USER_UPDATED_BETA_MAP = 2;
	public static int MSG_USER_RELEASED_MAP = 3;

	public int msgID;

	/**
	 * Holds the values for the chosen message; it stays null until assigned.
	 */
	public LinkedList<String> params;

}
