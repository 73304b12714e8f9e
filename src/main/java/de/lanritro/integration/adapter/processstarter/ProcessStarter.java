/*
 * Starts a configured workflow through the iXserv service found by JNDI, using the input document
 * as its payload. doRun reads user, process name, mode and optional start pid/action from the
 * Configuration bean, then either starts the workflow asynchronously and returns its process id as
 * a "<PID>" document, or runs it synchronously and returns its result while copying its numeric
 * status. Any failure sets the status to error and returns the exception text as the document.
 */
package de.lanritro.integration.adapter.processstarter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.ThreadLocalBackup;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;

public class ProcessStarter implements Adapter {
	private static final Logger logger = Logger.getLogger(ProcessStarter.class);
	/** The message bundle. */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("de/lanritro/integration/general_bundle");
	/**
	 * Created here so getStatus works before init; init replaces it with the caller's Status.
	 */
	private Status status = new Status();
	private Configuration cbean = new Configuration();
	private i_iXjava myXserv;

	/************************************************************
	 * doRun --> Aufrufen tiefer liegender Workflows (Startknoten vom WRF)
	 ************************************************************/
	public X4Document doRun(X4Document input){
		//Read in Properties
		String userId = "";
		String wrfName = "";
		String synchron = "true";
		try {
			userId = cbean.getUser();
			wrfName = cbean.getProcess();
			synchron = cbean.getSynchron();
			// The boolean result is ignored; if the lookup fails, the call on myXserv below throws
			// and lands in the outer catch.
			createXserv();


			//if asynchron: start new process
			if ("FALSE".equalsIgnoreCase(synchron)){
				// Only "FALSE" in any case selects asynchronous mode; null or any other value runs
				// synchronously.
				long pid = -1;
				// startPid defaults to -1, so the extended call with start pid and action is used
				// only when a positive pid is configured.
				if (cbean.getStartPid() > 0)
					pid = myXserv.startWorkflow(userId, wrfName, null, input,null, cbean.getStartPid(), cbean.getStartAction() );
				else
					pid  = myXserv.startWorkflow(userId, wrfName, null, input);

				//TODO pid + status to elsewhere

				X4Document outputDocument = X4DocumentFactory.createX4Document(DocumentHelper.parseText("<PID/>"),"UTF-8","text/xml");
				// The pid is written into the root element of the parsed document that is
				// returned, e.g. "<PID>42</PID>".
				outputDocument.getAsDocument().getRootElement().setText(String.valueOf(pid));
				return outputDocument;

			}
			//if sync: start the sync-process
			else{

				Result objResult = null; //Returns a Result-Obj if process is started in synchronous modus

				/** iXserv will replace the old Threadlocal-Backup!!! */
				ThreadLocalBackup threadLocalBackup = new ThreadLocalBackup();
				
				// The backup is taken before the call so thread-local state changed by the engine
				// is put back in the finally block, even when executeWorkflow throws.
				try{
					if (cbean.getStartPid() > 0)
						objResult = myXserv.executeWorkflow(userId, wrfName, null, input,null, cbean.getStartPid(), cbean.getStartAction());
					else
						objResult  =  myXserv.executeWorkflow(userId, wrfName, null, input);
				}finally{
					threadLocalBackup.restoreBackup();
				}
				//Return the result
				X4Document result = null;
				// A workflow without a result yields a null return value while the status still
				// reflects the process.
				if(objResult.getResult() != null){
					result = objResult.getResultAsX4Document();
				}
				status.setStatus(objResult.getNumStatus()); //set status to process-status
				return result;
			}

		} catch (Exception ex) {
			//TODO: Check any Throwable-Excpetion
			logger.error(MessageFormat.format(
					bundle.getString("process_starter_unable_start_process"), 
					ex.getMessage()),ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(),"UTF-8",null);
		}  
	}


	public Status getStatus() {
		return this.status;
	}


	public boolean createXserv(){
		boolean state = false;
		try {
			Context ctx;
			ctx = new InitialContext();
			myXserv = (i_iXjava) ctx.lookup(Keywords.IXSERV);
			if (myXserv != null)
				state = true; 
		}
		catch (Throwable t) {
			logger.error(MessageFormat.format(
					bundle.getString("process_starter_unable_connect_xserv"),
					t.getMessage()),t);
			state = false; 
		} 
		return state;
	}

	public static class Configuration {
		private static final Logger logger = Logger.getLogger(Configuration.class);
		private String User;
		private String Process;
		private String synchron;
		/**
		 * -1 marks "no start pid"; doRun only uses startPid and startAction when startPid is above
		 * zero.
		 */
		private long startPid=-1;
		private int startAction=0;
		public int getStartAction() {
			return startAction;
		}

		public void setStartAction(int startAction) {
			this.startAction = startAction;
		}

		public long getStartPid() {
			return startPid;
		}

		public void setStartPid(long startPid) {
			this.startPid = startPid;
		}

		public String getUser(){
			return this.User;
		}

		public void setUser(String strUser){
			this.User = strUser;
		}

		public String getProcess(){ 
			return this.Process;
		}

		public void setProcess(String strProcess){
			this.Process = strProcess; 
		}

		public String getSynchron(){ 
			return this.synchron;
		}

		public void setSynchron(String strSync){
			this.synchron = strSync; 
		}

	}

	public void cleanup() throws AdapterException {
		//Nothing to do
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	public void init(Status status, long actionID) throws AdapterException {
		this.status = status;
	}
}
