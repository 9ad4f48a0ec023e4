/*
 * Checked subclass of DataTableException whose four constructors only forward message and cause to
 * the parent, so DataTableException handlers also catch it.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class UnableToGetValueException extends DataTableException
{

    private static final long serialVersionUID = -1199590881059316650L;

    public UnableToGetValueException()
    {
        super();
    }

    public UnableToGetValueException(String message)
    {
        super(message);
    }

    public UnableToGetValueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnableToGetValueException(Throwable cause)
    {
        super(cause);
    }
}
