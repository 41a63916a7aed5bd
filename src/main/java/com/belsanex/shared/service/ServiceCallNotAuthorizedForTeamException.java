package com.belsanex.shared.service;

/**
 * Not authorized for a single entity; its id is kept in mEntity.
 */
public class ServiceCallNotAuthorizedForTeamException extends ServiceCallException {
    public final long mEntity;
    /**
     * Constructor
     *
     * @param message Exception message
     * @param height The entity the call was not authorized for.
     */
    public ServiceCallNotAuthorizedForTeamException(long height, String message){
        super(message);
        mEntity = height;
    }
}
