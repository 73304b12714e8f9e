/*
 * Looks up a home object through WebLogic JNDI and wraps each home and remote call in timing and
 * debug logging. The constructor runs initialize, which fills the home field. create() must then
 * be called to fill the remote field. Every remote wrapper checks that field and returns a default
 * (false, 0, null or an empty string) when it is null. Each wrapper catches any exception, prints
 * its stack trace and returns whatever value it held at that point. All messages pass through log,
 * which prefixes "-- " and cuts them to 100 characters.
 */
package de.lanritro.integration.engine.bean;

import de.lanritro.integration.server.Keywords;

import java.util.Properties;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

public class iXengineEJBTestClient {

		/**
		 * Written straight to logger.debug, not through log, whenever a remote wrapper finds the
		 * remote field null, so it appears even when the logging flag is off.
		 */
		private static final String ERROR_NULL_REMOTE = "Remote interface reference is null.  It must be created by calling one of the Home interface methods first.";
		/**
		 * Cut-off used by log: a 150-character message is logged as its first 100 characters
		 * followed by " ...", while a 100-character message is logged whole.
		 */
		private static final int MAX_OUTPUT_LINE_LENGTH = 100;
		
		/**
		 * Gates every "Calling", "Succeeded", "Failed" and timing message; nothing in this class
		 * changes it after it starts as true.
		 */
		private boolean logging = true;
		
		/**
		 * Set only by initialize; it stays null if the lookup or narrowing fails, and the home
		 * wrappers then fail inside their try blocks and return null or do nothing.
		 */
		private iXengineEJBHome    iXengineEJBHomeObject    = null;
		/**
		 * Set only by create() and read by every remote wrapper; until create() succeeds, all
		 * remote wrappers return their defaults without contacting the server.
		 */
		private iXengineEJBRemote  iXengineEJBRemoteObject  = null;
		
		private static final Logger logger = Logger.getLogger(iXengineEJBTestClient.class);
	
		/**
		 * iXengineEJBTestClient default constructor. 
		 */
		public iXengineEJBTestClient()
		{
			// The lookup runs as soon as the object is built, and no exception escapes. A caller
			// can tell success only by whether later calls return real values.
			initialize();
		}

