package de.lanritro.integration.engine;

import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.tapping.ModuleTap;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * iXcon Action Manager <BR>
 *  <BR>
 * Class includes methods used by iXcon ActionManager in the ProcessEngine <BR>
 *  <BR>
 * Function getResult( ) returns result document directly using DocumentManager. <BR>
 */
public class X4ModuleManager implements X4ModuleStates, Serializable {

	/**
	 * A fixed id keeps serialized managers readable across recompiles.
	 */
	private static final long serialVersionUID = -2740041547556829828L;
	
	/* Action class which contains action execution*/
	private transient X4Module cachedModule = null;
	/**
	 * The module and ports are transient and come back null after deserialization, so execute()
	 * rebuilds the module through the builder.
	 */
	private transient Hashtable cachedPorts = null;
	
	/**
	 * Same value as NOT_EXECUTED_ERROR.
	 */
	private int cachedStatus = -999;
	
	private Hashtable cachedDynParams = null;
	
	// builder for deferred creation of a module instance
	private ModuleBuilder builder = null;
	
	//Document manager
	private DocumentManager docManager;

	// Contains action id which module belongs to.
	private int actionID = -1;
	
	/** Contains flag which indicates that result is new.
	  * It uses for execution result tappping purpose
	  */
	private boolean newResultReady = true;
	
	/** XML tap writer */
	private ModuleTap tap = null;

	/**
	 * Constructor called by engine instance
	 * @throws NullPointerException
	 */
	public X4ModuleManager(ModuleBuilder builder, DocumentManager dm ) throws NullPointerException {

		// Only the builder is checked. A null DocumentManager fails later, in execute() or
		// getResult().
		if ( builder == null ) 
			throw new NullPointerException("Builder is null!!!");

		this.builder = builder;
		this.docManager = dm;
		this.actionID = builder.getModuleConfig().getActionID();
	}

	/**
	 * @see X4Module#execute()
	 * 
	 * Executes action's module. <br>
	 * It creates new module instance if the cached value is emty. <br>
	 * Sets ports and launches execute() method.
	 * @throws Exception 
	 */
	protected final void execute() throws Exception {

		X4Module module = null;
		
		if ( cachedModule == null ) {
			module = builder.buildModule();
			actionID = builder.getModuleConfig().getActionID();
			// Only stateful modules are kept. Others are rebuilt on each run, so status or
			// transaction settings made between runs reach them only through the module config.
			if ( module instanceof X4StatefullModule ) {
				cachedModule = module;
			}
		} else {
			module = cachedModule;
		}
		
		module.setPorts( cachedPorts );
		
		// If this throws, the stored document, status and dynamic parameters keep their previous
		// values.
		module.execute();
		
		// setDocument
		if ( module.getResult() != null ) docManager.addDocument(actionID, module.getResult());
		else docManager.releaseDocument(actionID);
		
		this.cachedStatus = module.getStatus();
		
		// Held by reference. The module's cleanUpModule() clears this same table.
		this.cachedDynParams = module.getDynParameters();
		
		// Set newResultReady flag - new result is in the cluster
		newResultReady = true;
	}

	/**
	 * @see X4Module#getResult()
	 * Gets result document from the cluster.
	 */
	public final X4Document getResult() {

		// A tap is written at most once per new result. The flag is reset even when tapping is
		// off.
		if ( builder.getModuleConfig().getEngineCTX().isTappingEnabled() && newResultReady ) {
			if ( tap != null ) tap.writeTap(docManager.getDocument( actionID ));
		}
		newResultReady = false;
		
		return docManager.getDocument( actionID );
	}
	
	/**
	 * Sets result document for the cluster.
	 */
	protected final void setResult( X4Document res ) {
	
		docManager.addDocument(actionID, res);
		
		if ( cachedModule != null ) {
			cachedModule.setResult(res);
		}
	}
	
	/**
	 * Set the tap writer into the execution manager
	 */
	protected void setTapWriter( ModuleTap tap ) {
		this.tap = tap;
	}

	/**
	 * @return status of last module's execution 
	 */
	public final int getStatus() {
		
		return cachedStatus;
	}
	
	/**
	 * Sets module's status.
	 */
	protected final void setStatus( int status ) {
		cachedStatus = status;
		
		// Set status for cached module
		if ( cachedModule != null ) {
			cachedModule.setStatus(status);
		}
	}

	/**
	 * Resets status for the module
	 */
	protected final void clearStatus() {
		
		cachedStatus = NOT_EXECUTED_ERROR;
		
		// Clear status for cached module
		if ( cachedModule != null ) {
			cachedModule.clearStatus();
		}
	}

	/**
	 * Sets status SKIPPED for the module
	 */
	protected final void setSkippedStatus() {
		
		// Set skipped status
		cachedStatus = SKIPED_BY_CONDITION;
		
		// Set skipped status for cached module too
		if ( cachedModule != null ) {
			cachedModule.setSkippedStatus();
		}
	}
	
	/**
	 * Sets the transaction flag on the cached module or, if none exists, on the module configuration.
	 */
	protected final void setTransaction( boolean b ) {
		
		if ( cachedModule != null ) {
			cachedModule.setTransaction(b);
		} else if ( builder != null ) {
			builder.getModuleConfig().setInTransaction(b);
		}
	}
	
	/**
	 * Sets the input ports passed to the module on execution
	 */
	public final void setPorts( Hashtable p ) {

		this.cachedPorts = p;
	}
	
	/**
	 * Getter
	 */
	public final int getActionID() {

		return this.actionID;
	}
	
	public final String getModuleName() {

		if(builder!=null) return builder.getModuleConfig().getModuleName();
		else return null;
	}
	
	/**
	 * Returns dynamic parameters which were generated in the module
	 * @return {@link Hashtable} dynParams
	 */
	protected final Hashtable getDynParameters() {

		return cachedDynParams;
	}

	/**
	 * Clean up internal resources of the module before ending of engine execution.
	 */
	protected final void cleanUpModule() {
		
		if ( cachedModule != null ) {
			// Calls cleanUp(), not cleanUpModule(), so the cached module's ports, inputs and
			// status are left as they are.
			cachedModule.cleanUp();
		}
	}

	/**
	 * Return label of the module associated with action
	 * @return
	 */
	public final String getLabel() {
		if(builder!=null) return builder.getModuleConfig().getLabel();
		else return null;
	}

	/**
	 * @return the result of original function activateModule
	 * Activates module (it calls _activateModule())
	 * @see X4StatefullModule
	 */
	protected final boolean activateModule() {

		if ( cachedModule != null )
			return cachedModule._activateModule();

		return true;
	}

	/**
	 * @return the result of original function passivateModule
	 * Passivates module (it calls _passivateModule())
	 * @see X4StatefullModule
	 */
	protected final boolean passivateModule() {

		if ( cachedModule != null )
			return cachedModule._passivateModule();

		return true;
	}

	// ================================================================================================================================
	// Object functions
	// ================================================================================================================================

	private void writeObject( ObjectOutputStream oos ) throws IOException {

		// Default serialization. The builder and document manager are written; the module and
		// ports are not.
		oos.defaultWriteObject();
	}

	private void readObject( ObjectInputStream ois ) throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
	}
	
	@Override
	public String toString() {

		return this.getClass().toString() + "[" + cachedModule + "]";
	}

	public ModuleBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(ModuleBuilder builder) {
		this.builder = builder;
	}
}
