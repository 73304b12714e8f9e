/*
 * X4Module that does nothing. Every setter and lifecycle method is empty, queries return null,
 * false or zero, the id is a fixed 999 and the module name is a fixed string. Usable wherever an
 * X4Module reference is required and no action should execute.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

public class NullX4Module implements X4Module {
  public NullX4Module() {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setParameters(java.util.Map)
   */
  public boolean setParameters(Map params) {
    // Returns false, like _activateModule and _passivateModule, so callers that test these
    // booleans take the false branch.
    return false;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#executeAction()
   */
  public void executeAction() throws Exception {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#cleanUp()
   */
  public void cleanUp() {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getResult()
   */
  public X4Document getResult() {
    // No result document; a caller reading the result of this module must handle null.
    return null;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getActionId()
   */
  public int getActionId() {
    return 999;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getStatus()
   */
  public int getStatus() {
    return 0;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getEngineContext()
   */
  public EngineContext getEngineContext() {
    // Returns null, so code that dereferences the context must not receive this module, such as
    // the logging in DebugCtxUtil's addActionForShiftedExecution.
    return null;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setPorts(java.util.Hashtable)
   */
  public void setPorts(Hashtable cachedPorts) {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#execute()
   */
  public void execute() throws iXconException {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getDynParameters()
   */
  public Hashtable getDynParameters() {
    return null;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setResult(de.lanritro.integration.util.x4documents.X4Document)
   */
  public void setResult(X4Document res) {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setStatus(int)
   */
  public void setStatus(int status) {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#clearStatus()
   */
  public void clearStatus() {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setSkippedStatus()
   */
  public void setSkippedStatus() {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#setTransaction(boolean)
   */
  public void setTransaction(boolean b) {
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#_activateModule()
   */
  public boolean _activateModule() {
    return false;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#_passivateModule()
   */
  public boolean _passivateModule() {
    return false;
  }
  /**
   * @see de.lanritro.integration.engine.X4Module#getModuleName()
   */
  public String getModuleName() {
    return "NullX4Module";
  }

}
