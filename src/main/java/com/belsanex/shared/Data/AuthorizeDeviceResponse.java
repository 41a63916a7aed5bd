package com.belsanex.shared.Data;

/**
 * AuthorizeDeviceResponse - return of authorizing the device,
 * carrying the DeviceToken.
 */

public class AuthorizeDeviceResponse extends ServiceResponse {
    /**
     * Token returned by the authorize-device call.
     */
    public String DeviceToken;
}
