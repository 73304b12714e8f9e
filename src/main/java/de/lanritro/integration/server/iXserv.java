/*
 * Runs X4 workflows for RMI clients and for callers in the same JVM, and keeps the IF table that
 * reports their state. getServer creates and binds the single instance. Each run goes through
 * start, which checks the process and registers an Instance, then through run, which drives that
 * instance's engine and records the outcome through ended. started and ended, both synchronized,
 * update the instance map, stop flags, IF table rows, PIDs and the time stamp. Debug sessions,
 * user lookups in users.xml and log file reading sit beside this and share only the xstore client.
 */
package de.lanritro.integration.server;

import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.engine.bean.DebugProxy;
import de.lanritro.integration.engine.bean.iXengineNoEJB;
import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.repository.client.remote.RemoteXstoreImpl;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.controls.WorkflowInitializationException;
import de.lanritro.integration.server.exceptions.ProcessInfoNotFoundException;
import de.lanritro.integration.server.exceptions.ProcessOutOfServiceException;
import de.lanritro.integration.server.management.IFTableProxy;
import de.lanritro.integration.server.management.iftable.PID;
import de.lanritro.integration.server.management.iftable.RowProxy;
import de.lanritro.integration.server.management.iftable.WorkflowId;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.sax.common.id.impl.IDGenerator;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The X4 server: runs workflows for remote and in-JVM clients. It is exported over RMI and bound
 * under Keywords.IXSERV in the registry named by x4.server.jndi, together with the read-only
 * repository under Keywords.IXSTORE. Users and their rights come from the document users.xml of
 * repository collection 0:
 * 
 * <pre>
 * &lt;users&gt;&lt;user id="10" login="demo" password="DEMO" name="Demo" rights="1001"/&gt;&lt;/users&gt;
 * </pre>
 */
public class iXserv extends UnicastRemoteObject implements i_iXjava {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(iXserv.class);

	private static final String VERSION = "1.0";

	/** IF table columns */
	private static final int EXISTS = 0, STATE = 1, ERR_NR = 2, ERR_TEXT = 3, ERR_DATE = 4, LAST_RUN = 5,
			NEXT_RUN = 6, COUNT = 7, PROCESS_NAME = 8, USER_NAME = 9;

	/**
	 * Values of the STATE cell: running is set by started, then ended sets finished or error,
	 * depending on whether an error text was passed.
	 */
	private static final String RUNNING = "running", FINISHED = "finished", ERROR = "error";

	private static iXserv server = null;

	private final Xstore xstore = new XstoreClient();

	/** PID -> running instance */
	private final Map instances = new Hashtable();

	/**
	 * PIDs whose stop was requested. The set is synchronized because running processes poll it
	 * from their own threads while stopWorkflow adds to it.
	 */
	private final Set stopFlags = Collections.synchronizedSet(new HashSet());

	/**
	 * Answer of checkInService for processes that have no entry of their own in inService.
	 */
	private boolean allInService = true;

	/** process -> Boolean */
	private final Map inService = new Hashtable();

	/** "user/process" -> { DebugProxy, its last InitResult or StepResult } */
	private final Map debugEngines = new Hashtable();

	/**
	 * Gives the workflow id of a user and process, which names their IF table row.
	 */
	private final WorkflowId wrfIds = new WorkflowId();

	/**
	 * IF table cells, keyed "userId.workflowId.column" with the column constants.
	 */
	private final RowProxy rows = new RowProxy();

	private final PID pids = new PID();

	/**
	 * Moved forward on every IF table change; getDateTimeStamp returns it, so a caller can tell
	 * whether the table changed since it last looked.
	 */
	private Date timeStamp = new Date();

	/** A running workflow instance. */
	private static class Instance {
		final String userId, process;
		final long pid;
		final iXengineNoEJB engine = new iXengineNoEJB();

		Instance(String userId, String process, long pid) {
			this.userId = userId;
			this.process = process;
			this.pid = pid;
		}
	}

	/**
	 * The UnicastRemoteObject constructor exports this object on an anonymous port before bind
	 * puts it in the registry.
	 */
	protected iXserv() throws RemoteException {
		super();
	}

