package de.valdelio.dto.login;

/**
 * Fields filled depend on loginStatus; userID is a boxed Long so it can stay null.
 */
public class LoginResponseDTO {
	public UserInfo info; //User Information like isModerator, isBetaTester e.g.
	public String failMessage;
	public LoginStatus loginStatus;
	public String updateURL;
	public Long userID;
}
