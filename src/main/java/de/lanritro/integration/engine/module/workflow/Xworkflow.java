/*
 * Runs a nested workflow as one step of a parent workflow. The name of the nested workflow file
 * and optional init parameters come either from XML Parameter elements or from a parameter map.
 * executeAction then takes one of two paths. It either replays a status and result popped from the
 * debug context, or it builds a subprocess engine, registers it as the parent's child engine, runs
 * it and copies the child's end status and result into this module. Around the child run, the
 * parent's logging context and thread-local engine context are saved and then restored, so
 * whatever the child sets does not leak into the parent.
 */
package de.lanritro.integration.engine.module.workflow;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

/** 
 * Vykona vnoreny subproces.
 *
 * @nameSreen Nested process
 * @logo
 */
public class Xworkflow extends X4ModuleImpl implements X4ModuleStates, X4Module {
	private static final long serialVersionUID = 8075804328877214872L;

	private static final Logger logger = Logger.getLogger( Xworkflow.class );
	private static final ResourceBundle bundle = ResourceBundle
		.getInstance("de/lanritro/integration/general_bundle");

	/**
	 *  Nazov vnoreneho procesu.
	 * 
	 * @propertyAttribs mandatory=Y
	 */
	private String nestedWrfFile = null;
	/**
	 * Parametre na  init  vnoreneho procesu.
	 * 
	 * @propertyAttribs mandatory=N
	 */
	private Object initParams = null;
	/** Id vnoreneho procesu */
	private int nestedWrfID = 0;

    /** Priznak ze chodi simulation context */
    private boolean useSetResults = false;
    
    
    /** Status vnoreneho procesu */
	private int innerStatus = 0;
	/** Vysledok vnoreneho procesu */
	private X4Document innerResult = null;

	/**
	 * Reads each Parameter element, whose name and value children are read as text. A Parameter
	 * that lacks either child makes the text lookup fail with an exception, which is logged and
	 * gives false. For example, <Parameter><name>Workflow</name><value>sub.wrf</value></Parameter>
	 * sets nestedWrfFile to "sub.wrf".
	 */
	public boolean setParameters(Element param){

		if (param == null) {
			return false;
		}

		try {

			List ndlist = param.selectNodes("./Parameter");
			Iterator it = ndlist.iterator();
			while (it.hasNext()) {
				Node tmpNd = (Node) it.next();
				String paramName = tmpNd.selectSingleNode("./name").getText();
				String paramValue = tmpNd.selectSingleNode("./value").getText();
				// Names match ignoring case. A later duplicate parameter overwrites an earlier
				// one, and initparams is stored as a String here.
				if (paramName.equalsIgnoreCase("workflow")) {
					nestedWrfFile = paramValue;
				}
				logger.debug( "Xworkflow read" );
				if (paramName.equalsIgnoreCase("initparams")) {
					initParams = paramValue;
				}
			}

			// This check also passes when a workflow was set by an earlier call or setter, because
			// the field is never reset before the loop.
			if( nestedWrfFile == null ){
				logger.error( MessageFormat.format( bundle.getString( "general_action_missing_parameter" ), MDC.getActionLabel(), "workflow" ) );
				return false;
			}

			return true;

		} catch (Exception e) {
			LogHelper.generalError(e);
			return false;
		}
	}

    /**
     * Reads the inherited params map after the superclass call. Unlike the XML variant, the keys
     * are case-sensitive, initparams keeps its original object type, and true is returned even
     * when no workflow key is present. Missing keys leave the current values in place.
     */
    @Override
	public boolean setParameters(Map parameters) {
        super.setParameters(parameters);
		try {

			if( params.containsKey( "workflow" ) ){
				nestedWrfFile = params.get( "workflow" ).toString();
			}
			if( params.containsKey( "initparams" ) ){
				initParams = params.get( "initparams" );
			}    
			return true;

		} catch (Exception e) {
			LogHelper.generalError(e);
			return false;
		}
	}

