/*
 * Thrown by ValidateKey when a matching licence key has expired.
 */
package com.branonia.eioboard.security;

public class ExpiredException extends Exception
{
    public ExpiredException(String message)
    {
        super(message);
    }
}
