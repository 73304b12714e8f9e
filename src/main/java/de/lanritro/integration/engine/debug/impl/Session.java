/*
 * Drives step-by-step debugging of a process engine and its nested workflows. Engines live on
 * processStack with the main process at the bottom: the listener registered with the debug context
 * pushes a subprocess engine when it starts, and nestedProcessEnd pops it and hands its end result
 * and status to the debug context. Each step first predicts the next action by stepping a
 * serialized copy of the engine with simulated-run set, then steps the real engine, caches the
 * executed action's result document and predicts again. Xworkflow modules can be stepped into, and
 * xworkflowStack records which of them still wait for their subprocess results. A session built
 * from a definition needs startDebug or startDebugWithInput before stepping, because stepping
 * reads the top of processStack.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.debug.api.Action;
import de.lanritro.integration.engine.debug.api.DocRef;
import de.lanritro.integration.engine.debug.api.Document;
import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.ProcessDefinition;
import de.lanritro.integration.engine.debug.api.ProcessInstance;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.engine.eventlistener.SubProcessEventListener;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptor;
import de.lanritro.integration.engine.interceptor.impl.DebugNextStepRecorderInterceptor;
import de.lanritro.integration.engine.module.workflow.Xworkflow;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class Session implements de.lanritro.integration.engine.debug.api.Session, Serializable {

	private static final long serialVersionUID = -8918846880628672904L;
	private static Logger logger = Logger.getLogger(Session.class);
	/**
	 * Used to recognise the engine's no-branch error text in the log output captured during a
	 * step.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("de/lanritro/integration/general_bundle");
	
	/**
	 * The instance handed back in every InitResult and StepResult.
	 */
	private ProcessInstance mainProcess;
	
	/**
	 * Engines in nesting order: the bottom is the debugged process and the top is the one
	 * currently stepped; getXWorkflowIdentifier walks it bottom to top.
	 */
	private Stack processStack = new Stack();
	/**
	 * Identifiers of Xworkflow actions that were stepped into and whose results still have to be
	 * applied when the parent reaches them again.
	 */
	private Stack xworkflowStack = new Stack();
	
	private DocumentCache documentCache = new DocumentCache();
	
	private SubProcessStartListenerImpl subProcessEventListener = new SubProcessStartListenerImpl(this);
	
	
	private ProcessDefinition processDefinition;
	
	
	public Session(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
		
		DebugCtxUtil.getDebugCtx().registerSubProcessStartListener(subProcessEventListener);
		
		// The current time in milliseconds becomes the instance id, which startDebugWithInput
		// parses back with Long.parseLong as the engine's process id.
		long pid = System.currentTimeMillis();
		this.mainProcess = new ProcessInstance(processDefinition, String.valueOf(pid));
	}
	
	/**
	 * Wraps an engine that already exists; it becomes the bottom of the stack, and
	 * processDefinition is left unset.
	 */
	public Session(X4engine engine, ProcessInstance processInstance) {
		this.mainProcess = processInstance;
		
		this.processStack.push(engine);
		
		DebugCtxUtil.getDebugCtx().registerSubProcessStartListener(subProcessEventListener);
	}
	
	/**
	 * Pops and cleans up each engine on the stack, top first, then empties and drops the document
	 * cache and invalidates the shared debug context. The running check only looks at the stack
	 * top when the stack is not empty, because peek on an empty Stack throws.
	 */
	public void cancel() {
		X4engine engine = null;
		
		engine = this.processStack.isEmpty() ? null : getCurrentlyExecutedEngine();
		
		if (engine != null && engine.isRunning()) {
			logger.info("Debugging of process " + engine.getProcessFileName() + " has been canceled.");
		}
		
		while (this.processStack.size() > 0) {
			engine = (X4engine)this.processStack.pop();
			engine.cleanUpEngine();
		}
		
		this.documentCache.getDocumentStore().clear();
		this.documentCache = null;
		
		DebugCtxUtil.invalidate();
		
		runGC();
	}
	
	/**
	 * Returns the top of the stack without removing it; Stack.peek throws EmptyStackException when
	 * no engine has been pushed.
	 */
	public X4engine getCurrentlyExecutedEngine() {
		X4engine engine = (X4engine)this.processStack.peek();
		
		logger.debug("Process stack size: " + this.processStack.size());
		logger.debug("getCurrentlyExecutedEngine: " + engine.getProcessFileName());
		
		return engine;
	}
	
	public Document getOutputDocument(DocRef docRef) {
		return this.documentCache.getDocument(docRef);
	}
	
	public InitResult startDebug() {
		return startDebugWithInput(null);
	}
	
	/**
	 * Creates the main engine for processDefinition with the given input (null when called from
	 * startDebug), pushes it, starts it with executeDebug and predicts the first action. A
	 * LogListener is attached to the de.lanritro logger for the whole call; if it caught any
	 * message, the first one is thrown as a RuntimeException instead of returning.
	 */
	public InitResult startDebugWithInput(X4Document input) {
		LogListener logListener = new LogListener(Thread.currentThread().getName());
		Logger.getLogger("de.lanritro").addAppender(logListener);
		
		String userId = this.processDefinition.getUserId();
		X4engine engine = X4engineFactory.createProcessInstance(userId, this.processDefinition.getPath(), 0, Long.parseLong(this.mainProcess.getInstanceID()), null, new Hashtable(), input, null, 0);
		this.processStack.push(engine);
		
		Action nextAction = null;
		
		engine = getCurrentlyExecutedEngine();
		if (!engine.executeDebug()) {
			logger.debug("Process debug does not start properly");
		}
		else {
			X4Module nextModule = getNextAction(engine);
			if (nextModule!=null) {
				nextAction = new Action(getProcessDefinition(engine), String.valueOf(nextModule.getActionId()));
			}
		}
		
		Logger.getLogger("de.lanritro").removeAppender(logListener);
		if (logListener.getMessages().size() > 0) {
			throw new RuntimeException( ((LoggingEvent)logListener.getMessages().get(0)).getMessage().toString() );
		}
		
		return new InitResult(this.mainProcess, nextAction);
	}
	
	/**
	 * Sets the step-into flag for this one stepOver call only, so that an Xworkflow at the current
	 * position starts its subprocess instead of running as a single step; the flag is reset after
	 * stepOver returns.
	 */
	public StepResult stepInto() {
		DebugCtxUtil.setStepIntoFlag();
		StepResult result = stepOver();
		DebugCtxUtil.resetStepIntoFlag();
		
		return result;
	}
	
	/**
	 * Executes the current action of the top engine. Returns its status, a reference to the cached
	 * result document and the predicted next action, with the captured log output as error and
	 * trace messages. An Xworkflow at the current position either consumes the results of a
	 * finished subprocess or, when stepping into, starts a subprocess and returns before the
	 * parent steps.
	 */
	public StepResult stepOver() {
		// run gc to free some memory
		runGC();
		
		MDC.setWorkflowName(getCurrentlyExecutedEngine().getProcessFileName());

		LogListener logListener = new LogListener(Thread.currentThread().getName());
		Logger.getLogger("de.lanritro").addAppender(logListener);
		
		X4engine engine = getCurrentlyExecutedEngine();

		// get the name of current action
		X4Module currAction = getNextAction(engine);
		// The current action is the one predicted from a simulated copy; when none is found, the
		// id 999 goes into the reported action.
		Action currActionX = new Action(getProcessDefinition(engine), String.valueOf(currAction != null ? currAction.getActionId() : 999)); 
		
		X4Module module = currAction;
		// Interceptors wrap modules, possibly several deep, so the chain is unwrapped before the
		// real module type is tested.
		while(module instanceof ExecutionStepInterceptor) {
			module = ((ExecutionStepInterceptor)module).getDecoratedX4Module();
			logger.debug("module: " + module.getClass().getName());
		}
		if (module instanceof Xworkflow) {
			Xworkflow workflow = (Xworkflow)module;
			
			// check, if we already excute this Xworkflow
			String workflowId = getXWorkflowIdentifier(workflow);
			// An id already on xworkflowStack means the subprocess for this workflow was stepped
			// into and has ended. The step below therefore runs with setUseSetResults enabled,
			// paired with the result and status that nestedProcessEnd pushed.
			if (xworkflowStack.contains(workflowId)) {
				// if yes, go ahead and set the nested workflow result
				logger.debug("Setting values to Xworkflow");
				xworkflowStack.remove(workflowId);
				
				DebugCtxUtil.getDebugCtx().setUseSetResults(true);
			}
			else if (DebugCtxUtil.isGoingToStepInto()) {
				// if no, then we go to step into this Xworkflow
				X4Document subprocessInput = null;
				// The execution position is taken from a serialized copy made with simulated-run
				// set, and the real engine is asked which input it would feed the action at that
				// position. If the copy fails, the stack trace is printed and the subprocess
				// starts with a null input.
				try {
					// run one simulated step on current engine to determine which input will be fed to subprocess
					DebugCtxUtil.getDebugCtx().setSimulatedRun(true);
					X4engine engineCopy = getEngineCopy(engine);
					iXexecutionTreeItem execPos = engineCopy.getExecPos();
					DebugCtxUtil.getDebugCtx().setSimulatedRun(false);
		
					// get input document for subprocess
					subprocessInput = engine.getInputForNextAction(execPos);
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				catch(ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				// ok, start workflow
				EngineContext engineCTX = engine.getEngineContext();
				logger.debug("Starting subprocess");
				// Pushed while the stack still holds only the parent chain, so that a later pass
				// over this same action produces the same identifier and is recognised as
				// returning from the subprocess.
				xworkflowStack.push(workflowId);
		
				logger.debug("Input document: " + (subprocessInput == null ? "null" : subprocessInput.getAsString()));
				
				// startDebug and register event listener
				X4engine innerProcess = X4engineFactory.createSubProcessInstance(engineCTX.getUserId(), workflow.getNestedWrfFile(), 0, engineCTX.getPID(), engineCTX.getUserTX(), (engineCTX.getProcessCTXParams()), subprocessInput, workflow.getInitParams(), 0);
				logger.debug("engine init OK = " + innerProcess.isInitOk());
				
				if (innerProcess.isInitOk()) {
					// link child engine to parent
					engineCTX.setChildEngine(innerProcess);
					
					innerProcess.executeDebug();
					
					X4Module nextAction = getNextAction(innerProcess);
					Action nextActionX = null;
					// When the predicted action carries an engine context, the reported definition
					// comes from that context; otherwise it is built from the subprocess engine.
					if (nextAction != null && nextAction.getEngineContext() != null) {
						nextActionX = new Action(getProcessDefinition(nextAction), String.valueOf(nextAction.getActionId()));
					}
					else if (nextAction != null) {
						nextActionX = new Action(getProcessDefinition(innerProcess), String.valueOf(nextAction.getActionId()));
					}
					
					// workflow was started, so return to see initial actions
					StepResult result = new StepResult(innerProcess.getEndStatus(), null, null, this.mainProcess, nextActionX);
					Logger.getLogger("de.lanritro").removeAppender(logListener);
					result.setErrorMessage(logListener.getMessagesAsString());
					result.setTraceMessage(logListener.getTraceMessages());
					
					return result;
				}
				else {
					// A subprocess that failed to initialise is treated as finished. Its id is
					// dropped again, and a null result with status -1 is pushed, so that the
					// parent's step below consumes them as it would after a real subprocess end.
					logger.debug("Setting values to Xworkflow");
					xworkflowStack.remove(workflowId);
					DebugCtxUtil.getDebugCtx().setUseSetResults(true);
					
					// workflow was not started, so indicate a dummy result 
					DebugCtxUtil.getDebugCtx().pushSubprocessResult(null);
					DebugCtxUtil.getDebugCtx().pushSubprocessStatus(-1);
				}
			}
		}
		
		// Cleared so that after step() the debug context holds only an action executed by this
		// step.
		DebugCtxUtil.getDebugCtx().setExecutedAction(null);
		engine.step();

		// Reset right after the step so that set results apply to this one step only.
		DebugCtxUtil.getDebugCtx().setUseSetResults(false);
		
		DebugState state = getDebugState(engine);
		
		DocRef toDocRef = null;
		currAction = DebugCtxUtil.getDebugCtx().getExecutedAction();
		if (currAction != null) {
			if (currAction.getResult() != null) {
				toDocRef = documentCache.addDocument(new Document(currAction.getResult()));
			}
		}
		
		logger.debug("Stored documents: " + documentCache.getDocumentStore().size());
		logger.debug("Stored documents: " + documentCache.getDocumentStore());
		
		X4Module nextAction = null;
		
		engine = getCurrentlyExecutedEngine();
		logger.debug("Looking for next action at " + engine.getProcessFileName());
		
		nextAction = getNextAction(engine);
		// When the predicted next action has id 999, the current engine is stepped until step()
		// returns false. If that engine's end event reaches nestedProcessEnd, the engine is
		// popped, so the stack top is read again and prediction moves to the parent. This repeats
		// while the parent also stands at id 999.
		while (nextAction!=null && nextAction.getActionId() == 999) {
			while(engine.step()) {
			}
			engine = getCurrentlyExecutedEngine();
			
			logger.debug("Looking for next action at " + engine.getProcessFileName());
			nextAction = getNextAction(engine);
		}
		
		Action nextActionX = null;
		if (nextAction!=null) {
			nextActionX = new Action(getProcessDefinition(engine), String.valueOf(nextAction.getActionId()));
		}
		// The status is the to-status parsed from the engine's status XML after the step,
		// converted with Integer.parseInt.
		StepResult result = new StepResult(Integer.parseInt(state.getToStatus()), currActionX, toDocRef, this.mainProcess, nextActionX);

		// check if next module is an Xworkflow
		if (isXworkflow(nextAction)) {
			// if yes, then we execute it imideately
			if (xworkflowStack.contains(getXWorkflowIdentifier(nextAction))) {
				StepResult nextResult = stepOver();
				
				result.setNextAction(nextResult.getNextAction());
			}
		}
		
		Logger.getLogger("de.lanritro").removeAppender(logListener);
		result.setErrorMessage(logListener.getMessagesAsString());
		
		if (result.getErrorMessage() != null) {
			logger.debug("Error message: " + result.getErrorMessage());
			// When the captured messages contain the bundle's no-branch text, the process cannot
			// continue, so no next action is reported.
			if (result.getErrorMessage().indexOf(bundle.getString("ixengine_no_branch_found_to_continue")) > -1) {
				// next action couldn't be found -> process finished with error
				result.setNextAction(null);
			}
		}
		
		result.setTraceMessage(logListener.getTraceMessages());
		
		return result;
	}
	
	/**
	 * Unwraps interceptors the same way stepOver does; null is an instance of neither type, so a
	 * null module yields false.
	 */
	private boolean isXworkflow(X4Module module) {
		while(module instanceof ExecutionStepInterceptor) {
			module = ((ExecutionStepInterceptor)module).getDecoratedX4Module();
			logger.debug("module: " + module.getClass().getName());
		}
		if (module instanceof Xworkflow) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Predicts the next action without advancing the real engine: a serialized copy is stepped
	 * with simulated-run set until the debug context records a next action or the copy stops
	 * running. The recorded next action is cleared first so that a value from an earlier
	 * prediction is not returned. Any exception is logged and yields null, and simulated-run is
	 * switched off in finally either way.
	 */
	private X4Module getNextAction(X4engine engine) {
		DebugCtxUtil.getDebugCtx().setNextAction(null);
		
		X4Module next = null;
		try {
			long startTime = System.currentTimeMillis();
			X4engine engineSer = getEngineCopy(engine);
			
			DebugCtxUtil.getDebugCtx().setSimulatedRun(true);
			
			logger.debug("Serialized engine: " + engineSer.getProcessFileName());
			
			// simulate the run of one step to find out the next action
			do {
				engineSer.step();
				next = DebugCtxUtil.getDebugCtx().getNextAction();
				logger.debug("Next step: " + (next == null ? "null" : (next.getActionId() + ":" + next.getModuleName())) + " process running: " + engineSer.isRunning());
			}
			while(engineSer.isRunning() && next == null);
			
			logger.debug("Simulated run time: " + (System.currentTimeMillis() - startTime));
		}
		catch(Exception e) {
			logger.error("Engine serialization error. Unable to find out next step.", e);
		}
		finally {
			DebugCtxUtil.getDebugCtx().setSimulatedRun(false);
		}
		
		logger.debug("Next action: " + (next != null ? (next.getActionId() + "") : "null") + " process: " + engine.getProcessFileName());
		
		return next;
	}
	
	/**
	 * Deep-copies the engine by writing it to a byte array with Java serialization and reading it
	 * back, which gives a separate object graph. The process context parameters are saved and
	 * cleared while the engine is written, so they are serialized empty. The finally block puts
	 * them and the original actions back even when writing or reading throws.
	 */
	private X4engine getEngineCopy(X4engine engine) throws IOException, ClassNotFoundException {
		Map contextParams = new Hashtable();
		Map actionsOrig = engine.getActions();
		
		try {
			// save and clear parameters
			contextParams.putAll(engine.getEngineContext().getProcessCTXParams());
			engine.getEngineContext().getProcessCTXParams().clear();
			
			// build a map with each action replaced by a recording interceptor
			Map actions = new HashMap();
			Iterator actionsIter = actionsOrig.keySet().iterator();
			while(actionsIter.hasNext()) {
				Integer actionId = (Integer)actionsIter.next();
				if (actionId == 0 || actionId == 999) {
					// do not replace first and last action
					actions.put(actionId, actionsOrig.get(actionId));
				}
				else {
					actions.put(actionId, new DebugNextStepRecorderInterceptor(new NullX4Module()));
				}
			}
			
			long startTime = System.currentTimeMillis();
			
			// serialize and deserialize engine
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bout);
			oos.writeObject(engine);
			oos.flush();
			oos.close();
			byte ser[] = bout.toByteArray();
			
			logger.debug("Serialized engine size: " + ser.length);
			
			ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(ser));
			X4engine engineSer = (X4engine)oin.readObject();
			
			logger.debug("Serialization time: " + (System.currentTimeMillis() - startTime));
			
			return engineSer;
		}
		finally {
			// restore the original actions
			engine.setActions(actionsOrig);
			
			// restore input parameters to the original engine
			engine.getEngineContext().getProcessCTXParams().putAll(contextParams);
			
		}
	}
	
	/**
	 * Reached through the listener when a subprocess starts; the new engine becomes the stack top
	 * and so the one stepped next.
	 */
	private void nestedProcessStart(X4engine engine) {
		logger.debug("Subprocess started, put into session: " + engine.getProcessFileName());
		processStack.push(engine);
	}
	
	private void nestedProcessEnd(X4engine engine) {
		// if subprocess end event is fired at simulation run, we do ignore it
		if (DebugCtxUtil.getDebugCtx().isSimulatedRun()) {
			return;
		}
		
		// the first engine on stack is always the debugging process
		// so we remove all nested processes beginning with the second one
		if (processStack.size() > 1) {
			X4engine proxy = (X4engine)processStack.pop();
			logger.debug("Subprocess finished, removed from session: " + proxy.getProcessFileName());
		}
		
		logger.debug("Subprocess finished");
		logger.debug("Finished engine status: " + engine.getEndStatus() + " result: " + engine.getEndResult());
		// The result and status go onto the debug context for the parent's Xworkflow step; the
		// parent is then the stack top, and its child link is cleared.
		DebugCtxUtil.getDebugCtx().pushSubprocessResult(engine.getEndResult());
		DebugCtxUtil.getDebugCtx().pushSubprocessStatus(engine.getEndStatus());
		
		getCurrentlyExecutedEngine().getEngineContext().setChildEngine(null);
	}
	
	private DebugState getDebugState(X4engine _engine) {
		String strEngineStatusXML = _engine.getEngineStatus();
		DebugState state = new DebugState(strEngineStatusXML);
		
		return state;
	}
	
	/**
	 * Uses the process file name as the path and leaves the file name and the workflow id null.
	 */
	private static ProcessDefinition getProcessDefinition(X4engine engine) {
		return new ProcessDefinition(engine.getUserId(), engine.getProcessFileName(), null, null);
	}
	
	/**
	 * Built from the action's engine context: the workflow name serves as both path and file name,
	 * and the user id and workflow id are turned into strings by concatenation.
	 */
	private static ProcessDefinition getProcessDefinition(X4Module action) {
		return new ProcessDefinition(
			action.getEngineContext().getUserId() + "", 
			action.getEngineContext().getWorkflowName(), 
			action.getEngineContext().getWorkflowName(), 
			action.getEngineContext().getWorkflowId() + ""
		);
	}
	
	/**
	 * Joins the process file names of all stacked engines, bottom first, each followed by a
	 * semicolon, then appends the action id. For example, engines main.wrf and sub.wrf with action
	 * 5 give main.wrf;sub.wrf;5, so the same action id in different nesting contexts stays
	 * distinct.
	 */
	private String getXWorkflowIdentifier(X4Module workflow) {
		StringBuffer sb = new StringBuffer();
		
		Iterator iterx = processStack.iterator();
		X4engine engine = null;
		while(iterx.hasNext()) {
			engine = (X4engine)iterx.next();
			sb.append(engine.getProcessFileName());
			sb.append(";");
		}
		
		sb.append(workflow.getActionId());
		
		return sb.toString();
	}
	
	/**
	 * Requests a collection only when free heap is below a fifth of the current total. With 500 MB
	 * total and 80 MB free, 80 < 100, so System.gc() is called; with 120 MB free it is skipped.
	 */
	public static void runGC() {
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		
		if (freeMem < (totalMem * 0.2)) {
			logger.debug("Calling garbage!");
			System.gc();
		}
	}

	/**
	 * Forwards subprocess start and end events from the debug context to the owning session's
	 * stack handling.
	 */
	public static class SubProcessStartListenerImpl implements SubProcessEventListener {
		
		private static final long serialVersionUID = 1282115608170603590L;
		private Session session;
		
		public SubProcessStartListenerImpl (Session session) {
			this.session = session;
		}
		
		public void subProcessStartEvent(X4engine engine) {
			session.nestedProcessStart(engine);
		}
		
		public void subProcessEndEvent(X4engine engine) {
			session.nestedProcessEnd(engine);
		}
	}
}
