package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import org.apache.log4j.Logger;

/**
 * Interceptor logs the encoding and MIME type of the result document of the
 * current action.
 */
public class EncodingControlInterceptor extends ExecutionStepInterceptorBase
{
    private static final long serialVersionUID = 7786489015801173782L;

    private static Logger logger = Logger.getLogger(EncodingControlInterceptor.class);

    public EncodingControlInterceptor()
    {
    }

    /**
     * Executes the module and logs information of the result document.
     *
     * @see de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase#execute()
     */
    public void execute() throws iXconException
    {
        // Logs only after the rest of the chain returns. If execution throws, nothing is logged
        // here.
        super.execute();

        // getResult delegates down the chain, so this is the result as the module left it.
        X4Document x4doc = getResult();
        if ( x4doc == null )
        {
            logger.info("Returned document is null, status: " + getStatus());
        }
        else
        {
            logger.info("Returned document encoding: " + x4doc.getEncoding() + ", mime type: " + x4doc.getMimeType());
        }
     }
}
