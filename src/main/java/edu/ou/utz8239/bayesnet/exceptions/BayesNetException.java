/*
 * Checked exception for Bayesian network failures; its four constructors only forward message and
 * cause to Exception, so callers must catch or declare it.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class BayesNetException extends Exception
{

    private static final long serialVersionUID = -1803877150749411613L;

    public BayesNetException()
    {
        super();
    }

    public BayesNetException(String message)
    {
        super(message);
    }

    public BayesNetException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BayesNetException(Throwable cause)
    {
        super(cause);
    }
}
