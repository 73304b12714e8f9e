/*
 * The remote client view of the iXengineEJB session bean. initEngine must be called first, because
 * the engine calls are delegated to the engine it creates. startDebug or startDebugWithInput must
 * come before the stepping, cancel and output-document calls, which are delegated to the debug
 * proxy they create.
 */
package de.lanritro.integration.engine.bean;

import de.lanritro.integration.engine.debug.api.DocRef;
import de.lanritro.integration.engine.debug.api.Document;
import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.StepResult;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface iXengineEJBRemote extends EJBObject {
	/**
	 * StartDOC may be null, a string of at most 4096 characters that is first looked up as a
	 * stored document reference, a longer string, or another object passed to the document
	 * factory. The result tells whether engine initialization succeeded.
	 */
	public boolean initEngine(String userId, String wrkFile,long PID, Map processCTXInitParams, Object StartDOC, Object initParams,int startAction) throws RemoteException;

	public String getEngineInitErrorMsg() throws RemoteException;


	public boolean isDebug() throws RemoteException;
	
	public boolean isRunning() throws RemoteException;
	
	public boolean execute() throws RemoteException;
	
	public boolean executeDebug() throws RemoteException;
	
	public boolean resume() throws RemoteException;
	
	public boolean resume(Object result, int status) throws RemoteException;
	
	public boolean resume(Object result) throws RemoteException;
	
	public boolean step() throws RemoteException;
	
	public boolean stop() throws RemoteException;
	
	public String getEngineStatus() throws RemoteException;
	
	public Object getEndResult() throws RemoteException;
	
	public int getEndStatus() throws RemoteException;

	public InitResult startDebug(String userId, String path, String fileName, String wrkId) throws RemoteException;

	public InitResult startDebugWithInput(String userId, String path, String fileName, String wrkId ,String input) 
	throws RemoteException;

	public StepResult stepInto() throws RemoteException;

	public StepResult stepOver() throws RemoteException;

	public void cancel() throws RemoteException;

	public Document getOutputDocument(DocRef docRef) throws RemoteException;
}
