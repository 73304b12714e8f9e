/*
 * Loads a workflow definition from the "engine" cache and turns it into a set of module managers,
 * transitions and an execution tree, then drives that tree through the actions. Construction runs
 * init, which builds the engine context, reads and optionally validates the workflow, parses its
 * Actions, then its Transitions, then builds the tree; any error is kept as a message and makes
 * isInitOk false. execute() runs the whole process at once, while executeDebug() followed by
 * step() runs it one non-dummy action at a time; both paths go through run(). run() shares state
 * across calls through execPos, current_transition_item, waitingForInputsPos, exec_control and
 * endResult/endStatus, and it also forwards resume, step and stop to a child engine held in the
 * context.
 */
package de.lanritro.integration.engine;

import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.engine.context.EngineContextFactory;
import de.lanritro.integration.engine.context.EngineContextImpl;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.documentmanager.DocumentManagerImpl;
import de.lanritro.integration.engine.tapping.UserTapWriterImpl;
import de.lanritro.integration.engine.tree.iXexecutionTree;
import de.lanritro.integration.engine.tree.iXexecutionTreeElement;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.validator.ConfigChecker;
import de.lanritro.integration.util.validator.XML2PlainText;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Workflow engine: reads a workflow from the engine cache, builds its actions,
 * transitions and execution tree, and runs it either in one go or step by step.
 */
