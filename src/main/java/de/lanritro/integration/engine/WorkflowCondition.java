/*
 * Evaluates a workflow guard in one of two forms. A simple form compares one action's status with
 * an integer using an operator. A composite form combines child conditions with AND, OR or NOT.
 * Statuses -999 and 999 make a simple condition throw WrongActionStatusException. A composite
 * counts children that throw and rethrows only when all of them did.
 */
package de.lanritro.integration.engine;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class WorkflowCondition implements Serializable{

  private static final long serialVersionUID = 1603207506773739111L;

  private static Logger logger = Logger.getLogger(WorkflowCondition.class);

  private X4ModuleManager action = null;
  private List operands = null;
  private int condition = 0;
  private String operator = "=";
  private String log_operator = "AND";
  /**
   * The operator stays "=" and the logical operator "AND", so this form tests status equality.
   */
  public WorkflowCondition(X4ModuleManager action, int condition) {
    this.action = action;
    this.condition = condition;
  }
  public WorkflowCondition(X4ModuleManager action, String operator, int condition) {
    this.action = action;
    if (operator != null)this.operator = operator;
    this.condition = condition;
  }
  /**
   * Creates the composite form; with no action set, result() takes the operand branch.
   */
  public WorkflowCondition(String log_operator, List operands) {
    if (log_operator != null)this.log_operator  = log_operator;
    this.operands = operands;
  }
  public boolean result() {
    if (this.action != null &&
        this.operands == null) {
      logger.debug("Checking action "+this.action.getActionID()+" status "+action.getStatus());
      // Statuses -999 and 999 are treated as not evaluable and raise instead of comparing.
      if (this.action.getStatus() == -999 ||
          this.action.getStatus() == 999) {
        throw new WrongActionStatusException("Action "+this.action.getActionID()+" has status "+this.action.getStatus());
      }
      else if (operator.equalsIgnoreCase("=")) {
        if (this.action.getStatus()==this.condition)return true;
        else return false;
      }
      else if (operator.equalsIgnoreCase(">")) {
        if (this.action.getStatus()>this.condition)return true;
        else return false;
      }
      else if (operator.equalsIgnoreCase("<")) {
        if (this.action.getStatus()<this.condition)return true;
        else return false;
      }
      else if (operator.equalsIgnoreCase(">=")) {
        if (this.action.getStatus()>=this.condition)return true;
        else return false;
      }
      else if (operator.equalsIgnoreCase("<=")) {
        if (this.action.getStatus()<=this.condition)return true;
        else return false;
      }
      else if (operator.equalsIgnoreCase("<>") || operator.equalsIgnoreCase("!=")) {
        if (this.action.getStatus()!=this.condition)return true;
        else return false;
      }
      else return false;
    }
    else if (this.action == null &&
             this.operands != null) {
      logger.debug("Checking complex condition with operands number: "+this.operands.size());
      boolean result = false;
      int actionsWithWrongStatus = 0;
      Iterator iter = this.operands.iterator();
      // The first operand seeds the result; if it throws, the result stays false and the error is
      // counted.
      if (iter.hasNext()) {
        try {
          result = ((WorkflowCondition)iter.next()).result();
        }
        catch (WrongActionStatusException e) {
          actionsWithWrongStatus++;
        }
      }
      // For "not" only the first operand is negated and the rest are neither evaluated nor
      // counted; a logical operator other than and, or or not skips the remaining operands.
      if(!this.log_operator.equalsIgnoreCase("not")){
        WorkflowCondition item = null;
        while (iter.hasNext()) {
          item = (WorkflowCondition)iter.next();
          try {
            // Java's && and || short-circuit, so once AND is false or OR is true, later operands
            // are not evaluated and their status errors are not counted.
            if(this.log_operator.equalsIgnoreCase("and")){ result = result && item.result(); }
            else if(this.log_operator.equalsIgnoreCase("or")){ result = result || item.result(); }
          }
          catch (WrongActionStatusException e) {
            actionsWithWrongStatus++;
          }
        }  
      }
      else result = !result;
      logger.debug("Condition evaluated to: "+result+" operands: "+this.operands.size()+" operands with wrong status: "+actionsWithWrongStatus);
      // Throws only when every operand failed, for example 3 failures out of 3 operands; an empty
      // list also throws, since 0 > -1.
      if(actionsWithWrongStatus > this.operands.size()-1){
   	   throw new WrongActionStatusException("There's no action in operands list with set status.");
      }
      return result;
    }
    // Reached when both or neither of action and operands are set.
    return false;
  }
}
