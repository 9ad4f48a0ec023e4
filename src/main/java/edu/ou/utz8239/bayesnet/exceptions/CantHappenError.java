/*
 * Unchecked exception, extending RuntimeException, so methods throw it without a throws clause;
 * its four constructors only forward message and cause.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class CantHappenError extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CantHappenError() {
        super();
    }

    public CantHappenError(String message) {
        super(message);
    }

    public CantHappenError(Throwable cause) {
        super(cause);
    }

    public CantHappenError(String message, Throwable cause) {
        super(message, cause);
    }
}
