/*
 * Marker type for event-creation responses that adds nothing beyond IServiceResponse.
 */
package com.belsanex.shared.Data;

public interface ICreateEventResponse extends IServiceResponse {
}
