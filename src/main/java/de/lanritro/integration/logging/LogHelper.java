package de.lanritro.integration.logging;

import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Provides some commonly used logging actions.
 */
public final class LogHelper
{
    /**
     * Default root for general logging and error messages.
     */
	public static final String GENERAL_BUNDLE =
		"de/lanritro/integration/general_bundle";
    
    /**
     * Error message in case of an <i>unexpected</i> exception.
     */
    private static final String GENERAL_ERROR_MSG;

    /**
     * Error message key for <i>generalError()</i>
     */
    private static final String GENERAL_ERROR_KEY = "general_unexpected_error";
    
    static
    {
        // Loaded once at class initialisation. The message takes the caller's class, the caller's
        // method and the exception message as arguments 0 to 2.
        ResourceBundle rb = ResourceBundle.getInstance(GENERAL_BUNDLE);
                
        GENERAL_ERROR_MSG = rb.getString(GENERAL_ERROR_KEY);
    }
	
    private LogHelper() {
    	// Not to be used
    }
    
	/**
	 * Helper function to log an error with class, method name and message.
	 * @param t	Any exception
	 */
	public static void generalError(Throwable t)
	{
		// Frame 0 is this method, so frame 1 is the caller, and the caller's class names the
		// logger.
		Throwable th = new Throwable();
		
		// t must not be null, since its message is read.
		Logger.getLogger(th.getStackTrace()[1].getClassName())
              .error(
                  MessageFormat.format(GENERAL_ERROR_MSG,
                                       th.getStackTrace()[1].getClassName(),
                                       th.getStackTrace()[1].getMethodName(),
                                       t.getMessage()),
                  t);
	}
	
    /**
     * Helper function just to trace the calling method.
     * <p>
     * Logs only if level is set to at least <i>DEBUG</i>!
     */
    public static void debugMethodName()
    {
        // Same frame lookup as generalError: index 1 is the calling method.
        Throwable th = new Throwable();
        
        Logger.getLogger(th.getStackTrace()[1].getClassName())
              .debug(th.getStackTrace()[1].getMethodName());
    }
}
