package com.belsanex.shared.Data;

/**
 * AuthenticateUserResponse - return of authenticating a user,
 * carrying the AuthToken.
 */

public class AuthenticateUserResponse extends ServiceResponse {
    /**
     * Token returned by the authenticate-user call.
     */
    public String AuthToken;
}
