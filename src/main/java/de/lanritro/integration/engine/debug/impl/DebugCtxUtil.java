/*
 * Keeps one debug context per execution thread in a ThreadLocal and exposes it through static
 * methods. When the current thread has no context, those methods do nothing, or return false, null
 * or an empty iterator. A thread installs its context with init. The context holds process and
 * subprocess listeners, LIFO stacks of subprocess results and statuses, the step-into flag, the
 * current and next action, and the debug session. Actions for shifted execution live in a stack of
 * lists, one list per nesting level: subprocess start pushes a list, subprocess end pops it, and
 * every add, read or clear touches only the top list.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.debug.api.Session;
import de.lanritro.integration.engine.eventlistener.ProcessEventListener;
import de.lanritro.integration.engine.eventlistener.SubProcessEventListener;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * WARNING: before using static methods of this class it must be initialized by calling
 * DebugCtxUtil.init() with DebugCtxAssociatedWithExecThread object wrapped all necessary data
 */
public class DebugCtxUtil {
  private static Logger logger = Logger.getLogger(DebugCtxUtil.class);

  public static class DebugCtxAssociatedWithExecThread implements Serializable {
    private static final long serialVersionUID = -5873022649195035805L;
    private List processListeners = new Vector();
    private List subProcessListeners = new Vector();
    private Stack subprocessStatuses = new Stack();
    private Stack subprocessResults = new Stack();
    private boolean useSetResults = false;
    private boolean stepIntoFlag = false;
    private X4Module executedAction;
    private X4Module nextAction;
    private boolean simulatedRun = false;
    /**
     * Starts true, so a context installed with init reports debug mode until setDebugMode(false);
     * without any context the static isDebugMode reports false.
     */
    private boolean isDebugMode = true;
    private Session debugSession;

    public DebugCtxAssociatedWithExecThread() {
      // The initializer of actionsForShiftedExecutionStack runs before this body even though it is
      // declared further down, so the push succeeds. This bottom list is never popped, because
      // notifySubProcessEndListeners pops only while more than one list remains.
      actionsForShiftedExecutionStack.push(new Vector());
    }

    public void setSession(Session session) {
      debugSession = session;
    }

    public void addResultToDocumentManager(int actionId, X4Document doc) {
      // Needs a session set through setSession or setDebugSession, which write the same field;
      // with none set, this dereferences null.
      debugSession.getCurrentlyExecutedEngine().getDocumentManager().addDocument(actionId, doc);
    }

    public void setStepIntoFlag() {
      this.stepIntoFlag = true;
    }

    public void resetStepIntoFlag() {
      this.stepIntoFlag = false;
    }

    public boolean isStepInto() {
      return stepIntoFlag;
    }

    public void addProcessEventListener(ProcessEventListener listener) {
      processListeners.add(listener);
    }

    public void addSubProcessEventListener(SubProcessEventListener listener) {
      subProcessListeners.add(listener);
    }

    public Iterator getProcessEventListenerIterator() {
      // Unmodifiable view over the live Vector, so callers cannot remove through it. Adding or
      // removing a listener while the iterator is in use makes it fail with
      // ConcurrentModificationException.
      return Collections.unmodifiableList(processListeners).iterator();
    }

    public Iterator getSubProcessEventListenerIterator() {
      return Collections.unmodifiableCollection(subProcessListeners).iterator();
    }

    /**
     * Same effect as addSubProcessEventListener. Duplicates are kept, so a listener added twice is
     * notified twice, and remove drops only one occurrence.
     */
    public void registerSubProcessStartListener(SubProcessEventListener listener) {
      subProcessListeners.add(listener);
    }

    public void registerProcessStartListener(ProcessEventListener listener) {
      processListeners.add(listener);
    }

    public void removeSubProcessEventListener(SubProcessEventListener listener) {
      subProcessListeners.remove(listener);
    }

    public boolean isDebugMode() {
      return isDebugMode;
    }

    private Stack actionsForShiftedExecutionStack = new Stack();

