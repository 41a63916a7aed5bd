/*
 * Marker type for event-list responses that adds nothing beyond IServiceResponse.
 */
package com.belsanex.shared.Data;

public interface IEventsResponse extends IServiceResponse {
}
