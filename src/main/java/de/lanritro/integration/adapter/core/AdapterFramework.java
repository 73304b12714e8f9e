package de.lanritro.integration.adapter.core;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.sax.serializationfw.rules.util.ClassUtilities;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

public class AdapterFramework {

	// ----------------------------------------------------
	// constants
	// ----------------------------------------------------
	public static final String INPUT_KEY = "input";
	public static final String ADAPTER_KEY = "Adapter";
	public static final String ACTION_KEY = "action";

	// ----------------------------------------------------
	// member fields
	// ----------------------------------------------------
	private Status status;

	// ----------------------------------------------------
	// c'tor and initialization
	// ----------------------------------------------------
	public AdapterFramework() {
		status = new Status();
	}

	// ----------------------------------------------------
	// statics
	// ----------------------------------------------------
	/**
	 * checks if the given class is for this adapter framework or not. If not
	 * returns false, otherwise true.
	 * 
	 * @param adpaterClassName
	 * @return true or false
	 * @throws ClassNotFoundException
	 */
	public static boolean isForFramework(String adpaterClassName) throws ClassNotFoundException {
		boolean rval;

		// Loads and initializes the class, throwing if it cannot be found.
		Class cls = Class.forName(adpaterClassName);
		// check if the class implements the Adapter interface.
		rval = ClassUtilities.isSubClass(cls, Adapter.class);

		return rval;
	}

	// ----------------------------------------------------
	// public functions
	// ----------------------------------------------------

	public X4Document execute(Map params, EngineContext engineCtx, long actionId) throws AdapterFrameworkException {
		X4Document rval;
		String adapterClassName;
		String action;
		X4Document inputDoc;
		Adapter adapter;

		// The context is registered first so adapter code can reach it through ProcessContext. The
		// finally block clears it on every path.
		ProcessContext.mySetEngineContecxt(engineCtx);
		
		adapterClassName = (String) params.get(ADAPTER_KEY);
		action = (String) params.get(ACTION_KEY);
		try {
			inputDoc = DocumentUtil.getInputDocument(params);

			adapter = AdapterFactory.createAdapter(adapterClassName);

			if (adapter.getConfigurationBean() != null) {
				Configurator.configure(params, adapter.getConfigurationBean());
			}

			// id built from process stack depth, workflow name and action id
			long uniqueActionId = (engineCtx.getProcessStack().size()+""+ MDC.getWorkflowName() +actionId).hashCode();

			try {
				adapter.init(status, uniqueActionId);

				rval = ActionExecutor.execute(action, adapter, inputDoc);
			} finally {
				// Cleanup runs whether the action returns normally or init or execute throws.
				adapter.cleanup();
			}

			// An adapter that set the status itself keeps that value. Otherwise the run counts as
			// OK.
			if (!status.hasBeenSet()) {
				status.setOk();
			}

		} catch (InstantiationException e) {
			// Only instantiation failures mark the status as ERROR; other framework exceptions
			// pass through with the status unchanged.
			LogHelper.generalError(e);
			status.setError();
			throw new AdapterException(100, "unable to instatiate class [" + adapterClassName + "]", e);
		} finally {
			ProcessContext.close();
		}

		return rval;
	}

	/**
	 * returns the status. the meaning of the status depens on the type of
	 * action. The status will be initialised with OK.
	 * 
	 * @return status value
	 */
	public int getStatus() {
		return status.getStatus();
	}
}
