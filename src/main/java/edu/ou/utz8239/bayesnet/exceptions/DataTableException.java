/*
 * Checked base exception for data table failures, whose constructors just forward to Exception;
 * catching it also catches its get-value and set-value subclasses.
 */
package edu.ou.utz8239.bayesnet.exceptions;

public class DataTableException extends Exception
{

    private static final long serialVersionUID = 2279960528703178758L;

    public DataTableException()
    {
        super();
    }

    public DataTableException(String message)
    {
        super(message);
    }

    public DataTableException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataTableException(Throwable cause)
    {
        super(cause);
    }
}
