/*
 * Log4j appender that works only while the logging thread has a debug context in debug mode. It
 * keeps error-level events from one named thread and turns process start and end messages into a
 * text trace. The two outputs are read separately: getTraceMessages returns and clears the trace,
 * while getMessagesAsString joins the kept errors without clearing them.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class LogListener extends AppenderSkeleton {
  private static String startDebug;
  private static String endDebug;

  static {
    ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    startDebug = bundle.getString("ixengine_debug_of_process_started").replaceAll("\\{0\\}", ".*");
    endDebug = bundle.getString("ixengine_end_debug");
    // Turns the {0} placeholder into a regex wildcard so any started or finished process message
    // matches. Other regex characters in the bundle text are used unescaped.
    endDebug = endDebug.replaceAll("\\{0\\}", ".*");
  }

  private List messages = new Vector();
  private String threadName;
  private StringBuffer traceMessages;

  public LogListener(String threadName) {
    this.threadName = threadName;
    traceMessages = new StringBuffer();
  }

  protected void append(LoggingEvent ev) {
    // DebugCtxUtil is per-thread, so this check uses the context of whichever thread logged.
    // Passing it also ensures that getDebugCtx below is not null.
    if (!DebugCtxUtil.isDebugMode()) {
      return;
    }

    if (ev.getLevel().isGreaterOrEqual(Level.ERROR)) {
      // Errors from other threads are dropped even in debug mode.
      if (threadName.equals(ev.getThreadName())) {
        messages.add(ev);
      }
    } else if (ev.getMessage().toString().matches(startDebug)) {
      X4engine engine = DebugCtxUtil.getDebugCtx().getDebugSession().getCurrentlyExecutedEngine();
      traceMessages.append("Started process " + engine.getProcessFileName());
      traceMessages.append("\n");
    } else if (ev.getMessage().toString().matches(endDebug) && DebugCtxUtil.getDebugCtx().getDebugSession() != null) {
      X4engine engine = DebugCtxUtil.getDebugCtx().getDebugSession().getCurrentlyExecutedEngine();
      traceMessages.append("Process " + engine.getProcessFileName() + " finished.");
      traceMessages.append("\n");
    }
  }

  public String getTraceMessages() {
    String s = traceMessages.toString().trim();
    // Returns null rather than an empty string when nothing was traced. The buffer is replaced
    // either way, so each trace line is returned only once.
    if (s.length() == 0) {
      s = null;
    }

    traceMessages = new StringBuffer();
    return s;
  }

  public String getMessagesAsString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = messages.iterator(); it.hasNext(); ) {
      LoggingEvent ev = (LoggingEvent)it.next();
      sb.append(ev.getMessage());
      sb.append("\n");
    }
    String s = sb.toString().trim();
    if (s.length() > 0) {
      return s;
    }
    return null;
  }

  public List getMessages() {
    return messages;
  }

  public void setMessages(List messages) {
    this.messages = messages;
  }

  public void close() {
  }


  public boolean requiresLayout() {
    return false;
  }
}