	/**
	 * Creates the one server of this JVM and binds it; a registry is started when none answers.
	 */
	public static synchronized iXserv getServer() {
		if (server == null) {
			try {
				registerURLHandlers();
				server = new iXserv();
				server.bind();
			} catch (Exception e) {
				LogHelper.generalError(e);
				throw new IllegalStateException("X4 server could not be started: " + e.getMessage());
			}
		}
		return server;
	}

	/**
	 * Makes the handlers of the package urlhandlers (xstore:, context:, globalcontext:) known to
	 * this JVM: java.protocol.handler.pkgs only finds them on the system class path.
	 */
	private static void registerURLHandlers() {
		try {
			// The JVM accepts this factory only once; a second call throws an Error, which is
			// caught below and only logged.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					try {
						// The protocol picks the class, so "xstore" loads
						// de.lanritro.integration.urlhandlers.xstore.Handler. Returning null on
						// any failure lets the JVM fall back to its built-in handlers such as
						// http.
						return (URLStreamHandler) Class.forName("de.lanritro.integration.urlhandlers." + protocol + ".Handler").newInstance();
					} catch (Exception e) {
						return null;
					}
				}
			});
		} catch (Error e) {
			logger.warn("URL handlers not registered: " + e.getMessage());
		}
	}

	private void bind() throws Exception {
		// x4.server.jndi holds the JNDI environment, and its provider URL gives the registry port.
		Hashtable env = PropertyParser.parse(X4ConfigFactory.get().getValue("x4.server.jndi"));
		URI url = new URI((String) env.get(Context.PROVIDER_URL));
		int port = url.getPort() < 0 ? 1099 : url.getPort();
		try {
			// list() only probes the port. A RemoteException means no registry answers there, so
			// one is created in this JVM.
			LocateRegistry.getRegistry(port).list();
		} catch (RemoteException e) {
			LocateRegistry.createRegistry(port);
			logger.info("RMI registry started on port " + port);
		}
		List envs = Collections.singletonList(env);
		iXservClient.rebind(Keywords.IXSERV, this, envs);
		RemoteXstoreImpl store = new RemoteXstoreImpl();
		UnicastRemoteObject.exportObject(store, 0);
		iXservClient.rebind(Keywords.IXSTORE, store, envs);
		logger.info("X4 server bound as " + Keywords.IXSERV + " and " + Keywords.IXSTORE + " at " + url);
	}

	/**
	 * Throws when the process file doesn't exist or the process is out of service.
	 */
	public boolean checkAvailability(String userId, String process) throws RemoteException {
		// Returns true or throws, never false. The process must first exist in the user's
		// collection, and then it must be in service.
		if (process == null || !xstore.existDocument(userId, process))
			throw new ProcessInfoNotFoundException(userId, process);
		if (!checkInService(process, null))
			throw new ProcessOutOfServiceException(userId, process);
		return true;
	}

	private long nextPid() {
		// PIDs come from the generator named iXserv, which all callers share; start skips it when
		// the caller gives a positive PID.
		return IDGenerator.getInstance("iXserv").nextID().toLong() + 1;
	}

	// ---------------------------------------------------------------- running workflows

	/**
	 * Runs a workflow and waits for its end. The arguments are those of
	 * iXengineNoEJB.initEngine: user, process file, context parameters, input,
	 * init parameters, PID (a new one when not positive) and start action.
	 */
	public Result executeWorkflow(String userId, String process, Map params, Object input, Object initParams,
			long pid, int startAction) throws RemoteException {
		// Runs on the caller's thread, so the call returns only after the engine has ended, and
		// failures reach the caller as exceptions.
		Instance instance = start(userId, process, pid);
		return run(instance, params, input, initParams, startAction);
	}

	/**
	 * Starts a workflow in its own thread and returns its PID.
	 */
	public long startWorkflow(String userId, final String process, final Map params, final Object input,
			final Object initParams, long pid, final int startAction) throws RemoteException {
		final Instance instance = start(userId, process, pid);
		// Exceptions here are only logged and the Result is thrown away; the outcome is visible
		// only through the IF table that ended writes.
		new Thread("X4 process " + instance.pid) {
			public void run() {
				try {
					// Qualified because inside this Thread subclass the name run resolves to
					// Thread.run(), which takes no arguments.
					iXserv.this.run(instance, params, input, initParams, startAction);
				} catch (Exception e) {
					logger.error("Process " + process + " [" + instance.pid + "] failed: " + e.getMessage());
				}
			}
		}.start();
		return instance.pid;
	}

	private Instance start(String userId, String process, long pid) throws RemoteException {
		checkAvailability(userId, process);
		// Example: pid 0 or -5 takes a new PID from nextPid, while pid 42 is kept as given.
		Instance instance = new Instance(userId, process, pid > 0 ? pid : nextPid());
		// Registered before any thread starts, so stopWorkflow and the running count see the
		// instance at once.
		started(instance);
		return instance;
	}

	private Result run(Instance instance, Map params, Object input, Object initParams, int startAction) {
		iXengineNoEJB engine = instance.engine;
		// Stays -1 when init fails or execute throws, so the ERR_NR cell then shows -1.
		int status = -1;
		try {
			if (!engine.initEngine(instance.userId, instance.process, instance.pid, params, input, initParams, startAction)) {
				String error = engine.getEngineInitErrorMsg();
				ended(instance, status, error);
				// Thrown after ended, so the IF table already shows the error; run declares no
				// exceptions, so this exception is unchecked.
				throw new WorkflowInitializationException(error);
			}
			try {
				engine.execute();
			} catch (RuntimeException e) {
				ended(instance, status, e.toString());
				throw e;
			}
			Object end = engine.getEndResult();
			// Only an X4Document end result is handed back; any other end object becomes null.
			Result result = new Result(instance.pid, end instanceof X4Document ? end : null);
			result.setStatus(engine.getEngineStatus());
			status = result.getNumStatus();
			// A negative status counts as an error: status -3 sets STATE to error, ERR_NR to -3
			// and ERR_TEXT to "Process ended with status -3".
			ended(instance, status, status < 0 ? "Process ended with status " + status : null);
			return result;
		} finally {
			try {
				// Runs on every exit path, so the engine is released even when init or execute
				// failed; a failed remove is only logged.
				engine.remove();
			} catch (RemoteException e) {
				LogHelper.generalError(e);
			}
		}
	}

	/**
	 * Synchronized with ended, so the cells of one row change together. The run counter is read
	 * back from the table: an absent count gives 1, and "4" gives "5". LAST_RUN and the PID entry
	 * share the same start time.
	 */
	private synchronized void started(Instance instance) {
		long pid = instance.pid;
		instances.put(new Long(pid), instance);
		String index = index(instance.userId, instance.process);
		String count = (String) rows.get().get(index + "." + COUNT);
		String now = new Date().toString();
		rows.add(index + "." + EXISTS, "1");
		rows.add(index + "." + STATE, RUNNING);
		rows.add(index + "." + LAST_RUN, now);
		rows.add(index + "." + COUNT, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		rows.add(index + "." + PROCESS_NAME, instance.process);
		rows.add(index + "." + USER_NAME, userName(instance.userId));
		pids.add(instance.userId, wrfIds.get(instance.userId, instance.process), pid, now);
		timeStamp = new Date();
	}

	private synchronized void ended(Instance instance, int status, String error) {
		// Clearing the stop flag keeps a later instance that reuses this PID from being stopped at
		// once.
		instances.remove(new Long(instance.pid));
		stopFlags.remove(new Long(instance.pid));
		String index = index(instance.userId, instance.process);
		// The ERR_ cells are written only on error, so after a later clean run they still hold the
		// last error.
		rows.add(index + "." + STATE, error == null ? FINISHED : ERROR);
		if (error != null) {
			rows.add(index + "." + ERR_NR, String.valueOf(status));
			rows.add(index + "." + ERR_TEXT, error);
			rows.add(index + "." + ERR_DATE, new Date().toString());
		}
		pids.remove(instance.userId, wrfIds.get(instance.userId, instance.process), instance.pid);
		timeStamp = new Date();
	}

	/**
	 * Example: user "10" whose process has workflow id 3 gives "10.3", so its STATE cell key is
	 * "10.3.1".
	 */
	private String index(String userId, String process) {
		return userId + "." + wrfIds.get(userId, process);
	}

	/**
	 * The short overloads pass no input and no init parameters, PID 0 so that a new PID is taken,
	 * and start action 0; the startWorkflow overloads below use the same defaults.
	 */
	public Result executeWorkflow(String userId, String process, Map params) throws RemoteException {
		return executeWorkflow(userId, process, params, null, null, 0, 0);
	}

	public Result executeWorkflow(String userId, String process, Map params, Object input) throws RemoteException {
		return executeWorkflow(userId, process, params, input, null, 0, 0);
	}

	public Result executeWorkflow(String userId, String process, Map params, Object input, Object initParams)
			throws RemoteException {
		return executeWorkflow(userId, process, params, input, initParams, 0, 0);
	}

	public Result executeWorkflow(String userId, String process, Map params, Object input, Object initParams,
			long pid) throws RemoteException {
		return executeWorkflow(userId, process, params, input, initParams, pid, 0);
	}

	public long startWorkflow(String userId, String process, Map params) throws RemoteException {
		return startWorkflow(userId, process, params, null, null, 0, 0);
	}

	public long startWorkflow(String userId, String process, Map params, Object input) throws RemoteException {
		return startWorkflow(userId, process, params, input, null, 0, 0);
	}

	public long startWorkflow(String userId, String process, Map params, Object input, Object initParams)
			throws RemoteException {
		return startWorkflow(userId, process, params, input, initParams, 0, 0);
	}

	public long startWorkflow(String userId, String process, Map params, Object input, Object initParams, long pid)
			throws RemoteException {
		return startWorkflow(userId, process, params, input, initParams, pid, 0);
	}

	/**
	 * Runs the process of a user and returns PID, end status and result text.
	 */
	public String[] Execute(String userId, String process) throws RemoteException {
		Result result = executeWorkflow(userId, process, null);
		return new String[] { String.valueOf(result.getPid()), String.valueOf(result.getNumStatus()),
				result.getResultAsX4Document().getAsString() };
	}

	/**
	 * Runs a process given by its repository path "user/process".
	 */
	public Result executeTemplate(String path) throws RemoteException {
		// Splits at the first slash, so "10/order.xml" runs process "order.xml" of user "10"; a
		// path without a slash makes substring throw.
		int slash = path.indexOf('/');
		return executeWorkflow(path.substring(0, slash), path.substring(slash + 1), null);
	}

	public String executeTemplateXML(String path) throws RemoteException {
		return executeTemplate(path).getResultAsX4Document().getAsString();
	}

	/**
	 * @return the process files of a user's collection
	 */
	public ArrayList getTemplates(String userId) throws RemoteException {
		ArrayList templates = new ArrayList();
		for (Iterator i = xstore.listDocuments(userId).iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (XstoreClient.isProcess(name))
				templates.add(name);
		}
		return templates;
	}

	// ---------------------------------------------------------------- control

	public void stopWorkflow(long pid) throws RemoteException {
		// Unknown or ended PIDs are ignored. The flag only asks for the stop; the process ends
		// only when it polls getStopFlag.
		if (instances.containsKey(new Long(pid)))
			stopFlags.add(new Long(pid));
	}

	/**
	 * Polled by processes with stop="true": true once stopWorkflow was called for the PID.
	 */
	public boolean getStopFlag(long pid) throws RemoteException {
		return stopFlags.contains(new Long(pid));
	}

	/**
	 * Stops the instance like stopWorkflow; false when it doesn't run.
	 */
	public boolean pauseWorkflow(String process, String instanceId) throws RemoteException {
		// A non-numeric instanceId makes Long.valueOf throw NumberFormatException. A process name
		// that differs from the running instance's gives false.
		Instance instance = (Instance) instances.get(Long.valueOf(instanceId));
		if (instance == null || !instance.process.equals(process))
			return false;
		stopWorkflow(Long.parseLong(instanceId));
		return true;
	}

	/**
	 * Notes the next run of the instance's process in the IF table.
	 */
	public void setTimer(String process, long instanceId, Date when2Wakeup) throws RemoteException {
		Instance instance = (Instance) instances.get(new Long(instanceId));
		if (instance == null)
			throw new ProcessInfoNotFoundException(process);
		// The row is chosen by the given process name together with the instance's user.
		rows.add(index(instance.userId, process) + "." + NEXT_RUN, when2Wakeup.toString());
		timeStamp = new Date();
	}

	public void resetCache() throws RemoteException {
		CacheRepository.clearAllCaches();
	}

	public void setAllInService(boolean in) throws RemoteException {
		// Per-process overrides are dropped, so the new value applies to every process until
		// setInService is called again.
		allInService = in;
		inService.clear();
	}

	public void setInService(boolean in, String process) throws RemoteException {
		inService.put(process, Boolean.valueOf(in));
	}

	public boolean checkInService(String process, String instanceId) throws RemoteException {
		// Example: allInService true and inService {"a.xml" = false} give false for "a.xml" and
		// true for every other process. instanceId is not used, and a null process is looked up as
		// "null".
		Boolean in = (Boolean) inService.get(String.valueOf(process));
		return in == null ? allInService : in.booleanValue();
	}

	public int getRunningWorkflowCount() throws RemoteException {
		return instances.size();
	}

	/**
	 * @return the number of instances of the process in that IF table state
	 */
	public synchronized int getInstanceCount(String process, String state) throws RemoteException {
		int count = 0;
		for (Iterator i = instances.values().iterator(); i.hasNext();) {
			Instance instance = (Instance) i.next();
			// The state cell belongs to a user and process, not to one instance, so all instances
			// of one user's process are compared against the same value.
			if (instance.process.equals(process) && String.valueOf(state).equals(rows.get().get(
					index(instance.userId, process) + "." + STATE)))
				count++;
		}
		return count;
	}

	public synchronized IFTableProxy getIFTable() throws RemoteException {
		return new IFTableProxy(wrfIds, rows, pids);
	}

	public Date getDateTimeStamp() throws RemoteException {
		return timeStamp;
	}

	public String getVersion() throws RemoteException {
		return VERSION;
	}

	// ---------------------------------------------------------------- debugging

	/**
	 * Starts a debug session of the process through DebugProxy; false when it has no action to
	 * step to.
	 */
	public boolean executeDebug(String userId, String process, Map params) throws RemoteException {
		// The session is stored under "user/process"; a new session for the same key replaces the
		// stored one.
		DebugProxy proxy = new DebugProxy(userId, process, process, "0");
		InitResult start = proxy.startDebug();
		debugEngines.put(userId + "/" + process, new Object[] { proxy, start });
		return start.getNextAction() != null;
	}

	private Object[] debugSession(String userId, String process) throws RemoteException {
		// Every debug call needs a session from executeDebug; without one,
		// ProcessInfoNotFoundException is thrown.
		Object[] session = (Object[]) debugEngines.get(userId + "/" + process);
		if (session == null)
			throw new ProcessInfoNotFoundException(userId, process);
		return session;
	}

	/**
	 * Steps over the next action; false when the process has no further action.
	 */
	public boolean step(String userId, String process) throws RemoteException {
		Object[] session = debugSession(userId, process);
		StepResult step = ((DebugProxy) session[0]).stepOver();
		session[1] = step;
		return step.getNextAction() != null;
	}

	/**
	 * @return where the debug session stands: its last start or step result
	 */
	public String getEngineStatus(String userId, String process) throws RemoteException {
		return debugSession(userId, process)[1].toString();
	}

	/**
	 * @return the status and the output document of the last step
	 */
	public String getEngineFullStatus(String userId, String process) throws RemoteException {
		Object[] session = debugSession(userId, process);
		// Right after executeDebug the stored value is an InitResult, which has no output
		// document, so only its text is returned.
		if (!(session[1] instanceof StepResult) || ((StepResult) session[1]).getOutputDocument() == null)
			return session[1].toString();
		return session[1] + "\n" + new String(((DebugProxy) session[0]).getOutputDocument(
				((StepResult) session[1]).getOutputDocument()).getContent());
	}

	public void cancelDebug(String userId, String process) throws RemoteException {
		((DebugProxy) debugSession(userId, process)[0]).cancel();
		// Removed only after cancel returns; if cancel throws, the session stays stored.
		debugEngines.remove(userId + "/" + process);
	}

	// ---------------------------------------------------------------- users and logs

	private List users() {
		try {
			// users.xml is read and parsed anew on every lookup. Any failure is logged and gives
			// an empty list, so no user is found.
			return DocumentHelper.parseText(xstore.selectDocument("0", "users.xml")).getRootElement().elements("user");
		} catch (Exception e) {
			LogHelper.generalError(e);
			return Collections.EMPTY_LIST;
		}
	}

	private Element user(String attribute, String value) {
		for (Iterator i = users().iterator(); i.hasNext();) {
			Element user = (Element) i.next();
			// A null value never matches, so a lookup with a null id or login finds no user.
			if (value != null && value.equals(user.attributeValue(attribute)))
				return user;
		}
		return null;
	}

	private String userName(String userId) {
		Element user = user("id", userId);
		// Unknown users fall back to the id itself, which is then what the IF table shows.
		return user == null ? userId : user.attributeValue("name");
	}

	/**
	 * @return the user id of login, or "" when the login or the (upper case) password is wrong
	 */
	public String checkAccess(String login, String password) throws RemoteException {
		Element user = user("login", login);
		// The comparison ignores case, so "demo" matches the stored "DEMO"; a user without a
		// password attribute matches only an empty password. Failure gives "", never null.
		if (user == null || !user.attributeValue("password", "").equalsIgnoreCase(password))
			return "";
		return user.attributeValue("id");
	}

	public String getUserName(String userId) throws RemoteException {
		Element user = user("id", userId);
		return user == null ? null : user.attributeValue("name");
	}

	public Hashtable getUserNames() throws RemoteException {
		Hashtable names = new Hashtable();
		for (Iterator i = users().iterator(); i.hasNext();) {
			Element user = (Element) i.next();
			// A user without a name maps to "", and a later user with the same id replaces an
			// earlier one.
			names.put(user.attributeValue("id"), user.attributeValue("name", ""));
		}
		return names;
	}

	/**
	 * @return the rights of the user (1001 = administrator), null for an unknown user
	 */
	public int[] getCC_Rights(String userId) throws RemoteException {
		Element user = user("id", userId);
		if (user == null)
			return null;
		// The attribute is split at commas and whitespace: "1001, 5" gives {1001, 5}, an empty or
		// missing attribute gives an empty array, and a non-numeric entry throws
		// NumberFormatException.
		String[] list = user.attributeValue("rights", "").split("[,\\s]+");
		int[] rights = new int[list[0].length() == 0 ? 0 : list.length];
		for (int i = 0; i < rights.length; i++)
			rights[i] = Integer.parseInt(list[i]);
		return rights;
	}

	private File repositoryFile(String path) {
		return new File(X4ConfigFactory.get().getValue("x4.xstore.repositoryPath"), path);
	}

	private File repositoryFileInside(String path) throws IOException {
		String root = repositoryFile("").getCanonicalPath();
		File file = repositoryFile(path).getCanonicalFile();
		// Both paths are canonical, so ".." and links are resolved before comparing; the added
		// separator keeps a sibling such as /repo2 from passing as inside /repo.
		if (!file.getPath().startsWith(root.endsWith(File.separator) ? root : root + File.separator))
			throw new IOException("Path outside the repository: " + path);
		return file;
	}

	/**
	 * @return the log files that XMLAppender wrote into the user's collection, as "user/name"
	 */
	public String[] getLogFileNames(String userId) throws RemoteException {
		List names = new ArrayList();
		// list() gives null when the user's directory doesn't exist, and the loop then yields an
		// empty array.
		String[] files = repositoryFile(userId).list();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].startsWith("log") && files[i].endsWith(".xml"))
				names.add(userId + "/" + files[i]);
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * @return the log file at the repository path, only the entries of the process when one is
	 *         given, transformed by the stylesheet at the repository path template when one is given
	 */
	public String getLogFileContent(String path, String process, String template) throws RemoteException {
		try {
			// The log path must stay inside the repository, so "../other.xml" is rejected with an
			// IOException, which reaches the caller as a RemoteException.
			Document log = X4XMLReaderFactory.createSAXReader().read(repositoryFileInside(path));
			if (process != null)
				for (Iterator i = log.getRootElement().elements("log").iterator(); i.hasNext();) {
					Element entry = (Element) i.next();
					// Entries are compared by their wrkflName attribute; those of other processes
					// are detached before the document is returned or transformed.
					if (!process.equals(entry.attributeValue("wrkflName")))
						entry.detach();
				}
			if (template == null)
				return log.asXML();
			StringWriter out = new StringWriter();
			// The stylesheet path must stay inside the repository like the log, and a new
			// transformer is compiled on every call.
			TransformerFactory.newInstance().newTransformer(new StreamSource(repositoryFileInside(template)))
					.transform(new StreamSource(new StringReader(log.asXML())), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Any failure, whether from reading, the path check or the transform, reaches the
			// caller as a RemoteException with the cause attached.
			throw new RemoteException("Unable to read log " + path, e);
		}
	}

}
