/*
 * Checked subclass of DataTableException whose four constructors only forward message and cause,
 * so any handler for DataTableException or Exception also catches it.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class DoNotKnowHowToGetValueException extends DataTableException
{

    private static final long serialVersionUID = 7230043411829181142L;

    public DoNotKnowHowToGetValueException()
    {
        super();
    }

    public DoNotKnowHowToGetValueException(String message)
    {
        super(message);
    }

    public DoNotKnowHowToGetValueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DoNotKnowHowToGetValueException(Throwable cause)
    {
        super(cause);
    }
}
