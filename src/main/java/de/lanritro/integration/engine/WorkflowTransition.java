package de.lanritro.integration.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class stores one transition for executor
 */
public class WorkflowTransition implements Serializable {

    private static final long serialVersionUID = -6487241314219978981L;
    private List from = null;
    /**
     * Both lists stay null until the first add. getFromList and getToList can therefore return
     * null, and checkToID, listFrom and listTo need their list populated.
     */
    private List to = null;
    private int id = 0;
    /**
     * -1 in transaction and onRB means none was given, so onRollback returns -1 then.
     */
    private int transaction = -1;
    private int onRB = -1;
    private static final Logger logger = Logger.getLogger(WorkflowTransition.class);
    /**
     * Constructor
     *
     * @param id  unique transition id
     */
    public WorkflowTransition(int id) {
        this.id = id;
    }

    /**
     * Constructor
     *
     * @param  id  unique transition id
     * @param  transaction  transaction id
     */
    public WorkflowTransition(int id, int transaction) {
        this.id = id;
        this.transaction = transaction;
    }

    /**
     * @param  id  unique transition id
     * @param  transaction  transaction id
     * @param  onRB id of action on rollback
     */
    public WorkflowTransition(int id, int transaction, int onRB) {
        this.id = id;
        this.transaction = transaction;
        this.onRB = onRB;
    }

    /**
     * Returns transition id
     *
     * @return    id integer
     */
    public int getId() {
        return id;
    }

    /**
     * Returns transaction id
     *
     * @return    transaction_id integer
     */
    public int getTransaction() {
        return transaction;
    }

    /**
     * Returns action id to invoke on Rollback
     *
     * @return    action_id integer
     */
    public int onRollback() {
        return onRB;
    }

    /**
     * Adds WorkflowTransitionItem object into from item list
     *
     * @param  item adding WorkflowTransitionItem items
     */
    public void addFromItem(WorkflowTransitionItem item) {
        if (this.from == null) {
            this.from = new ArrayList();
            this.from.clear();
        }
        this.from.add(item);
    }
    /**
     * Adds WorkflowTransitionItem object into to item list
     *
     * @param  item adding WorkflowTransitionItem items
     */
    public void addToItem(WorkflowTransitionItem item) {
        if (this.to == null) {
            this.to = new ArrayList();
            this.to.clear();
        }
        this.to.add(item);
    }
    /**
     * Gets from list
     *
     * @return    list
     */
    public List getFromList() {
        return this.from;
    }
    /**
     * Gets to list
     *
     * @return    list
     */
    public List getToList() {
        return this.to;
    }
    /**
     * Checks if aid is present in to list
     *
     * @param aid		action id to check presence in to list
     * @return boolean	true or false
     */
    public boolean checkToID(int aid) {
        Iterator i;
        WorkflowTransitionItem t;
        X4ModuleManager a;

        i = this.to.iterator();
        while (i.hasNext()) {
            t = (WorkflowTransitionItem) i.next();
            a = t.getAction();
            // Items with a null action are skipped, and the first match returns.
            if (a != null && a.getActionID() == aid) {
                return true;
            }
        }
        return false;
    }
    public void listFrom(){
        Iterator i;
        X4ModuleManager a;

        i = this.from.iterator();
        while (i.hasNext()) {
            a = ((WorkflowTransitionItem) i.next()).getAction();
            // A null action marks the starting point; listing stops there.
            if(a==null) {
                logger.debug("Starting point");
                break;
            }
            else {
                logger.debug("iXtransition.from.id="+a.getActionID());
                logger.debug("iXtransition.from.module_name="+a.getModuleName());
            }
        }
    }

    public void listTo(){
        Iterator i;
        WorkflowTransitionItem t;
        X4ModuleManager a;

        // Sorts the to list in place by priority, with unprioritized (-1) items last. Calling this
        // changes the order every later reader of getToList sees.
        Collections.sort(this.to);
        i = this.to.iterator();
        while (i.hasNext()) {
            t = (WorkflowTransitionItem) i.next();
            a = t.getAction();
            if(a==null) {
                // A null action marks the ending point; items after it in sorted order are not
                // listed.
                logger.debug("Ending point");
                break;
            }
            else {
                logger.debug("iXtransition.to.id="+a.getActionID());
                logger.debug("iXtransition.to.module_name="+a.getModuleName());
                logger.debug("iXtransition.to.priority="+t.getPriority());
                if(t.getPorts()!=null) {
                        logger.debug("iXtransition.to.ports.size="+t.getPorts().size());
                    Set keys = t.getPorts().keySet();
                    Iterator ii = keys.iterator();
                    while (ii.hasNext()) {
                        Object key = ii.next();
                        Object port = (t.getPorts()).get(key);
                        if (port instanceof X4ModuleManager) {
                            logger.debug("iXtransition.to.ports.port_id="+key+"\t"+"action="+((X4ModuleManager)port).getActionID());
                        }
                        else {
                            logger.debug("iXtransition.to.ports.port_id="+key+"\t"+"action="+port);
                        }
                    }
                }
            }
        }

    }
}
