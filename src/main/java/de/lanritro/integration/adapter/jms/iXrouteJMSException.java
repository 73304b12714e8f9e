/*
 * An exception that carries either a message or a wrapped exception; when one is wrapped, stack
 * trace printing shows a type prefix followed by the wrapped exception's trace.
 */
package de.lanritro.integration.adapter.jms;

import java.io.PrintStream;
import java.io.PrintWriter;

public class iXrouteJMSException extends Exception
{

	private static final long serialVersionUID = -3322956842688539576L;
	private Throwable ex = null;

	public iXrouteJMSException(String msg) 
	{
		super(msg);
	}
	
	public iXrouteJMSException(Exception ex) 
	{
		this.ex = ex;
	}
	    
	public void printStackTrace(PrintStream s)
	{
		printStackTrace(new PrintWriter(s, true));
	}
	
	public void printStackTrace(PrintWriter pw)
	{
		if(ex==null)
			super.printStackTrace(pw);
		else
		{
			pw.println(getExceptionType() + getMessage());
			ex.printStackTrace(pw);
		}
	}
	
	public void printStackTrace()
	{
		printStackTrace(System.err);
	}

    /**
     * Subclasses can override this prefix to relabel wrapped traces.
     */
    protected String getExceptionType()
    {
    	return "iXrouteJMSException:";
    }	
}