		/**
		 * Initialize the Home interface object.
		 */
		public void initialize()
		{
			// Stays 0 when logging is off; it is read only inside logging blocks, so an unlogged
			// run never computes a misleading elapsed time.
			long startTime = 0;

			if (logging)
			{
				log("Initializing bean access.");
				startTime = System.currentTimeMillis();
			}

			try
			{
				// Get a reference to the Home object - the factory for iXengineEJB EJBs
				Context context = getInitialContext();
				
				// The JNDI name comes from Keywords.IXENGINEEJB, so it must match the name under
				// which the server binds the home object.
				Object ref = context.lookup(Keywords.IXENGINEEJB);
				// PortableRemoteObject.narrow is used rather than a plain cast because a remote
				// stub may not be directly castable to the home interface; a mismatch throws and
				// lands in the catch below.
				iXengineEJBHomeObject = (iXengineEJBHome)PortableRemoteObject.narrow(ref, iXengineEJBHome.class);

				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded initializing bean access through Home interface.");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed initializing bean access.");
				}
				// The exception is swallowed here, so the home field stays null and the
				// constructor still completes normally.
				e.printStackTrace();
			}
		}
		private Context getInitialContext() throws Exception
		{
			// The provider URL is fixed to the t3 protocol on localhost port 7001, so the client
			// reaches only a server running on the same machine.
			String      url              = "t3://localhost:7001";
			// Both credentials are null, so the security branch below is not taken and the context
			// is created without principal or credentials.
			String 		user             = null;
			String  	password         = null;
			Context     initialContext   = null;
			Properties  environment      = null;

			try
			{
				environment = new Properties();
				// Selects the WebLogic JNDI factory, so the WebLogic client classes must be on the
				// classpath or InitialContext creation fails.
				environment.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
				environment.put(Context.PROVIDER_URL, url);
				
				if (user != null)
				{
					environment.put(Context.SECURITY_PRINCIPAL, user);
					// A null password is sent as an empty string whenever a user is set, so the
					// credentials property is never null.
					environment.put(Context.SECURITY_CREDENTIALS, password == null? "" : password);
				}

				initialContext = new InitialContext(environment);
			}
			catch (Exception e)
			{
				// The message names the URL, then the exception is rethrown so that initialize's
				// catch records the failure and leaves the home field null.
				log("Unable to connect to WebLogic server at " + url);
				log("Please make sure that the server is running.");

				throw e;
			}

			return initialContext;
		}

		/**
		 * Calls create() on the Home interface. 
		 * @see iXengineEJBHome#create()
		 */
		public iXengineEJBRemote create()
		{
			long startTime = 0;
	
			if (logging)
			{
				log("Calling create()");
				startTime = System.currentTimeMillis();
			}
				
			try
			{
				// This overwrites the shared remote field, so a second call replaces the earlier
				// reference. If create() throws, the assignment never happens and the previous
				// reference (or null) is returned.
				iXengineEJBRemoteObject = iXengineEJBHomeObject.create();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: create()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: create()");
				}
				e.printStackTrace();
			}
							
			if (logging)
			{
				// This logs the field, not a local variable, so after a failed call it shows the
				// reference left over from an earlier create() or null.
				log("Return value from create(): " + iXengineEJBRemoteObject + ".");
			}
			return iXengineEJBRemoteObject;
		}
	
		/**
		 * Calls getEJBMetaData() on the Home interface. 
		 * @see iXengineEJBHome#getEJBMetaData()
		 */
		public EJBMetaData getEJBMetaData()
		{
			EJBMetaData returnValue = null;
			long startTime    = 0;
	
			if (logging)
			{
				log("Calling getEJBMetaData()");
				startTime = System.currentTimeMillis();
			}
				
			try
			{
				// If initialize failed, the home field is null and this line throws a
				// NullPointerException, which the catch below prints; null is then returned.
				returnValue = iXengineEJBHomeObject.getEJBMetaData();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getEJBMetaData()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getEJBMetaData()");
				}
				e.printStackTrace();
			}
							
			if (logging)
			{
				// After a failure this line still runs and logs null as the return value,
				// following the "Failed" line.
				log("Return value from getEJBMetaData(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls getHomeHandle() on the Home interface. 
		 * @see iXengineEJBHome#getHomeHandle()
		 */
		public HomeHandle getHomeHandle()
		{
			HomeHandle returnValue = null;
			long startTime    = 0;
	
			if (logging)
			{
				log("Calling getHomeHandle()");
				startTime = System.currentTimeMillis();
			}
				
			try
			{
				// Returns null on any failure, including a null home field, in the same way as
				// getEJBMetaData.
				returnValue = iXengineEJBHomeObject.getHomeHandle();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getHomeHandle()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getHomeHandle()");
				}
				e.printStackTrace();
			}
							
			if (logging)
			{
				log("Return value from getHomeHandle(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls remove(Object primaryKey) on the Home interface. 
		 * @see iXengineEJBHome#remove(Object)
		 */
		public void remove(Object primaryKey)
		{
			long startTime = 0;
	
			if (logging)
			{
				// The key is logged through string concatenation, so a null key appears as "null"
				// and the call is still attempted.
				log("Calling remove(" + primaryKey + ")");
				startTime = System.currentTimeMillis();
			}
				
			try
			{
				// The method is void and the catch swallows errors, so the caller cannot tell a
				// failed remove from a successful one; only the "Failed" log line shows it.
				iXengineEJBHomeObject.remove(primaryKey);
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: remove(" + primaryKey + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: remove(" + primaryKey + ")");
				}
				e.printStackTrace();
			}
		}
	
		/**
		 * Calls remove(Handle handle) on the Home interface. 
		 * @see iXengineEJBHome#remove(Handle)
		 */
		public void remove(Handle handle)
		{
			long startTime = 0;
	
			if (logging)
			{
				log("Calling remove(" + handle + ")");
				startTime = System.currentTimeMillis();
			}
				
			try
			{
				// Same failure handling as remove(Object): errors are printed and swallowed, with
				// no return value to signal them.
				iXengineEJBHomeObject.remove(handle);
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: remove(" + handle + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: remove(" + handle + ")");
				}
				e.printStackTrace();
			}
		}
	
		/**
		 * Logs a getEnviroment call without contacting the Remote interface; always returns null.
		 */
		public Object getEnviroment(String node)
		{
			Object returnValue = null;
		
			// The guard keeps the same contract as the other remote wrappers: without create(),
			// only the debug error line is written and null comes back.
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in getEnviroment(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling getEnviroment(" + node + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// The try block holds only logging, so the logged execution time measures no
				// remote work and returnValue is still null when it is logged and returned.
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getEnviroment(" + node + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getEnviroment(" + node + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from getEnviroment(" + node + "): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls initEngine on the Remote interface; wrkId is only logged, not passed on.
		 */
		public boolean initEngine(String userId, String wrkFile, int wrkId, long PID, Object StartDOC, Object initParams)
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in initEngine(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				// This message can easily pass 100 characters with long arguments, in which case
				// log cuts it and adds " ...".
				log("Calling initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ", " + initParams + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Arguments pass by position: userId, wrkFile, PID, then null, StartDOC,
				// initParams, and the constant 0 last; the fourth and seventh remote parameters
				// are always null and 0 from this client.
				returnValue = iXengineEJBRemoteObject.initEngine(userId, wrkFile, PID, null, StartDOC, initParams, 0);
				
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ", " + initParams + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ", " + initParams + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ", " + initParams + "): " + returnValue + ".");
			}
			// Returns false both when the engine reports false and when the call throws, so
			// callers cannot tell the two apart from the result.
			return returnValue;
		}
	
		/**
		 * Calls initEngine on the Remote interface without init parameters; wrkId is only logged, not passed on.
		 */
		public boolean initEngine(String userId, String wrkFile, int wrkId, long PID, Object StartDOC)
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in initEngine(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Same position mapping as the six-argument overload, with null in the sixth
				// position instead of initParams.
				returnValue = iXengineEJBRemoteObject.initEngine(userId, wrkFile, PID, null, StartDOC, null, 0);
				
									
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ", " + StartDOC + "): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls initEngine on the Remote interface without start document or init parameters; wrkId is only logged, not passed on.
		 */
		public boolean initEngine(String userId, String wrkFile, int wrkId, long PID)
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in initEngine(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Only userId, wrkFile and PID reach the server; the fourth, fifth and sixth
				// positions are null and the last is 0.
				returnValue = iXengineEJBRemoteObject.initEngine(userId, wrkFile, PID, null, null, null, 0);
								
								
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + "): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls isDebug() on the Remote interface.
		 * @see iXengineEJBRemote#isDebug()
		 */
		public boolean isDebug()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in isDebug(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling isDebug()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// An exception leaves returnValue at false, so a remote failure looks the same as
				// a real false answer.
				returnValue = iXengineEJBRemoteObject.isDebug();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: isDebug()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: isDebug()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from isDebug(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls isRunning() on the Remote interface.
		 * @see iXengineEJBRemote#isRunning()
		 */
		public boolean isRunning()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in isRunning(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling isRunning()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Same default rule as isDebug: false is returned on a missing remote reference, a
				// thrown exception, or a real false.
				returnValue = iXengineEJBRemoteObject.isRunning();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: isRunning()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: isRunning()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from isRunning(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls execute() on the Remote interface.
		 * @see iXengineEJBRemote#execute()
		 */
		public boolean execute()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in execute(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling execute()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Failure and a false result both yield false; only the "Failed" log line and
				// printed stack trace tell them apart.
				returnValue = iXengineEJBRemoteObject.execute();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: execute()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: execute()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from execute(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls executeDebug() on the Remote interface.
		 * @see iXengineEJBRemote#executeDebug()
		 */
		public boolean executeDebug()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in executeDebug(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling executeDebug()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Same handling as execute(): the boolean passes through unchanged when the call
				// succeeds.
				returnValue = iXengineEJBRemoteObject.executeDebug();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: executeDebug()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: executeDebug()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from executeDebug(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls resume() on the Remote interface.
		 * @see iXengineEJBRemote#resume()
		 */
		public boolean resume()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in resume(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling resume()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// The no-argument resume overload; it is distinct from resume(Object) and
				// resume(Object, int), which pass caller values through unchanged.
				returnValue = iXengineEJBRemoteObject.resume();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: resume()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: resume()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from resume(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls resume(Object result, int status) on the Remote interface.
		 * @see iXengineEJBRemote#resume(Object, int)
		 */
		public boolean resume(Object result, int status)
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in resume(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling resume(" + result + ", " + status + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// result and status go to the server unchanged; a null result is allowed here and
				// is logged as "null".
				returnValue = iXengineEJBRemoteObject.resume(result, status);
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: resume(" + result + ", " + status + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: resume(" + result + ", " + status + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from resume(" + result + ", " + status + "): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls resume(Object result) on the Remote interface.
		 * @see iXengineEJBRemote#resume(Object)
		 */
		public boolean resume(Object result)
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in resume(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling resume(" + result + ")");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// The single-argument overload forwards only result, and the remote side picks its
				// own handling for the missing status.
				returnValue = iXengineEJBRemoteObject.resume(result);
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: resume(" + result + ")");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: resume(" + result + ")");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from resume(" + result + "): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls step() on the Remote interface.
		 * @see iXengineEJBRemote#step()
		 */
		public boolean step()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in step(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling step()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Same boolean default and exception handling as the other remote wrappers.
				returnValue = iXengineEJBRemoteObject.step();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: step()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: step()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from step(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls stop() on the Remote interface.
		 * @see iXengineEJBRemote#stop()
		 */
		public boolean stop()
		{
			boolean returnValue = false;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in stop(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling stop()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// A thrown exception leaves false, so a failed stop cannot be told apart from a
				// stop that reports false.
				returnValue = iXengineEJBRemoteObject.stop();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: stop()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: stop()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from stop(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls getEngineStatus() on the Remote interface.
		 * @see iXengineEJBRemote#getEngineStatus()
		 */
		public String getEngineStatus()
		{
			// Starts as an empty string rather than null, so a missing remote reference or a
			// failed call returns an empty string; a null from the server would still pass
			// through.
			String returnValue = "";
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in getEngineStatus(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling getEngineStatus()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				returnValue = iXengineEJBRemoteObject.getEngineStatus();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getEngineStatus()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getEngineStatus()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from getEngineStatus(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls getEndResult() on the Remote interface.
		 * @see iXengineEJBRemote#getEndResult()
		 */
		public Object getEndResult()
		{
			Object returnValue = null;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in getEndResult(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling getEndResult()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				// Null is returned for a missing remote reference, a failed call, or a null end
				// result alike.
				returnValue = iXengineEJBRemoteObject.getEndResult();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getEndResult()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getEndResult()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from getEndResult(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls getEndStatus() on the Remote interface.
		 * @see iXengineEJBRemote#getEndStatus()
		 */
		public int getEndStatus()
		{
			// Defaults to 0, which cannot be told apart from a real end status of 0 returned by
			// the server.
			int returnValue = 0;
		
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in getEndStatus(): " + ERROR_NULL_REMOTE);
				return returnValue;
			}
		
			long startTime = 0;
		
			if (logging)
			{
				log("Calling getEndStatus()");
				startTime = System.currentTimeMillis();
			}
			
			try
			{
				returnValue = iXengineEJBRemoteObject.getEndStatus();
				
				if (logging)
				{
					long endTime = System.currentTimeMillis();
					log("Succeeded: getEndStatus()");
					log("Execution time: " + (endTime - startTime) + " ms.");
				}
			}
			catch (Exception e)
			{
				if (logging) {
					log("Failed: getEndStatus()");
				}
				e.printStackTrace();
			}
			
			if (logging)
			{
				log("Return value from getEndStatus(): " + returnValue + ".");
			}
			return returnValue;
		}
	
		/**
		 * Calls each remote method on the EJB with default values.
		 */
		public void executeRemoteCallsWithDefaultArguments()
		{
			// Checked up front so the whole batch is skipped with one debug line instead of one
			// error line per wrapper.
			if (iXengineEJBRemoteObject == null)
			{
				logger.debug("Error in executeRemoteCallsWithDefaultArguments(): " + ERROR_NULL_REMOTE);
				return;
			}
			// The calls run in this fixed order against one remote reference, and their results
			// are discarded; the outcome is visible only in the log and in printed stack traces.
			getEnviroment("");
			// Each initEngine overload gets userId "0", an empty wrkFile, wrkId 0 and PID 0, so
			// all three overloads are exercised with the same base values.
			initEngine("0", "", 0, 0,null, null);
			initEngine("0", "", 0, 0,null);
			initEngine("0", "", 0, 0);
			isDebug();
			isRunning();
			execute();
			executeDebug();
			resume();
			// Both resume overloads with arguments get null, and the two-argument one gets status
			// 0.
			resume(null, 0);
			resume(null);
			step();
			// stop() runs before the status and end-result getters, so those getters report the
			// state after stopping.
			stop();
			getEngineStatus();
			getEndResult();
			getEndStatus();
		}
		
		private void log(String message)
		{
			// A null message is logged as "-- null" instead of failing on the length check below.
			if (message == null)
			{
				logger.debug("-- null");
				return;
			}
			// The test is strictly greater than, so exactly 100 characters are logged whole; 101
			// characters become the first 100 plus " ...".
			if (message.length() > MAX_OUTPUT_LINE_LENGTH)
			{
				logger.debug("-- " + message.substring(0, MAX_OUTPUT_LINE_LENGTH) + " ...");
			}
			else
			{
				logger.debug("-- " + message);
			}
		}
	}