    public void addActionForShiftedExecution(X4Module action) {
      logger.debug("Added action to DebugCtxAssociatedWithExecThread: " + action.getActionId() + " process: " + action.getEngineContext().getWorkflowName());
      List l = (List)actionsForShiftedExecutionStack.peek();
      l.add(action);
      logger.debug("actionsForShiftedExecutionStack assotiated with thread size: " + l.size() + " stack size: " + actionsForShiftedExecutionStack.size());
    }

    /**
     * Inserts at index 0. Example: add A, add B, putToFront C gives [C, A, B]; iteration yields C
     * first, while getActionFromActionsForShiftedExecution returns B.
     */
    public void putToFrontActionForShiftedExecution(X4Module action) {
      logger.debug("Added action to DebugCtxAssociatedWithExecThread: " + action.getActionId() + " process: " + action.getEngineContext().getWorkflowName());
      List l = (List)actionsForShiftedExecutionStack.peek();
      l.add(0, action);
    }

    public Iterator getActionsForShiftedExecution() {
      List l = (List)actionsForShiftedExecutionStack.peek();
      logger.debug("getActionsForShiftedExecution stack size: " + actionsForShiftedExecutionStack.size() + " actions: " + l.size());
      return Collections.unmodifiableCollection(l).iterator();
    }

    public void clearListOfActionsForShiftedExecution() {
      List l = (List)actionsForShiftedExecutionStack.peek();
      l.clear();
    }

    public void removeActionFromActionsForShiftedExecution(X4Module action) {
      List l = (List)actionsForShiftedExecutionStack.peek();
      l.remove(action);
    }

    /**
     * Returns the last element of the top list without removing it. On an empty list
     * Vector.get(-1) throws, so check hasActionsForShiftedExecution first.
     */
    public X4Module getActionFromActionsForShiftedExecution() {
      List actions = (List)actionsForShiftedExecutionStack.peek();
      return (X4Module)actions.get(actions.size() - 1);
    }

    public boolean hasActionsForShiftedExecution() {
      List l = (List)actionsForShiftedExecutionStack.peek();
      return(!l.isEmpty());
    }

    public void pushSubprocessResult(X4Document doc) {
      subprocessResults.push(doc);
    }

    /**
     * Results and statuses are separate LIFO stacks; popping either one when empty throws
     * EmptyStackException, so each pop needs a matching earlier push.
     */
    public X4Document popSubprocessResult() {
      return (X4Document)subprocessResults.pop();
    }

    public void pushSubprocessStatus(int status) {
      subprocessStatuses.push(new Integer(status));
    }

    public int popSubprocessStatus() {
      return(((Integer)subprocessStatuses.pop()).intValue());
    }

    public X4Module getExecutedAction() {
      return executedAction;
    }

    public void setExecutedAction(X4Module executedAction) {
      this.executedAction = executedAction;
    }

    public X4Module getNextAction() {
      return nextAction;
    }

    public void setNextAction(X4Module nextAction) {
      this.nextAction = nextAction;
    }

    public boolean isSimulatedRun() {
      return simulatedRun;
    }

    public void setSimulatedRun(boolean simulatedRun) {
      this.simulatedRun = simulatedRun;
    }

    public boolean isUseSetResults() {
      return useSetResults;
    }

    public void setUseSetResults(boolean useSetResults) {
      this.useSetResults = useSetResults;
    }

    public Session getDebugSession() {
      return debugSession;
    }

    public void setDebugSession(Session debugSession) {
      this.debugSession = debugSession;
    }

    public void setDebugMode(boolean isDebugMode) {
      this.isDebugMode = isDebugMode;
    }
  }

  /**
   * Each thread sees only the context it passed to init; a thread that never called init gets null
   * and falls into the no-op branches below.
   */
  private static ThreadLocal threadCtx = new ThreadLocal();

  private DebugCtxUtil() {
  }

  public static boolean isDebugMode() {
    if (threadCtx.get() == null) {
      return false;
    }
    return ((DebugCtxAssociatedWithExecThread)threadCtx.get()).isDebugMode();
  }

  public static void addActionForShiftedExecution(X4Module action) {
    if (threadCtx.get() == null) {
      return;
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).addActionForShiftedExecution(action);
  }

