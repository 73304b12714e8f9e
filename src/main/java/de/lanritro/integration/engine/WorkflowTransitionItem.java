package de.lanritro.integration.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class stores one transition item for executor
 */
public class WorkflowTransitionItem implements Comparable, Serializable {

  private static final long serialVersionUID = 24803864759531688L;

  private static Logger logger = Logger.getLogger(WorkflowTransitionItem.class);

  private X4ModuleManager action = null;
  /**
   * -1 means no priority. compareTo orders such items after all prioritized ones.
   */
  private int priority = - 1;
  private List conditions = null;
  private Hashtable ports = null;
  /**
   * Constructor
   *
   * @param  action  action of this item
   */
  public WorkflowTransitionItem(X4ModuleManager action) {
    this.action = action;
  }

  /**
   * Returns action
   *
   * @return    action
   */
  public X4ModuleManager getAction() {
    return this.action;
  }
  /**
   * Returns priority
   *
   * @return    priority
   */

  public int getPriority() {
    return this.priority;
  }
  /**
   * Sets priority
   *
   */

  public void setPriority(int p) {
    this.priority = p;
  }
  /**
   * Enables condition verification and returns result
   *
   * @return    boolean
   */

  public boolean getConditionsResult() {
    // All conditions are ANDed, and no conditions means true. Each condition is still evaluated
    // after result turns false, and a condition that throws counts as false.
    boolean result = true;
    if (conditions != null) {
      int actionsWithWrongStatus = 0;
      Iterator i = this.conditions.iterator();
      while (i.hasNext()) {
        boolean b = false;
        try {
          b = ( (WorkflowCondition) i.next()).result();
        }
        catch (Exception e) {actionsWithWrongStatus++;}
        b = result && b;
        result = b;
      }
      logger.debug("Action ID "+this.action.getActionID()+" Condition evaluated to: " + result + " conditions: " + conditions.size()+" actions with wrong status: "+actionsWithWrongStatus);
    }
    return result;
  }
  /**
   * Adds new condition
   *
   * @param condition	new condition
   */
  public void addCondition(WorkflowCondition condition) {
    if (conditions == null) {
      conditions = new ArrayList();
      conditions.clear();
    }
    conditions.add(condition);
  }
  /**
   * Sets input port
   *
   * @param id	port number
   * @param from	action connected with port
   */
  public void setPort(int id, X4ModuleManager from) {
    if(ports == null) {
      ports = new Hashtable();
      ports.clear();
    }
    // Ids of 0 or below are ignored here. Port 0 is filled only by setActionPort.
    if(id > 0) {
      ports.put(new Integer(id), from);
    }
  }
  /**
   * Checks that no input port is connected with an action with dead status (-999)
   *
   */
  public boolean allInputsExecuted() {
    // Requires setPort or setActionPort to have run first. Key 0 is skipped because it holds the
    // action string, so an item with only port 0 returns true.
    Iterator i = ports.keySet().iterator();
    while (i.hasNext()) {
      Object key = i.next();
      if(((Integer)key).intValue() != 0) { 
    	  if (((X4ModuleManager)ports.get(key)).getStatus() == -999) { return false; }
      }
    }
    return true;
  }

  /**
   * Sets the action port information
   *
   * @param action	value of property
   */
  public void setActionPort(String action) {
	  if(ports == null) {
		  ports = new Hashtable();
		  ports.clear();
	  }
	  ports.put(new Integer(0), action);
  }

  /**
   * Returns port connections
   *
   */
  public Hashtable getPorts(){
    return ports;
  }

  /**
   * Equal priorities compare as 0, two set priorities sort ascending, and a set priority comes
   * before -1. Priorities 3, -1, 1 sort to 1, 3, -1.
   */
  public int compareTo(Object o){
    WorkflowTransitionItem ti = (WorkflowTransitionItem)o;
    if(this.priority == ti.getPriority()) return 0;
    if(this.priority > -1){
      if(ti.getPriority() > -1) {
        if(this.priority < ti.getPriority()) return -1;
        if(this.priority > ti.getPriority()) return 1;
        return 0;
      }
      else return -1;
    }
    else return 1;
  }
}
