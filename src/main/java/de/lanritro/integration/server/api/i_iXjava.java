/*
 * Declares the remote RMI contract of a workflow server: running templates and workflows,
 * debugging them step by step, reading logs, users and access rights, timers and in-service
 * switches. Every method throws RemoteException, so any call can fail in transport. Arguments and
 * results must be serializable or remote objects, including the contents of the Map parameters.
 * The workflow methods come in overload chains in which each overload adds one trailing parameter:
 * owner, Impl, timeout, then savePoint.
 */
package de.lanritro.integration.server.api;

import de.lanritro.integration.server.management.IFTableProxy;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public interface i_iXjava extends Remote {

    public String[] Execute(String string, String string2) throws RemoteException;
    /**
     * The returned Result can be unwrapped with getResult or converted with getResultAsX4Document.
     */
    public Result executeTemplate(String string) throws RemoteException;
    public String executeTemplateXML(String string) throws RemoteException;
    public String[] getLogFileNames(String string) throws RemoteException;
    
    public String getUserName(String string) throws RemoteException;
    /**
     * The raw Hashtable and ArrayList return types carry no element types, so callers must cast
     * the entries themselves.
     */
    public Hashtable getUserNames() throws RemoteException;
    /**
     * Because IFTableProxy is returned over RMI, it must be serializable or itself a remote
     * object.
     */
    public IFTableProxy getIFTable() throws RemoteException;
    
    public ArrayList getTemplates(String string) throws RemoteException;
    public String getLogFileContent(String string, String string2, String string3) throws RemoteException;
	public Date getDateTimeStamp() throws RemoteException;
	public int getRunningWorkflowCount() throws RemoteException;
	/**
	 * startWorkflow returns a bare long, while each executeWorkflow overload takes the same
	 * parameters and returns a Result instead.
	 */
	public long startWorkflow(String workflowName, String workflowVersion, Map parameters)
		throws RemoteException;
	public long startWorkflow(String workflowName, String workflowVersion, Map parameters, Object workflowOwner)
		throws RemoteException;
	public long startWorkflow(
		String workflowName,
		String workflowVersion,
		Map parameters,
		Object workflowOwner,
		Object Impl)
		throws RemoteException;
	public long startWorkflow(
		String workflowName,
		String workflowVersion,
		Map parameters,
		Object workflowOwner,
		Object Impl,
		long timeout)
		throws RemoteException;
	public long startWorkflow(
		String workflowName,
		String workflowVersion,
		Map parameters,
		Object workflowOwner,
		Object Impl,
		long timeout,
		int savePoint)
		throws RemoteException;
	
public Result executeWorkflow(String workflowName, String workflowVersion, Map parameters)
		throws RemoteException;
	public Result executeWorkflow(
			String workflowName,
			String workflowVersion,
			Map parameters,
			Object workflowOwner)
			throws RemoteException;
	public Result executeWorkflow(
			String workflowName,
			String workflowVersion,
			Map parameters,
			Object workflowOwner,
			Object Impl)
			throws RemoteException;
	public Result executeWorkflow(
			String workflowName,
			String workflowVersion,
			Map parameters,
			Object workflowOwner,
			Object Impl,
			long timeout)
			throws RemoteException;
	public Result executeWorkflow(
			String workflowName,
			String workflowVersion,
			Map parameters,
			Object workflowOwner,
			Object Impl,
			long timeout,
			int savePoint)
			throws RemoteException;
	
	/**
	 * Takes a long id, the same type that startWorkflow returns and getStopFlag accepts.
	 */
	public void stopWorkflow(long pid) throws RemoteException;
	
	
    public boolean executeDebug(String string, String string2, Map parms) throws RemoteException;
    public boolean step(String string, String string2) throws RemoteException;
    public String getEngineStatus(String string, String string2) throws RemoteException;
    public String getEngineFullStatus(String string, String string2) throws RemoteException;
    public void cancelDebug(String string, String string2) throws RemoteException;
	/**
	 * Unlike setTimer, this takes the instance id as a String.
	 */
	public boolean pauseWorkflow(String workflowName, String instanceId) throws RemoteException;
    
    public String checkAccess(String user, String appl) throws RemoteException;
    public int[] getCC_Rights(String baseDir) throws RemoteException;
    
    /**
     * Takes the instance id as a long, while pauseWorkflow and checkInService take it as a String,
     * so callers must convert between the two forms.
     */
    public void setTimer(String workflowName, long instanceId, Date when2Wakeup ) throws RemoteException;
    
    public boolean getStopFlag(long pid) throws RemoteException;
    public void resetCache() throws RemoteException;
    
    /**
     * Unlike setInService, names no workflow.
     */
    public void setAllInService( boolean in ) throws RemoteException;
    public void setInService( boolean in, String workflow ) throws RemoteException;
    public boolean checkInService( String workflow, String instanceId ) 
    		throws RemoteException;
    
    public int getInstanceCount( String workflow, String state )
    		throws RemoteException;
    
    public String getVersion() throws RemoteException;

}