  /**
   * Drains the top list: copies it into a new Vector, then clears the original. The returned
   * iterator is unaffected by the clear, and a second call returns nothing until new actions are
   * added.
   */
  public static Iterator getActionsForShiftedExecution() {
    if (threadCtx.get() == null) {
      return(new Vector()).iterator();
    }
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getActionsForShiftedExecution();
    Vector v = new Vector();
    while (it.hasNext()) {
      v.add(it.next());
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).clearListOfActionsForShiftedExecution();

    return v.iterator();
  }

  /**
   * Same copy as getActionsForShiftedExecution but leaves the list intact, so repeated calls
   * return the same actions.
   */
  public static Iterator getDirtyActionsForShiftedExecution() {
    if (threadCtx.get() == null) {
      return(new Vector()).iterator();
    }
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getActionsForShiftedExecution();
    Vector v = new Vector();
    while (it.hasNext()) {
      v.add(it.next());
    }
    return v.iterator();
  }

  public static void clearListOfActionsForShiftedExecution() {
    if (threadCtx.get() == null) {
      return;
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).clearListOfActionsForShiftedExecution();
  }

  /**
   * Must run on the thread that will use the context; passing null makes every static method
   * behave as if no context existed.
   */
  public static void init(DebugCtxAssociatedWithExecThread ctx) {
    threadCtx.set(ctx);
  }

  public static void notifyProcessStartListeners(X4engine engine) {
    if (threadCtx.get() == null) {
      return;
    }
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getProcessEventListenerIterator();
    while (it.hasNext()) {
      ((ProcessEventListener)it.next()).processStartEvent(engine);
    }
  }

  public static void notifySubProcessStartListeners(X4engine engine) {
    if (threadCtx.get() == null) {
      return;
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).actionsForShiftedExecutionStack.push(new Vector());
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getSubProcessEventListenerIterator();
    while (it.hasNext()) {
      ((SubProcessEventListener)it.next()).subProcessStartEvent(engine);
    }
  }

  public static void notifyProcessEndListeners(X4engine engine) {
    if (threadCtx.get() == null) {
      return;
    }
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getProcessEventListenerIterator();
    while (it.hasNext()) {
      ((ProcessEventListener)it.next()).processEndEvent();
    }
  }

  public static void notifySubProcessEndListeners(X4engine engine) {
    if (threadCtx.get() == null) {
      return;
    }
    // Pops only above the bottom level: depth is 1 at construction, 2 after one subprocess start
    // and back to 1 after its end, while an extra end at depth 1 keeps the bottom list. The pop
    // happens before the end listeners run, so they already see the parent's list.
    if (((DebugCtxAssociatedWithExecThread)threadCtx.get()).actionsForShiftedExecutionStack.size() > 1) {
      ((DebugCtxAssociatedWithExecThread)threadCtx.get()).actionsForShiftedExecutionStack.pop();
      logger.debug("Removing actionsForShiftedExecutionStack");
    }
    Iterator it = ((DebugCtxAssociatedWithExecThread)threadCtx.get()).getSubProcessEventListenerIterator();
    while (it.hasNext()) {
      ((SubProcessEventListener)it.next()).subProcessEndEvent(engine);
    }
  }

  public static DebugCtxAssociatedWithExecThread getDebugCtx() {
    if (threadCtx.get() == null) {
      return null;
    }
    return (DebugCtxAssociatedWithExecThread)threadCtx.get();
  }

  public static void invalidate() {
    // Replaces the ThreadLocal itself, so the contexts installed by every thread become
    // unreachable from here and each thread needs init again.
    threadCtx = new ThreadLocal();
  }

  public static void setStepIntoFlag() {
    if (threadCtx.get() == null) {
      return;
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).setStepIntoFlag();
  }

  public static void resetStepIntoFlag() {
    if (threadCtx.get() == null) {
      return;
    }
    ((DebugCtxAssociatedWithExecThread)threadCtx.get()).resetStepIntoFlag();
  }

  public static boolean isGoingToStepInto() {
    if(threadCtx.get() != null) {
      return ((DebugCtxAssociatedWithExecThread)threadCtx.get()).isStepInto();
    }
    return false;
  }

  public static void addResultToDocumentManager(int actionId, X4Document doc) {
    if(threadCtx.get() != null) {
      ((DebugCtxAssociatedWithExecThread)threadCtx.get()).addResultToDocumentManager(actionId, doc);
    }
  }
}