	public void executeAction() throws iXconException {
		try {
			logger.debug( "Xworkflow execute" );
            // Replays recorded results when the local flag is set, or when a debug context exists,
            // asks for set results and is not a simulated run. No child engine is created in that
            // case.
            if( useSetResults || DebugCtxUtil.getDebugCtx() != null && DebugCtxUtil.getDebugCtx().isUseSetResults() &&
            		!DebugCtxUtil.getDebugCtx().isSimulatedRun() ){
                logger.debug( "Using set results." );
                status = DebugCtxUtil.getDebugCtx().popSubprocessStatus();
                result = DebugCtxUtil.getDebugCtx().popSubprocessResult();
                return;
            }

            // Captures the parent's logging context values so the finally block can put them back
            // after the child has run.
            String actionID = MDC.getActionId();
            String moduleName = MDC.getModuleId();
            String actionLabel = MDC.getActionLabel();
            String processName = MDC.getWorkflowName();
            try{
                // The child gets this module's user, PID, user transaction, process context
                // parameters, input document and init parameters. The two zero arguments are
                // passed as they stand.
                X4engine engine = X4engineFactory.createSubProcessInstance(getUserId(),
                        nestedWrfFile, 0, getPID(), getUserTX(), engineCTX
                                .getProcessCTXParams(), input, initParams, 0 );
                logger.debug( "Xworkflow engine init" );
                // The child starts with the parent's transaction flag, and registering it as the
                // child engine makes it reachable from the parent context while it runs.
                engine.getEngineContext().setTxFlag(engineCTX.isInTx());
                engineCTX.setChildEngine(engine);
                logger.debug( "Xworkflow engine child" );
                // In debug mode, execute can return while the child is still running. Status and
                // result are taken, and the child is unregistered, only once it has stopped;
                // otherwise the child stays registered and the fields are left unchanged.
                if (engineCTX.getDebugMode()) {
                    engine.execute();
                    if (!engine.isRunning()) {
                        status = engine.getEndStatus();
                        result = engine.getEndResult();
                        engineCTX.setChildEngine(null);
                    }
                } else {
                    // The transaction flag is copied back from the child, so a transaction state
                    // the child changed carries over to the parent.
                    engine.execute();
                    status = engine.getEndStatus();
                    result = engine.getEndResult();
                    engineCTX.setTxFlag(engine.getEngineContext().isInTx());
                    engineCTX.setChildEngine(null);
                    // Any status of zero or more counts as success for this log line.
                    if ( status > -1 )
                        logger.debug( MessageFormat.format( bundle.getString( "xworkflow_nested_process_successfull" ), nestedWrfFile ) );
                }
            } finally {
                MDC.setModuleId( moduleName );
                MDC.setActionId( actionID );
                MDC.setActionLabel( actionLabel );
                MDC.setWorkflowName( processName );
                ThreadLocalFacadeForContext.init( engineCTX );
            }
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = -1;
			engineCTX.setChildEngine(null);
			throw new iXconException(e.getMessage());
		}

	}


	@Override
	public void setResult(X4Document result) {
		this.result = result;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The inner status and result are held only through these accessors; executeAction writes the
	 * inherited status and result instead.
	 */
	public X4Document getInnerResult() {
		return innerResult;
	}

	public void setInnerResult(X4Document innerResult) {
		this.innerResult = innerResult;
	}

	public int getInnerStatus() {
		return innerStatus;
	}

	public void setInnerStatus(int innerStatus) {
		this.innerStatus = innerStatus;
	}

	/**
	 * Only the init parameters are cleared; the nested workflow name survives for the next run.
	 */
	public void cleanUp() {
		initParams = null;
	}

	/**
	 * @return the initParams
	 */
	public Object getInitParams() {
		return initParams;
	}

	/**
	 * @param initParams the initParams to set
	 */
	public void setInitParams(Object initParams) {
		this.initParams = initParams;
	}

	/**
	 * @return the nestedWrfFile
	 */
	public String getNestedWrfFile() {
		return nestedWrfFile;
	}

	/**
	 * @param nestedWrfFile the nestedWrfFile to set
	 */
	public void setNestedWrfFile(String nestedWrfFile) {
		this.nestedWrfFile = nestedWrfFile;
	}

	/**
	 * @return the nestedWrfID
	 */
	public int getNestedWrfID() {
		return nestedWrfID;
	}

	/**
	 * @param nestedWrfID the nestedWrfID to set
	 */
	public void setNestedWrfID(int nestedWrfID) {
		this.nestedWrfID = nestedWrfID;
	}

	/**
	 * Vrati vstupny dokument modulu
	 * @return vrati vstupny dokument modulu
	 */
	public X4Document getInput() {
		return input;
	}

    public boolean isUseSetResults() {
        return useSetResults;
    }

    public void setUseSetResults( boolean useSetResults ) {
        this.useSetResults = useSetResults;
    }

}
