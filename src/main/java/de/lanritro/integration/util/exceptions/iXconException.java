/*
 * Checked exception that carries either a text message or a numeric message id, plus a list of
 * parameters for the log entry.
 */
package de.lanritro.integration.util.exceptions;

import java.util.Vector;

public class iXconException extends Exception
{
    private static final long serialVersionUID = 2991078081390544393L;
    /**
     * -1 means no id was given; only the int constructor sets another value.
     */
    private int msgId = -1;
    private Vector logParmas = new Vector();

    public iXconException()
    {
        super("No exception message defined.");
    }

    public iXconException(String message)
    {
        super(message);
    }

    public iXconException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public iXconException(int msgId)
    {
        super("LOG_EXCEPTION");
        this.msgId = msgId;
    }
    
    public void addLogParam(Object param)
    {
        this.logParmas.add(param);
    }

    public int getMsgId()
    {
        return this.msgId;
    }

    /**
     * Returns the internal Vector itself, so changes by the caller show up in the exception.
     */
    public Vector getLogParams()
    {
        return this.logParmas;
    }    
}
