/*
 * Checked subclass of DataTableException whose four constructors only forward message and cause to
 * the parent, so DataTableException handlers also catch it.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class UnableToSetValueException extends DataTableException
{

    private static final long serialVersionUID = -1199590881059316650L;

    public UnableToSetValueException()
    {
        super();
    }

    public UnableToSetValueException(String message)
    {
        super(message);
    }

    public UnableToSetValueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnableToSetValueException(Throwable cause)
    {
        super(cause);
    }
}
