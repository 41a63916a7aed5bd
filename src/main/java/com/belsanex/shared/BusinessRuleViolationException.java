/*
 * Unchecked exception that carries only a message, for broken business rules.
 */
package com.belsanex.shared;

public class BusinessRuleViolationException extends RuntimeException
{
	public BusinessRuleViolationException(final String message)
	{
		super(message);
	}
}
