/*
 * Wraps one module's execution with timing and logging context. Before the call it fills the MDC
 * with process, workflow and user from the thread's context object and with the action id, label
 * and module name. After the call it writes the elapsed milliseconds to the statistics logger and
 * logs the result document's encoding and MIME type. ChainBuilder creates it directly around the
 * module, which is why the decorated member is cast to X4ModuleImpl.
 */
package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Interceptor logs the time of action execution.
 */
public class LoggingInterceptor extends ExecutionStepInterceptorBase
{
    private static final long serialVersionUID = 2901880950168813447L;

    private static final Logger loggerStatistics = Logger.getLogger("de.lanritro.integration.engine.statistics");
    private static final ResourceBundle bundle  = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    private static final Logger logger = Logger.getLogger(LoggingInterceptor.class);

    /**
     * Constructor.
     *
     * @param module interceptor of the next action module
     */
    public LoggingInterceptor(X4Module module)
    {
        super(module);
    }

    /**
     * Logs the action information.
     *
     * @see de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase#execute()
     */
    public void execute() throws iXconException
    {
        // The start time is taken before the MDC is filled, so the measured time includes that
        // setup; a start of 1000 and an end of 1250 logs 250, a colon and the module name.
        long action_time = System.currentTimeMillis();
        setMDCParameters();
        super.execute();

        loggerStatistics.debug(bundle.getString("ixengine_action_time") + (System.currentTimeMillis() - action_time) +
                ":" + ((X4ModuleImpl)getDecoratedX4Module()).getModuleName());

        X4Document x4doc = getResult();
        if ( x4doc == null )
        {
            logger.debug("Returned document is null, status: " + getStatus());
        }
        else
        {
            logger.debug("Returned document encoding: " + x4doc.getEncoding() + ", mime type: " + x4doc.getMimeType());
        }
        // Only the action-level keys are removed; process id, workflow name and user id stay in
        // the MDC for later log lines.
        removeMDCParameters();
    }

    @Override public boolean setParameters(Map p_parameters)
    {
        // Fills the MDC so log output written while the module takes its parameters carries the
        // action keys; they are not removed afterwards.
        setMDCParameters();
        boolean value =  super.setParameters(p_parameters);
        return value;
    }

    private void setMDCParameters()
    {
        // Without a context object only the action keys are set.
        if ( ThreadLocalFacadeForContext.getContextObject() != null )
        {
            MDC.setProcessId(ThreadLocalFacadeForContext.getContextObject().getPID());
            MDC.setWorkflowName(ThreadLocalFacadeForContext.getContextObject().getWorkflowName());
            MDC.setUserId(ThreadLocalFacadeForContext.getContextObject().getUserId());
        }
        MDC.setActionId(""+((X4ModuleImpl)getDecoratedX4Module()).getActionID());
        MDC.setActionLabel(((X4ModuleImpl)getDecoratedX4Module()).getLabel());
        MDC.setModuleId(((X4ModuleImpl)getDecoratedX4Module()).getModuleName());
    }

    private void removeMDCParameters()
    {
        MDC.removeActionLabel();
        MDC.removeActionId();
        MDC.removeModuleId();
    }
}
