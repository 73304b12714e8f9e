/*
 * Base for adapters. The public execute(Hashtable) pulls the input X4Document out of the property
 * table through DocumentUtil, hands it with the same table to the subclass's execute and returns
 * its result. Any exception is logged and turned into a null return with status ERROR, so callers
 * check getStatus after each call instead of catching. The process context is held for subclasses
 * once the engine sets it.
 */
package de.lanritro.integration.adapter.util.helpers;

import de.lanritro.integration.adapter.Adapter;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

/**
 * The abstract Adapter class.
 * Each specialized adapter class should be extended from
 * this class.
 *
 */
public abstract class AdapterSkeleton implements Adapter {

	/**
	 * status flag
	 * Value of the status Flag shows execution status of the adapter.
	 *
	 */
	public final static int OK = 1;
	public final static int ERROR = -1;
	
	// execution status, default Status is OK
	private int status = OK;

	
	/**
	 * Set the adapter execution status
	 * @param status int
	 */
	protected void setStatus(int status) {
		this.status = status;
	}
	
	
	/**
	 * Main method for execution of this Adapter class
	 * @param $inDoc X4Document
	 * @return X4Document
	 */
	protected abstract X4Document execute(X4Document $inDoc, Map props) throws AdapterException;
	
	
	// EngineContext of this Adapter
	private EngineContext pCtx;
	
	/**
	 * Set the process context
	 * @param ctx EngineContext
	 */
	public void setProcessContext(EngineContext ctx) {
		pCtx = ctx;
	}
	
	
	/**
	 * Getter for the process context
	 * @return EngineContext
	 */
	protected EngineContext getProcessContext() {
		return pCtx;
	}

	
	/**
	 * Execute this adapter.
	 * @param $props Hashtable as parameters for this Adapter
	 * @return X4Document
	 */
	public X4Document execute(Hashtable $props) {
		try {
			// Resetting at the start keeps an earlier ERROR from showing after a later successful
			// run; the field belongs to the instance, so runs on one adapter share it.
			status = OK;
			X4Document returnDoc = DocumentUtil.getInputDocument($props);
			returnDoc = execute(returnDoc, $props);
				return returnDoc;
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = ERROR;
			return null;
		}
	}
	
	/**
	 * Get the status of this Adapter
	 * @return int
	 */
	public int getStatus() {
		return status;		
	}
	
	
	/**
	 * Inactive method
	 */
	public boolean Activate() {
		// Activation and passivation do nothing and always report success.
		return true;
	}
	
	
	/**
	 * Inactive method
	 */
	public boolean Passivate() {
		return true;
	}
	
	
	/**
	 * Takes no action; the module number is ignored.
	 */
	public void init(Integer moduleNumber) {}
}
