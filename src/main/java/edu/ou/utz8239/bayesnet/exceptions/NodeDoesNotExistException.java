/*
 * Checked subclass of BayesNetException with four forwarding constructors for message and cause;
 * handlers for BayesNetException also catch it.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class NodeDoesNotExistException extends BayesNetException
{

    private static final long serialVersionUID = 522265339784713818L;

    public NodeDoesNotExistException() {
        super();
    }

    public NodeDoesNotExistException(String message) {
        super(message);
    }

    public NodeDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public NodeDoesNotExistException(Throwable cause) {
        super(cause);
    }


}