public class X4engineImpl
	implements Serializable, X4ModuleStates, X4engine {
	private static final long serialVersionUID = -674025582765055060L;
	private static final String ENGINE_CACHE = "engine";
	/**
	 * Built by init from the constructor arguments and config flags; parseWorkflow reads the user
	 * id and workflow name from it, and run uses it for the running and debug flags.
	 */
	private EngineContextImpl engineCTX = null;
	/**
	 * One document manager is handed to every X4ModuleManager and to the execution tree, so all of
	 * them work on the same document store.
	 */
	private DocumentManagerImpl docMgr = new DocumentManagerImpl();
	private static final Logger logger = Logger.getLogger(X4engine.class);
	private static final de.lanritro.integration.logging.i18n.ResourceBundle bundle = de.lanritro.integration.logging.i18n.ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	private static final Logger loggerStatistics = Logger.getLogger("de.lanritro.integration.engine.statistics");
	/**
	 * Static and looked up once in the static block; it stays null if the JNDI lookup fails, and
	 * then run never asks for a stop flag.
	 */
	private static i_iXjava ixserv;
	/**
	 * Start action id passed to the execution tree; init sets it from the constructor's
	 * startAction argument.
	 */
	private int startActionID = 0;
	private X4Document input = null;
	/**
	 * Transient, so it is not serialized with the engine; the constructor sets it to the input,
	 * and run then replaces it with the result of the last executed action or of the end action.
	 */
	private transient X4Document endResult = null;
	/**
	 * Stays -999 until run records a status; -1 marks an engine-side failure such as an exception
	 * or no branch to continue.
	 */
	private int endStatus = -999;
	private Document initParams;
	/**
	 * Transition id (Integer) mapped to WorkflowTransition, filled by parseTransitions.
	 */
	private Map transitions = new Hashtable();
	/**
	 * Action id (Integer) mapped to X4ModuleManager, including the built-in start action 0 and end
	 * action 999.
	 */
	private Map actions = new Hashtable();
	/**
	 * From-action id mapped to a list of transition ids that leave that action.
	 */
	private Map actionToTransitions = new Hashtable();
	/**
	 * From-action id mapped to a list of iXexecutionTreeElement targets; buildExecTree fills it
	 * and findParentActions searches it in reverse.
	 */
	private Map actionToActions = new Hashtable();
	/**
	 * Created only when a condition names at least one action; maps a target action id to the
	 * action ids its condition reads, so run can tolerate an error status from those actions.
	 */
	private Map ConditionList = null;
	/**
	 * Read from the workflow's stopOnError attribute; it defaults to true when the attribute is
	 * missing.
	 */
	private boolean stopOnError = true;
	iXexecutionTree execTree = null;
	iXexecutionTreeItem execPos = null;
	iXexecutionTreeItem waitingForInputsPos = null;
	/**
	 * 0 makes run continue to the end; 1 makes run return after the first executed action whose
	 * module name is not "dummy".
	 */
	private int exec_control = 0;
	private WorkflowTransition current_transition = null;
	private WorkflowTransitionItem current_transition_item = null;
	private boolean engineInit = false;
	private String engineInitError = null;
	private long startTime = 0;
	private UserTransaction userTransaction = null;
	private boolean inTransaction = false;
	private int tIDofStartedTransaction = -1;

	/**
	 * Read from the workflow's stop attribute, true if missing; when true, run polls ixserv for a
	 * stop flag after each action.
	 */
	private boolean canBeStoped = false;
	private String userId;
	private String wrkFileName;

	/**
	 * String.valueOf turns a null id into the text "null", which then appears in the cache key
	 * "userId/workflowName".
	 */
	private void setUserId(String userId) {
		this.userId = String.valueOf(userId);
	}

	private void setWrkFileName(String fileName) {
		this.wrkFileName = fileName;
	}

	/**
	 * Only used for chaining, so the user id and file name are set before any parsing starts.
	 */
	private X4engineImpl(String userId, String fileName) {
		setUserId(userId);
		setWrkFileName(fileName);
	}

	/**
	 * initParams may be a dom4j Document, a String naming a document that is loaded through Xstore
	 * for this user and parsed, or anything else, which is ignored; input and initParams are
	 * stored before init because parseActions reads both.
	 */
	protected X4engineImpl(
		String userId,
		String wrkFile,
		int wrkId,
		long PID,
		UserTransaction ut,
		Map processCTXInitParams,
		X4Document input,
		Object initParams,
		int startAction) {
		this(userId, wrkFile);
		transitions.clear();
		actions.clear();
		this.input = input;
		this.endResult = input;
		if (initParams != null) {
			if (initParams instanceof Document)
				this.initParams = (Document) initParams;
			else if (initParams instanceof String) {
				// A failed lookup or parse is only logged: initParams stays null and the workflow
				// still initializes with its own parameter values.
				try {
					Xstore ixstore = new XstoreClient();
					String doc = ixstore.selectDocument(userId, (String) initParams);
					if (doc != null)
						this.initParams = DocumentHelper.parseText(doc);
					doc = null;
				}
				catch (Exception e) {
					logger.error(bundle.getString("ixengine_open_workflow_error"));
					logger.error(bundle.getString("ixengine_init_params_error"));
					this.initParams = null; initParams = null;
				}
			}
			else {
				this.initParams = null; initParams = null;
			}
		}
		// init returns null on success, otherwise a message that may be a validation XML element;
		// it is rendered as plain text when it parses as XML, else logged as the raw string.
		engineInitError = init(userId, wrkFile, wrkId, PID, ut, processCTXInitParams, startAction);
		if (engineInitError == null) {
			engineInit = true;
			logger.debug("Initialization was OK.");
		}
		else {
			engineInit = false;
			try {
				logger.error(
					MessageFormat.format(
						bundle.getString("ixengine_initialization_failed"),
						XML2PlainText.validation2plainText(
							DocumentHelper.parseText(engineInitError).getRootElement())));
			}
			catch (DocumentException e) {
				logger.error(MessageFormat.format(bundle.getString("ixengine_initialization_failed"), engineInitError));
			}

		}
	}
	/**
	 * Same as the main constructor but with no process-context parameters.
	 */
	protected X4engineImpl(
		String userId,
		String wrkFile,
		int wrkId,
		long PID,
		UserTransaction ut,
		X4Document input,
		Object initParams,
		int startAction) {
		this(userId, wrkFile, wrkId, PID, ut, null, input, initParams, startAction);

	}
	/**
	 * The context must exist before parseWorkflow runs, because the cache key and the module
	 * builders read it; the assertion and tapping flags come from x4.engine.assertion and
	 * x4.engine.tapping.
	 */
	private String init(
		String userId,
		String wrkFile,
		int wrkId,
		long PID,
		UserTransaction ut,
		Map processCTXInitParams,
		int startAction) {
		EngineContextFactory ctxfact = new EngineContextFactory();
		ctxfact.setUserId(userId);
		ctxfact.setWrfName(wrkFile);
		ctxfact.setWrfId(wrkId);
		ctxfact.setPID(PID);
		ctxfact.setUserTX(ut);
		ctxfact.setProcessCTXParams(processCTXInitParams);
		ctxfact.setAssertionEnabled(X4ConfigFactory.get().getBoolean("x4.engine.assertion"));
		ctxfact.setTappingEnabled(X4ConfigFactory.get().getBoolean("x4.engine.tapping"));
		engineCTX = ctxfact.buildContext();
		userTransaction = ut;
		startActionID = startAction;
		String msg = parseWorkflow();
		return msg;
	}
	public boolean isInitOk() {
		return engineInit;
	}
	public String getEngineInitError() {
		return engineInitError;
	}
	/**
	 * Activates every module and then the child engine; because of && short-circuiting, after the
	 * first module that returns false the rest are not activated and the child engine is left
	 * alone.
	 */
	public boolean activateEngine() {
		boolean ok = true;
		if (actions != null) {
			Iterator keys = actions.keySet().iterator();
			while (keys.hasNext()) {
				ok = ok && ((X4ModuleManager) actions.get(keys.next())).activateModule();
			}
		}
		if (ok && engineCTX.getChildEngine() != null)
			ok = engineCTX.getChildEngine().activateEngine();
		return ok;
	}
	/**
	 * Runs in the reverse order of activateEngine: the child engine first, and the modules only if
	 * the child passivated successfully.
	 */
	public boolean passivateEngine() {
		boolean ok = true;
		if (engineCTX.getChildEngine() != null) {
			ok = engineCTX.getChildEngine().passivateEngine();
		}
		if (ok) {
			if (actions != null) {
				Iterator keys = actions.keySet().iterator();
				while (keys.hasNext()) {
					ok = ok && ((X4ModuleManager) actions.get(keys.next())).passivateModule();
				}
			}
		}
		return ok;
	}
	/**
	 * Each module is cleaned up before the maps are cleared; afterwards the engine has no actions
	 * or transitions left to run.
	 */
	public void cleanUpEngine() {
		if (actions != null) {
			Iterator keys = actions.keySet().iterator();
			while (keys.hasNext()) {
				((X4ModuleManager) actions.get(keys.next())).cleanUpModule();
			}
		}
		actionToActions.clear();
		actionToTransitions.clear();
		actions.clear();
		transitions.clear();
		input = null;
		endResult = null;
		initParams = null;
	}
	private X4ModuleManager getActionById(int id) {
		return (X4ModuleManager) actions.get(new Integer(id));
	}
	private X4ModuleManager getActionById(Integer id) {
		return (X4ModuleManager) actions.get(id);
	}
	private WorkflowTransition getTransitionById(int id) {
		return (WorkflowTransition) transitions.get(new Integer(id));
	}
	private WorkflowTransition getTransitionById(Integer id) {
		return (WorkflowTransition) transitions.get(id);
	}
	/**
	 * Returns null, not an empty list, for an action that has no outgoing transitions.
	 */
	private List getTransitionsByFromAction(int fromId) {
		return (List) actionToTransitions.get(new Integer(fromId));
	}
	/**
	 * Returns the first transition leaving fromId whose To list contains toId; a toId of 0 or
	 * below always yields null, and fromId needs outgoing transitions when toId is positive.
	 */
	private WorkflowTransition getTransitionByFromToAction(int fromId, int toId) {
		Object val = actionToTransitions.get(new Integer(fromId));
		if (toId > 0) {
			List trList = (List) val;
			WorkflowTransition tr = null;
			for (Iterator i = trList.iterator(); i.hasNext();) {
				tr = getTransitionById((Integer) i.next());
				if (tr.checkToID(toId))
					return tr;
			}
		}
		return null;
	}
	/**
	 * For each action with outgoing transitions, collects every To item of every transition as a
	 * tree element with its priority. If one of those transitions begins a transaction and names
	 * an on_rollback transition, that transition's targets also go into a separate rollback map.
	 * Returns null on success or "ExceptionClass - message".
	 */
	private String buildExecTree() {
		Iterator i;
		Iterator ii;
		Iterator toIter;
		Iterator toItemIter;
		Iterator rollbackItemIter;
		List toActionIDs;
		List toActionIDsOnRollback;
		List toList;
		List tr;
		Integer key;
		int fromActionID;
		Integer tID;
		int _rollbackTID = -1;
		Map actionToRollbackActions = new Hashtable();
		WorkflowTransitionItem item;
		try {
			i = actions.keySet().iterator();
			while (i.hasNext()) {
				key = (Integer) i.next();
				fromActionID = getActionById(key).getActionID();
				tr = getTransitionsByFromAction(fromActionID);
				if (tr == null)
					continue;
				toActionIDs = new ArrayList();
				toActionIDsOnRollback = null;
				ii = tr.iterator();
				while (ii.hasNext()) {
					tID = (Integer) ii.next();
					// Example: transition 3 with transaction="begin" and on_rollback="5" sets the
					// rollback id to 5, so when transition 5 is listed for the same action, its
					// targets become the rollback list.
					if (getTransitionById(tID).getTransaction() == 1
						&& getTransitionById(tID).onRollback() > 0)
						_rollbackTID = getTransitionById(tID).onRollback();
				}
				toIter = tr.iterator();
				while (toIter.hasNext()) {
					tID = (Integer) toIter.next();
					toList = getTransitionById(tID).getToList();
					toItemIter = toList.iterator();
					while (toItemIter.hasNext()) {
						item = (WorkflowTransitionItem) toItemIter.next();
						toActionIDs.add(
							new iXexecutionTreeElement(item.getAction().getActionID(), item.getPriority()));
					}
					if (getTransitionById(tID).getId() == _rollbackTID) {
						toActionIDsOnRollback = new ArrayList();
						rollbackItemIter = toList.iterator();
						while (rollbackItemIter.hasNext()) {
							item = (WorkflowTransitionItem) rollbackItemIter.next();
							toActionIDsOnRollback.add(
								new iXexecutionTreeElement(item.getAction().getActionID(), item.getPriority()));
						}
					}
				}
				actionToActions.put(new Integer(fromActionID), toActionIDs);
				if (toActionIDsOnRollback != null)
					actionToRollbackActions.put(new Integer(fromActionID), toActionIDsOnRollback);
			}
			// The tree gets both maps, the shared document manager and the start action id; step,
			// nextBranch and start all work on this structure.
			execTree = new iXexecutionTree(actionToActions, actionToRollbackActions, docMgr, startActionID);
			return null;
		}
		catch (Exception e) {
			LogHelper.generalError(e);
			return (
				e.getClass().getName()
					+ " - "
					+ (e.getMessage() == null
						? "Exception while building execution tree."
						: e.getMessage()));
		}
	}
	/**
	 * The cache key is "userId/workflowName". Returns null on success, otherwise an error text or,
	 * after failed validation, the validation element as XML.
	 */
	private String parseWorkflow() {
		Element workflow = null;
		String parsing_status = null;
		try {
			Cache cache = CacheRepository.getCache(ENGINE_CACHE);

			workflow =
				(Element) cache.getObject(new StringBuilder(String.valueOf(engineCTX.getUserId())).append("/").append(engineCTX.getWorkflowName()).toString());
			if (workflow == null)
				throw new Exception("Workflow file: " + engineCTX.getWorkflowName() + " not found.");
			logger.debug("Workflow file read successfully from Cache");
			// With x4.processValidation on, an existing validation element is reused; otherwise
			// ConfigChecker runs and the element is read again. A missing valid attribute raises
			// an exception, which is reported as a validation call error.
			if (X4ConfigFactory.get().getBoolean("x4.processValidation")) {
				Element validation = null;
				try {
					validation = workflow.element("validation");
				}
				catch (Exception e) {
				}
				try {
					if (validation == null) {
						logger.debug("Process validation started.");
						ConfigChecker.checkWorkflow(workflow);
						validation = workflow.element("validation");
					}
					if (validation.attributeValue("valid").equalsIgnoreCase("false")) {
						logger.debug("Validation: " + validation.asXML());
						return validation.asXML();
					}
					logger.debug("Process validation sucessfull.");
				}
				catch (Exception e) {
					logger.error("Error during calling of process validation", e);
					return "Error during calling of process validation";
				}
			}
			logger.debug("Workflow file read successfully");
			try {
				// A missing attribute makes equalsIgnoreCase throw on null, and the catch turns
				// that into the default true; stopOnError below follows the same pattern.
				canBeStoped = workflow.attributeValue("stop").equalsIgnoreCase("true");
			}
			catch (Exception e) {
				canBeStoped = true;
			};
			try {
				stopOnError = workflow.attributeValue("stopOnError").equalsIgnoreCase("true");
			}
			catch (Exception e) {
				stopOnError = true;
			};

		}
		catch (Exception e) {
			logger.error("ixengine_open_workflow_error: " + e.getMessage(), e);
			return "Exception while reading and parsing workflow.";
		};
		if (workflow == null)
			return "Error !!! There is no Workflow element.";
		// The order matters: transitions look up their actions by id, and the tree is built from
		// the transition maps.
		parsing_status = parseActions(workflow);
		if (parsing_status != null)
			return parsing_status;
		parsing_status = parseTransitions(workflow);
		if (parsing_status != null)
			return parsing_status;
		parsing_status = buildExecTree();
		if (parsing_status != null)
			return "Error !!! Error while building execution tree. " + parsing_status;
		return parsing_status;
	}
	/**
	 * Adds a start action 0 and an end action 999 before the workflow's own actions; a workflow
	 * Action with id 0 or 999 replaces the built-in one because put overwrites the entry.
	 */
	private String parseActions(Element workflow) {
		List res;
		ModuleBuilderConfiguration mbc = null;
		X4ModuleManager action = null;
		res = workflow.element("Actions").elements("Action");
		if (res.size() < 1)
			return "Error !!! There is no Action element.";
		// create start action
		mbc = new ModuleBuilderConfiguration();
		mbc.setActionID(0);
		mbc.setEngineCTX(engineCTX);
		mbc.setModuleName("Start");
		action = new X4ModuleManager(new ModuleBuilder(mbc), docMgr);
		// With an input document, the start action already holds it as its result with status 1,
		// so the first real action can read it through its ports; without input, the status is 0.
		if (input != null) {
			action.setResult(input);
			action.setStatus(1);
		}
		else {
			action.setStatus(0);
		}
		actions.put(new Integer(0), action);
		// create end action
		mbc = new ModuleBuilderConfiguration();
		mbc.setActionID(999);
		mbc.setEngineCTX(engineCTX);
		mbc.setModuleName("Stop");
		action = new X4ModuleManager(new ModuleBuilder(mbc), docMgr);
		actions.put(new Integer(999), action);
		Iterator i;
		Iterator pni;
		Iterator ipni;
		Element elm = null;
		String module = null;
		Element parameters = null;
		Element initParameters = null;
		List parNodes;
		int a_id;
		String label = null;
		i = res.iterator();
		while (i.hasNext()) {
			elm = (Element) i.next();
			// The id, Module and Parameters elements are required; a non-numeric id or a missing
			// element throws outside any try here, so the exception leaves the constructor.
			a_id = Integer.parseInt(elm.attributeValue("id"));
			module = elm.element("Module").getText();
			label = elm.element("Label") != null ? elm.element("Label").getText() : "";
			parameters = elm.element("Parameters");
			parNodes = parameters.elements("Parameter");
			Hashtable moduleParams = new Hashtable();
			for (pni = parNodes.iterator(); pni.hasNext();) {
				Element item = (Element) pni.next();
				String pName = item.element("name").getText();
				String pValue = item.element("value").getText();
				moduleParams.put(pName, pValue);
			}
			// Init values with the same name replace workflow values. Example: the workflow sets
			// timeout=10 for action 3 and initParams sets timeout=30 under Action[@id='3'], so the
			// module gets 30.
			if (initParams != null) {
				initParameters = (Element) (initParams.selectSingleNode("./Actions/Action[@id='" + a_id + "']/Parameters"));
				if (initParameters != null) {
					parNodes = initParameters.elements("Parameter");
					for (ipni = parNodes.iterator(); ipni.hasNext();) {
						Element item = (Element) ipni.next();
						String pName = item.element("name").getText();
						String pValue = item.element("value").getText();
						moduleParams.put(pName, pValue);
					}
				}
			}
			// Any failure while building the module stops parsing, and the message becomes
			// "ExceptionClass - message" or names the module.
			try {
				mbc = new ModuleBuilderConfiguration();
				mbc.setActionID(a_id);
				mbc.setEngineCTX(engineCTX);
				mbc.setLabel(label);
				mbc.setModuleName(module);
				mbc.setParameters(moduleParams);
				action = new X4ModuleManager(new ModuleBuilder(mbc), docMgr);
				actions.put(new Integer(a_id), action);
			}
			catch (Exception e) {
				logger.error(MessageFormat.format(bundle.getString("ixengine_creating_module_instance"), module), e);
				return (
					(e.getClass().getName()
						+ " - "
						+ (e.getMessage() == null
							? "Exception while initializing module: " + module
							: e.getMessage())));
			}

		}
		return null;
	}
	/**
	 * Each Transition becomes a WorkflowTransition: transaction="begin" gives 1, "end" gives 0,
	 * and anything else gives -1; on_rollback is only passed on together with a transaction value.
	 */
	private String parseTransitions(Element workflow) {
		List res;
		List from = null;
		List to = null;
		Iterator i;
		Iterator f;
		Iterator t;
		Iterator c;
		Iterator ii;
		int t_id = -1;
		Element elm = null;
		Element e;
		try {
			res = workflow.element("Transitions").elements("Transition");
			i = res.iterator();
			while (i.hasNext()) {
				elm = (Element) i.next();
				t_id = Integer.parseInt(elm.attributeValue("id"));
				int transaction = -1;
				int onRollback = -1;
				String ta = elm.attributeValue("transaction");
				if (ta != null) {
					if (ta.equalsIgnoreCase("begin"))
						transaction = 1;
					if (ta.equalsIgnoreCase("end"))
						transaction = 0;
				}
				String on_rb = elm.attributeValue("on_rollback");
				if (on_rb != null) {
					onRollback = Integer.parseInt(on_rb);
				}
				WorkflowTransition transition = null;
				if (transaction > -1) {
					if (onRollback > -1) {
						transition = new WorkflowTransition(t_id, transaction, onRollback);
					}
					else {
						transition = new WorkflowTransition(t_id, transaction);
					}
				}
				else {
					transition = new WorkflowTransition(t_id);
				}
				// Each From creates an item for the referenced action, which is null if the id is
				// unknown. A missing tapTo attribute makes trim throw, and the empty catch just
				// skips tapping.
				from = elm.elements("From");
				if (from.size() < 1)
					return "Error !!! There is no From element in Transition id=" + transition.getId();
				String tapTo = "";
				for (f = from.iterator(); f.hasNext();) {
					e = (Element) f.next();
					int action = Integer.parseInt(e.attributeValue("action"));
					WorkflowTransitionItem item = new WorkflowTransitionItem(getActionById(action));
					transition.addFromItem(item);
					try {
						tapTo = e.attributeValue("tapTo").trim();
						if (tapTo != null && !tapTo.equals("") && engineCTX.isTappingEnabled()) {
							UserTapWriterImpl tap = new UserTapWriterImpl(tapTo, engineCTX.getUserId(), engineCTX.getWorkflowName());
							getActionById(action).setTapWriter(tap);
						}
					}
					catch (Exception exc) {
					}
					// The end action is never recorded as a source, so 999 gets no successors in
					// the tree.
					if (action == 999)
						continue;
					// A transition with several From elements is listed under each of those source
					// actions.
					if (!actionToTransitions.containsKey(new Integer(action))) {
						ArrayList tids = new ArrayList();
						tids.add(new Integer(transition.getId()));
						actionToTransitions.put(new Integer(action), tids);
					}
					else {
						List tids = (List) actionToTransitions.get(new Integer(action));
						tids.add(new Integer(transition.getId()));
						actionToTransitions.put(new Integer(action), tids);
					}
				}
				to = elm.elements("To");
				if (to.size() < 1)
					return "Error !!! There is no To element in Transition id=" + transition.getId();
				List tmp;
				for (t = to.iterator(); t.hasNext();) {
					e = (Element) t.next();
					int action = Integer.parseInt(e.attributeValue("action"));
					WorkflowTransitionItem item = new WorkflowTransitionItem(getActionById(action));
					// A missing or non-numeric priority becomes -1.
					int priority = -1;
					if (e.attributeValue("priority") != null)
						try {
							priority = Integer.parseInt(e.attributeValue("priority"));
						}
						catch (NumberFormatException nfe) {
							priority = -1;
						}
					item.setPriority(priority);
					// Only the first child named action, and, or or not is parsed; the action ids
					// it reads are stored under the target action, and a later transition to the
					// same target replaces that list.
					tmp = e.element("Condition") != null ? e.element("Condition").elements() : null;
					if (tmp != null && !tmp.isEmpty()) {
						List conditionArgs = new ArrayList();
						for (c = tmp.iterator(); c.hasNext();) {
							Element ce = (Element) c.next();
							String ce_name = ce.getName();
							if (ce_name.equalsIgnoreCase("action")
								|| ce_name.equalsIgnoreCase("and")
								|| ce_name.equalsIgnoreCase("or")
								|| ce_name.equalsIgnoreCase("not")) {
								item.addCondition(parseCondition(ce, conditionArgs));
								break;
							}
						}
						if (!conditionArgs.isEmpty()) {
							if (ConditionList == null)
								ConditionList = new Hashtable();
							ConditionList.put(new Integer(action), conditionArgs);
						}

					}
					// Explicit Port elements map a port id to an action id. Without them, ports
					// are numbered from 1 in From order, skipping unknown actions. Example: From 4
					// and From 7 give port 1 = action 4 and port 2 = action 7.
					tmp = e.elements("Port");
					if (tmp != null && tmp.size() != 0) {
						for (c = tmp.iterator(); c.hasNext();) {
							Element ce = (Element) c.next();
							int p_id = Integer.parseInt(ce.attributeValue("id"));
							int p_action = Integer.parseInt(ce.getText());
							item.setPort(p_id, getActionById(p_action));
						}
					}
					else {
						if (transition.getFromList() != null) {
							int p_id = 1;
							for (ii = transition.getFromList().iterator(); ii.hasNext();) {
								X4ModuleManager a = ((WorkflowTransitionItem) ii.next()).getAction();
								if (a == null)
									continue;
								item.setPort(p_id, a);
								p_id++;
							}
						}
					}
					Node _n = e.element("Action");
					if (_n != null && _n.getText() != null && _n.getText().trim().length() > 0)
						item.setActionPort(_n.getText());
					transition.addToItem(item);
				}
				transitions.put(new Integer(transition.getId()), transition);
			}
			return null;
		}
		catch (Exception ex) {
			logger.error(bundle.getString("workflow_parse_error"));
			return "Error !!! Exception while parsing transitions. Problem on transition with ID:" + t_id;
		}
	}
	/**
	 * Builds the condition tree recursively. A leaf needs an existing action and a non-blank
	 * operation attribute, and its text is the integer compared against. A "not" needs exactly one
	 * operand and "and"/"or" need at least two, otherwise the result is null. An unknown child
	 * element or any exception also gives null, but ids already added to conditionArgs stay there.
	 */
	private WorkflowCondition parseCondition(Element e, List conditionArgs) {
		WorkflowCondition cond = null;
		try {
			if (e.getName().equalsIgnoreCase("action")) {
				int a_id = Integer.parseInt(e.attributeValue("id"));
				conditionArgs.add(new Integer(a_id));
				String op = e.attributeValue("operation");
				int c = Integer.parseInt(e.getText());
				if (getActionById(a_id) != null && (op != null && !op.trim().equals("")))
					cond = new WorkflowCondition(getActionById(a_id), op, c);
			}
			else {
				String log_op = e.getName();
				if (log_op.equalsIgnoreCase("and")
					|| log_op.equalsIgnoreCase("or")
					|| log_op.equalsIgnoreCase("not")) {
					List operands = new ArrayList();
					for (Iterator iter = e.elementIterator(); iter.hasNext();) {
						Element tmp = (Element) iter.next();
						String tmp_name = tmp.getName();

						if (tmp_name.equalsIgnoreCase("and")
							|| tmp_name.equalsIgnoreCase("or")
							|| tmp_name.equalsIgnoreCase("not")
							|| tmp_name.equalsIgnoreCase("action")) {
							operands.add(parseCondition(tmp, conditionArgs));
						}
						else {
							operands.clear();
							operands = null;
							break;
						}
					}
					if (log_op.equalsIgnoreCase("not") && operands.size() == 1) {
						cond = new WorkflowCondition(log_op, operands);
					}
					else if ((log_op.equalsIgnoreCase("and") || log_op.equalsIgnoreCase("or")) && operands.size() > 1) {
						cond = new WorkflowCondition(log_op, operands);
					}
				}
			}
		}
		catch (Exception exc) {

		}
		return cond;
	}
	public boolean isDebug() {
		return engineCTX.getDebugMode();
	}
	public boolean isRunning() {
		return engineCTX.getRunningState();
	}
	/**
	 * Lists every action whose successor list contains aid, ignoring aid's own entry so a
	 * self-loop is not counted; returns null, not an empty list, when there is no parent.
	 */
	private List findParentActions(int aid) {
		List pl = new ArrayList();
		List l;
		Integer key;
		for (Iterator ksi = actionToActions.keySet().iterator(); ksi.hasNext();) {
			key = (Integer) ksi.next();
			if (key.intValue() == aid)
				continue;
			l = (List) actionToActions.get(key);
			for (Iterator i = l.iterator(); i.hasNext();) {
				iXexecutionTreeElement o = (iXexecutionTreeElement) i.next();
				if (o.getActionID() == aid)
					pl.add(key);
			}
		}
		return (pl.size() > 0 ? pl : null);
	}
	/**
	 * Clears statuses depth-first below eti; a child still at status -999 is left alone together
	 * with its subtree.
	 */
	private void clearStatusForSubTree(iXexecutionTreeItem eti) {
		if (eti == null || eti.getChildren() == null)
			return;
		for (Iterator i = eti.getChildren().iterator(); i.hasNext();) {
			iXexecutionTreeItem ti = (iXexecutionTreeItem) i.next();
			if (getActionById(ti.getActionID()).getStatus() == -999)
				continue;
			getActionById(ti.getActionID()).clearStatus();
			clearStatusForSubTree(ti);
		}
	}
	/**
	 * Walks up from a loop item, clearing statuses until it meets status -999, the end action, or
	 * an item with the same id as its parent. Where a parent has several children, the parent's
	 * subtree is cleared too, so every action inside the loop can run again. eti must have a
	 * parent.
	 */
	private void clearStatusForLoop(iXexecutionTreeItem eti) {
		int parent = eti.getParent().getActionID();
		int aid = eti.getActionID();
		if (getActionById(aid).getStatus() == -999
			|| aid == 999
			|| aid == parent) {
			return;
		}
		else {
			getActionById(aid).clearStatus();
			eti = eti.getParent();
			if (eti.getChildren().size() > 1) {
				for (Iterator i = eti.getChildren().iterator(); i.hasNext();) {
					iXexecutionTreeItem ti = (iXexecutionTreeItem) i.next();
					if (getActionById(ti.getActionID()).getStatus() == -999)
						continue;
					clearStatusForSubTree(eti);
				}
				clearStatusForLoop(eti);
			}
			else {
				clearStatusForLoop(eti);
			}
		}
	}
	/**
	 * Marks -999 children below eti as skipped and recurses, but never the end action, the action
	 * waiting for inputs, or loop items. A child with several parents is skipped only when every
	 * parent has status 999, because one other parent may still feed it.
	 */
	private void setSkippedStatusForSubTree(iXexecutionTreeItem eti, int waitingAction) {
		if (eti == null)
			return;
		List ch = eti.getChildren();
		if (ch == null)
			return;
		for (Iterator i = ch.iterator(); i.hasNext();) {
			iXexecutionTreeItem ti = (iXexecutionTreeItem) i.next();
			boolean mustBeSkipped = true;
			if (getActionById(ti.getActionID()).getStatus() != -999
				|| ti.getActionID() == 999
				|| ti.getActionID() == waitingAction
				|| ti.isLoop()) {
				;
			}
			else {
				if (findParentActions(ti.getActionID()).size() > 1) {
					for (Iterator ii = findParentActions(ti.getActionID()).iterator(); ii.hasNext();) {
						Integer aid = (Integer) ii.next();
						if (getActionById(aid).getStatus() == 999)
							continue;
						mustBeSkipped = false;
						break;
					}
				}
				if (mustBeSkipped) {
					getActionById(ti.getActionID()).setSkippedStatus();
					setSkippedStatusForSubTree(ti, waitingAction);
				}
			}
		}
	}
	/**
	 * Main loop: it picks the next tree position, finds the transition and To item for it, waits
	 * until all inputs have run, evaluates conditions, executes the action and releases its port
	 * results. When a condition fails, the branch is skipped. It returns true on a normal end, or
	 * after one action in step mode, and false on an error or when stopped.
	 */
	private boolean run() {
		logger.debug("run - entry");
		boolean e_status = false;
		boolean makeRollback = false;
		X4ModuleManager action = null;
		if (!engineCTX.getDebugMode()) {
			loggerStatistics.debug(bundle.getString("ixengine_execution_starts") + wrkFileName);
		}
		// Set to the target action of a condition that reads a failed action. Error checks are
		// suspended until that target executes. Example: action 5 ends with -2 and ConditionList
		// holds {8:[5]}, so checks resume when action 8 runs.
		int SkipStatusCheckUntillAID = -1;
		logger.debug("engineCTX.getRunningState() [" + engineCTX.getRunningState() + "]");
		while (engineCTX.getRunningState()) {
			if (makeRollback) {
				makeRollback = false;
			}
			else {
				// A non-null current item means the last pass ended without finishing a branch
				// (waiting, failed condition or skipped), so the next branch is taken instead of
				// stepping on.
				if (current_transition_item == null) {
					logger.debug("execTree.step()");
					execPos = execTree.step();
				}
				else {
					logger.debug("execTree.nextBranch()");
					execPos = execTree.nextBranch();
				}
			}
			// A null position with a finished tree is a normal end that takes the end action's
			// result; if the tree is not finished, no branch can continue and the run ends with
			// status -1.
			if (execPos == null) {
				if (execTree.isFinished()) {
					engineCTX.setRunningState(false);
					e_status = true;
					endResult = getActionById(999).getResult();
					endStatus = getActionById(999).getStatus();

				}
				else {
					//stop
					engineCTX.setRunningState(false);
					e_status = false;
					endStatus = -1;
					endResult = null;
					logger.error(bundle.getString("ixengine_no_branch_found_to_continue"));
				}
			}
			else {
				current_transition = getCurrentTransition(execPos);
				if (current_transition == null) {
					engineCTX.setRunningState(false);
					logger.error(bundle.getString("ixengine_wrong_workflow_end"));
					break;
				}
				else {
					logger.debug("current_transition [" + current_transition.getId() + "]");
					current_transition_item = getCurrentTransitionItem(current_transition.getToList(), execPos.getActionID());
					if (current_transition_item == null) {
						engineCTX.setRunningState(false);
						break;
					}
					else {
						logger.debug(
							"current Transition item: actionId: " +
							current_transition_item.getAction().getActionID());
						// The position is remembered and, since current_transition_item stays set,
						// the next pass moves to another branch so the missing inputs can run
						// first.
						if (current_transition_item.allInputsExecuted() == false) {
							waitingForInputsPos = execPos;
							continue;
						}
						else {
							// The waiting marker is dropped only when that same action has become
							// ready.
							if (waitingForInputsPos != null) {
								if (execPos.getActionID() == waitingForInputsPos.getActionID()) {
									waitingForInputsPos = null;
								}

							}
							action = current_transition_item.getAction();
							boolean conditionResult = false;
							try {
								conditionResult = current_transition_item.getConditionsResult();
							}
							catch (WrongActionStatusException e) {
								logger.debug(
									"condition check failed - skipping branch "
										+ execPos.getActionID()
										+ ", failed condition: "
										+ e.getMessage());
								continue;
							}
							if (conditionResult) {
								// Re-entering a loop clears the statuses along the loop and of its
								// parent and releases port results, so those actions can execute
								// again.
								if (execPos.isLoop()) {
									clearStatusForLoop(execPos);
									if (getActionById(execPos.getParent().getActionID()).getStatus()
										!= -999)
										getActionById(execPos.getParent().getActionID()).clearStatus();
									execTree.releaseResult(current_transition_item.getPorts());
								}
								// The end action may be reached by several branches: after it
								// runs, any remaining branch continues, and only when none is left
								// does the run finish with the end action's result and status.
								if (action.getActionID() == 999) {
									action.setPorts(current_transition_item.getPorts());
									try {
										action.execute();
									}
									catch (Exception e) {
										LogHelper.generalError(e);
										endResult = null;
										endStatus = -1;
										e_status = false;
										break;
									}
									execTree.releaseResult(current_transition_item.getPorts());
									if (execTree.hasAnotherBranch()) {
										current_transition_item = null;
										continue;
									}
									else {
										engineCTX.setRunningState(false);
										e_status = true;
										endResult = action.getResult();
										endStatus = action.getStatus();
									}
								}
								else {
									// Set transaction and port for actions
									logger.debug("Seting transaction and ports for action " + action.getActionID());
									action.setTransaction(inTransaction);
									action.setPorts(current_transition_item.getPorts());
									try {
										action.execute();
										endResult = action.getResult();
										endStatus = action.getStatus();
									}
									catch (Exception e) {
										LogHelper.generalError(e);
										endResult = null;
										endStatus = -1;
										e_status = false;
										break;
									}
									// With stopOnError, a negative status other than -999 ends the
									// run unless the failed action feeds some condition; in that
									// case checking pauses until that condition's target executes.
									// The early return skips the execution-time log below.
									if (stopOnError) {
										if (SkipStatusCheckUntillAID < 0 && action.getStatus() < 0 && action.getStatus() != -999) {
											// If an action having error status is in condition
											// list - the error status is OK!
											search: {
												if (ConditionList != null) {
													List condArgs;
													Integer key;
													for (Iterator clkeys = ConditionList.keySet().iterator(); clkeys.hasNext();) {
														key = (Integer) clkeys.next();
														condArgs = (List) ConditionList.get(key);
														if (condArgs.contains(new Integer(action.getActionID()))) {
															SkipStatusCheckUntillAID = key.intValue();
															break search;
														}
													}
												}
											}
											if (ConditionList == null || SkipStatusCheckUntillAID == -1) {
												endResult = action.getResult();
												endStatus = action.getStatus();
												e_status = false;
												engineCTX.setRunningState(false);
												logger.error(
													MessageFormat.format(bundle.getString("ixengine_process_finished_error"), engineCTX.getWorkflowName()));
												return false;
											}
										}
										else if (SkipStatusCheckUntillAID == action.getActionID()) {
											// Check if we can reset the error status
											SkipStatusCheckUntillAID = -1;
										}
									}
									execTree.releaseResult(current_transition_item.getPorts());
								}
								// matches needs the whole name to equal "dummy", so only such
								// modules keep step mode going.
								if (exec_control == 1) {
									if (!action.getModuleName().matches("dummy")) {
										return true;
									}
								}
								// The stop flag is polled by process id only when the workflow
								// allows stopping; a failing call ends the run.
								if (engineCTX.getRunningState()) {
									try {
										if (canBeStoped) {
											if (ixserv != null)
												engineCTX.setRunningState(!ixserv.getStopFlag(engineCTX.getPID()));
											else
												engineCTX.setRunningState(true);
										}
									}
									catch (Exception e) {
										engineCTX.setRunningState(false);
										break;
									}
								}
								else {
									break;

								}
								// Clearing the item makes the next pass call step() rather than
								// nextBranch().
								current_transition_item = null;
							}
							else {
								// For a loop, a failed condition resets the loop only when the
								// next branch belongs to a different parent, so the loop can be
								// entered again later.
								if (execPos.isLoop()) {
									if (execTree.peekBranch().getParent().getActionID()
										!= execPos.getParent().getActionID()) {
										clearStatusForLoop(execPos);
										if (getActionById(execPos.getParent().getActionID()).getStatus()
											!= -999)
											getActionById(execPos.getParent().getActionID()).clearStatus();
										execTree.releaseResult(current_transition_item.getPorts());
									}

								}
								else {
									// A non-loop action is skipped with its subtree unless it has
									// several parents and one of them is still at -999 and may
									// still reach it. The waiting position is then pushed back so
									// it is tried again.
									List parents = findParentActions(action.getActionID());
									boolean canBeSkiped = true;
									if (parents.size() > 1) {
										logger.debug("parentActions for aid=" + action.getActionID() + " are:" + parents);
										for (Iterator i = parents.iterator(); i.hasNext();) {
											Integer parent = (Integer) i.next();
											if (getActionById(parent).getStatus() != -999)
												continue;
											canBeSkiped = false;
											break;
										}
									}
									if (canBeSkiped) {
										action.setSkippedStatus();
										setSkippedStatusForSubTree(
											execPos,
											(waitingForInputsPos == null
												? -1
												: waitingForInputsPos.getActionID()));

										execTree.pushBranch(waitingForInputsPos);
									}

								}
							}
						}
					}
				}
			}
		}
		// calculation of execition time
		long execTime = System.currentTimeMillis() - startTime;
		// startTime is set by execute and executeDebug, so in step mode the time covers all steps
		// since the debug start.
		loggerStatistics.debug(bundle.getString("ixengine_execution_ends") + execTime);
		if (engineCTX.getDebugMode()) {
			logger.info(
				MessageFormat.format(bundle.getString("ixengine_debug_of_process_finished"), engineCTX.getWorkflowName(), Long.toString(execTime)));
		}
		else {
			MDC.setProcessExecutionTime(Long.toString(execTime));
			logger.info(
				MessageFormat.format(bundle.getString("ixengine_process_finished"), engineCTX.getWorkflowName(), Long.toString(execTime)));
			MDC.removeProcessExecutionTime();
		}
		return e_status;
	}
	/**
	 * Returns the first To item for actionId, or null when the transition does not lead there.
	 */
	private WorkflowTransitionItem getCurrentTransitionItem(List list, int actionId) {
		Iterator iter = list.iterator();
		WorkflowTransitionItem tmp;
		while (iter.hasNext()) {
			tmp = (WorkflowTransitionItem) iter.next();
			if (tmp.getAction().getActionID() == actionId) {
				return tmp;
			}
		}
		return null;
	}
	/* 
	 * @see de.lanritro.integration.engine.X4engine#getExecPos()
	 */
	public iXexecutionTreeItem getExecPos() {
		// This getter advances execution by one step before it returns the new position.
		logger.debug("getExecPos()");
		this.step();
		return execPos;
	}
	/**
	 * Uses the tree parent as the source action; a position without a parent cannot be resolved.
	 */
	private WorkflowTransition getCurrentTransition(iXexecutionTreeItem action) {
		return (getTransitionByFromToAction(action.getParent().getActionID(), action.getActionID()));
	}

	/**
	 * Returns the first non-null result among the item's port managers. Ports are a Hashtable
	 * whose iteration order is not defined, so with several filled inputs it is not fixed which
	 * one is returned. A transition for the position must exist.
	 */
	public X4Document getInputForNextAction(iXexecutionTreeItem execPosition) {
		logger.debug(
			"ExecPosition from: "
				+ execPosition.getParent().getActionID()
				+ " to: "
				+ execPosition.getActionID()
				+ ".Getting transition");
		logger.debug("Current transition item: " + current_transition_item);
		if (current_transition_item != null)
			logger.debug(" ActionId: " + current_transition_item.getAction().getActionID());
		WorkflowTransition transition = getCurrentTransition(execPosition);
		logger.debug("Transition Id:" + transition.getId() + ".Getting transitionItem");
		WorkflowTransitionItem transitionItem = getCurrentTransitionItem(transition.getToList(), execPosition.getActionID());
		logger.debug("TransitionItem: " + transitionItem + ". Getting ports");
		Hashtable ports = transitionItem.getPorts();
		logger.debug("Ports:" + ports + ". Getting first document");
		Collection managers = ports.values();
		Iterator iterator = managers.iterator();
		while (iterator.hasNext()) {
			X4ModuleManager manager = (X4ModuleManager) iterator.next();
			logger.debug(
				"Manager for actionId " + manager.getActionID() + " moduleName: " + manager.getModuleName());
			if (manager.getResult() != null) {
				return manager.getResult();
			}
		}
		return null;
	}

	/**
	 * Runs synchronously to the end; returns false at once when initialization failed, and the run
	 * starts only if the tree is not already finished at start.
	 */
	public boolean execute() {
		if (!engineInit)
			return false;
		engineCTX.setDebugMode(false);
		inTransaction = false;
		exec_control = 0;
		execPos = execTree.start();
		engineCTX.setRunningState(!execTree.isFinished());
		current_transition_item = null;
		logger.info(MessageFormat.format(bundle.getString("ixengine_process_started"), engineCTX.getWorkflowName()));
		startTime = System.currentTimeMillis();
		return run();
	}
	/**
	 * Only prepares debug mode and returns true without running anything; transition id 1 is
	 * preset so getEngineStatus has a transition to show before the first step().
	 */
	public boolean executeDebug() {
		if (!engineInit)
			return false;
		engineCTX.setDebugMode(true);
		inTransaction = false;
		exec_control = 1;
		current_transition = getTransitionById(1);
		execPos = execTree.start();
		engineCTX.setRunningState(!execTree.isFinished());
		logger.info(
			MessageFormat.format(bundle.getString("ixengine_debug_of_process_started"), engineCTX.getWorkflowName()));
		startTime = System.currentTimeMillis();
		return true;
	}
	/**
	 * With a child engine, the child is resumed first and this engine then continues only if that
	 * succeeded; either way it runs to the end.
	 */
	public boolean resume() {
		if (engineCTX.getChildEngine() != null) {
			if (!engineCTX.getChildEngine().resume())
				return false;
		}
		else {
			if (!engineCTX.getRunningState())
				return false;
		}
		exec_control = 0;
		return run();
	}

	/**
	 * The given result and status are applied only when the current action is an iXworkflow
	 * module; current_transition_item must not be null here.
	 */
	public boolean resume(X4Document result, int status) {
		if (!engineCTX.getRunningState())
			return false;
		if (current_transition_item.getAction().getModuleName().equals("iXworkflow")) {
			current_transition_item.getAction().setResult(result);
			current_transition_item.getAction().setStatus(status);
		}
		exec_control = 0;
		return run();
	}
	/**
	 * Resumes with status 1.
	 */
	public boolean resume(X4Document result) {
		return resume(result, 1);
	}
	/**
	 * A child engine is stepped first; once it returns false, its end result and status go to the
	 * current iXworkflow action, the child is detached, and this engine takes one step itself.
	 */
	public boolean step() {
		if (engineCTX.getChildEngine() != null) {
			if (engineCTX.getChildEngine().step()) {
				return true;
			}
			else {
				if (!current_transition_item.getAction().getModuleName().equals("iXworkflow"))
					return false;
				current_transition_item.getAction().setResult(engineCTX.getChildEngine().getEndResult());
				current_transition_item.getAction().setStatus(engineCTX.getChildEngine().getEndStatus());
				engineCTX.setChildEngine(null);
			}
		}
		else {
			if (!engineCTX.getRunningState())
				return false;
		}
		exec_control = 1;
		current_transition_item = null;
		return run();
	}
	public boolean stop() {
		if (engineCTX.getChildEngine() != null) {
			if (!engineCTX.getChildEngine().stop())
				return false;
		}
		else {
			if (!engineCTX.getRunningState())
				return false;
		}
		// With the running flag cleared, run skips its loop, logs the execution time and returns
		// false.
		engineCTX.setRunningState(false);
		return run();
	}
	public EngineContext getEngineContext() {
		return engineCTX;
	}
	public X4Document getEndResult() {
		return endResult;
	}
	public int getEndStatus() {
		return endStatus;
	}
	/**
	 * Builds an Engine_status XML document. While running, it shows the current transition with
	 * each From action's result and status and the To action's ports, result and status, where a
	 * status of 999 is shown as the engine's end status. Otherwise it shows only the end result
	 * and status under To action 999. Non-Document results appear as "BINARY DATA", and any
	 * exception gives null.
	 */
	public String getEngineStatus() {
		try {
			if (engineCTX.getChildEngine() != null) {
				return engineCTX.getChildEngine().getEngineStatus();
			}
			else {
				Document engine_status = DocumentHelper.createDocument();
				Element root_elm = engine_status.addElement("Engine_status");
				if (isRunning()) {
					Element transition_elm = root_elm.addElement("Transition").addAttribute("id", Integer.toString(current_transition.getId()));
					if (current_transition.getFromList() == null)
						return null;
					;
					X4ModuleManager a = null;
					for (Iterator fi = current_transition.getFromList().iterator(); fi.hasNext();) {
						a = ((WorkflowTransitionItem) fi.next()).getAction();
						if (a == null) {
							transition_elm.addElement("From").addAttribute("action", "0");
						}
						else {
							Element from_elm =
								transition_elm.addElement("From").addAttribute("action", Integer.toString(a.getActionID()));
							if (a.getResult() != null) {
								if (a.getResult() instanceof Document)
									from_elm.addElement("Result").addText(((Document) a.getResult()).asXML());
								else
									from_elm.addElement("Result").addText("BINARY DATA");
							}
							else
								from_elm.addElement("Result");
							from_elm.addElement("Status").addText(Integer.toString(a.getStatus()));
						}
					}
					a = current_transition_item.getAction();
					Hashtable ports = current_transition_item.getPorts();
					if (a == null) {
						transition_elm.addElement("To").addAttribute("action", "999");
					}
					else {
						Element to_elm = transition_elm.addElement("To").addAttribute("action", Integer.toString(a.getActionID()));
						if (ports != null) {
							Set keys = ports.keySet();
							for (Iterator ki = keys.iterator(); ki.hasNext();) {
								Object key = ki.next();
								if (ports.get(key) instanceof X4ModuleManager) {
									X4ModuleManager pa = (X4ModuleManager) ports.get(key);
									to_elm
										.addElement("Port")
										.addAttribute("id", key.toString())
										.addText(Integer.toString(pa.getActionID()));
								}
								else {
									Object o = ports.get(key);
									to_elm.addElement("Port").addAttribute("id", key.toString()).addText(o.toString());
								}
							}
						}
						if (a.getResult() != null) {
							if (a.getResult() instanceof Document)
								to_elm.addElement("Result").addText(((Document) a.getResult()).asXML());
							else
								to_elm.addElement("Result").addText("BINARY DATA");
						}
						else
							to_elm.addElement("Result");
						to_elm.addElement("Status").addText(
							Integer.toString(a.getStatus() == 999 ? getEndStatus() : a.getStatus()));
					}
				}
				else {
					Element transition_elm = root_elm.addElement("Transition").addAttribute("id", "");
					Element to_elm = transition_elm.addElement("To").addAttribute("action", "999");
					if (getEndResult() != null) {
						if (getEndResult() instanceof Document)
							to_elm.addElement("Result").addText(((Document) getEndResult()).asXML());
						else
							to_elm.addElement("Result").addText("BINARY DATA");
					}
					else
						to_elm.addElement("Result");
					to_elm.addElement("Status").addText(Integer.toString(getEndStatus()));
				}
				return engine_status.asXML();
			}
		}
		catch (Exception e) {
			return null;
		}
	}
	private boolean subProcessFlag = false;

	static {
		// The JNDI properties come from x4.server.jndi, and the lookup runs once when the class
		// loads; on failure only a warning is logged and the stop flag is never polled.
		try {
			Hashtable htJNDIproperties = PropertyParser.parse(X4ConfigFactory.get().getValue("x4.server.jndi"));
			InitialContext ctx = new InitialContext(htJNDIproperties);
			ixserv = (i_iXjava) ctx.lookup(Keywords.IXSERV);
		}
		catch (Exception e) {
			logger.warn("Can not lookup iXserv!", e);
			ixserv = null;
		}
	}

	public void setSubProcessFlag(boolean b) {
		subProcessFlag = b;
	}
	public boolean isSubProcess() {
		return subProcessFlag;
	}
	public String getUserId() {
		return userId;
	}
	public String getProcessFileName() {
		return wrkFileName;
	}
	public void setEndResult(X4Document result) {
		this.endResult = result;
	}
	public void setEndStatus(int status) {
		this.endStatus = status;
	}
	public DocumentManager getDocumentManager() {
		return docMgr;
	}

	/**
	 * Returns the live map, so changes by the caller affect the engine's lookups.
	 */
	public Map getActions() {
		return actions;
	}

	/**
	 * Replaces the map used by every action lookup, activation, passivation and run.
	 */
	public void setActions(Map actions) {
		this.actions = actions;
	}

	public void setEngineCTX(EngineContext engineCTX) {
		// The cast requires an EngineContextImpl and throws ClassCastException for any other
		// EngineContext.
		this.engineCTX = (EngineContextImpl) engineCTX;
	}
}
