/*
 * ServiceResponse subclass that adds a device token string and an integer user id.
 */
package com.belsanex.shared.Data;

public class CreateAccountResponse extends ServiceResponse {
	public String DeviceToken;
	public int UserId;
	
	public CreateAccountResponse() {
		 super();
	}
}
