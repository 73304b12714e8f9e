package de.lanritro.integration.adapter.core;

/**
 * interface class all Adapters of this framework must implement
 * 
 * 
 */
public interface Adapter {

	/**
	 * is called by the framework to initialize the adapter.
	 * 
	 * @param status
	 *            status fpr this adapter.
	 * @param uniqueId
	 *            the unique id for the action. The id can be used to isolate
	 *            the action from another one. This is usefull in an threaded
	 *            workflow.
	 */
	public void init(Status status, long uniqueId) throws AdapterException;

	/**
	 * is called by the framework to get the object that will be configured or
	 * null, if no configuration is necessary
	 * 
	 */
	public Object getConfigurationBean();

	/**
	 * is called by the framework to pass away all resources held by the adapter
	 * 
	 */
	public void cleanup() throws AdapterException;
}
