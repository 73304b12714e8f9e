/*
 * Reads management data for user workflows from a flat Hashtable of cells supplied by a RowProxy.
 * A workflow name is first mapped per user to a numeric id through WorkflowId. The user ID and
 * that id are then joined as "userID.id", and a column number is appended to address one cell, for
 * example "u1.3.5". Most getters come in pairs: a name-based form builds the index, and an index
 * form tests the row's ".0" cell before reading its column. A separate PID table is exposed
 * alongside the rows.
 */
package de.lanritro.integration.server.management;

import de.lanritro.integration.server.management.constants.IFTableConstants;
import de.lanritro.integration.server.management.iftable.PID;
import de.lanritro.integration.server.management.iftable.RowProxy;
import de.lanritro.integration.server.management.iftable.WorkflowId;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class represent the whole IFtable and has methods for the datas in there.
 */
public class IFTableProxy implements Serializable, IFTableConstants
{
    private static final long serialVersionUID = 3530683893259374663L;

    /**
     * Maps a user's workflow name to the numeric id used inside row indexes.
     */
    private WorkflowId wrfId;
    private PID pidTable;
    /**
     * Source of the flat cell table; every reader calls get() again, so each lookup sees the
     * table's current content.
     */
    private RowProxy rowTable;

    /**
     * Constructor
     *
     * @param wrfId WorkflowId the translation row workflowId -> workflow.id
     * @param rowTable {@link RowProxy} the main row of the IFtable
     * @param pidTable PID the table that represents the process in the processtable of the engine
     */
    public IFTableProxy(WorkflowId wrfId, RowProxy rowTable, PID pidTable)
    {
        this.wrfId = wrfId;
        this.rowTable = rowTable;
        this.pidTable = pidTable;
    }

    public WorkflowId getWrfId()
    {
        return this.wrfId;
    }

    public Hashtable getRow(String userID, String wrf)
    {
        // Passes the resolved id to RowProxy instead of building a string index here.
        return this.rowTable.getRow(userID,this.wrfId.get(userID,wrf));
    }
   
    public String getState(String userID, String wrf)
    {
        // For example user "u1" whose workflow maps to 3 reads the state from cell "u1.3.1".
        return getState(userID + "." + this.wrfId.get(userID,wrf));
    }

    /**
     * Column layout used by this class: 0 presence, 1 state, 2 error number, 3 error text, 4 error
     * date, 5 last run, 6 next run, 7 count, 8 process name, 9 user name. A missing row yields
     * text instead of null; for example index "u1.3" without cell "u1.3.0" returns "No such row
     * u1.3".
     */
    public String getState(String index)
    {
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".1");
        else
            return "No such row " + index;
    }
    public int getCount(String userID, String wrf)
    {
        return getCount(userID + "." + this.wrfId.get(userID,wrf));
    }

    public int getCount(String index)
    {
        // Column 7 is parsed from its string form, so a non-numeric value throws
        // NumberFormatException, and a missing row returns -1.
        if(this.rowTable.get().containsKey(index+".0"))
            return new Integer(this.rowTable.get().get(index+".7").toString()).intValue();
        else
            return -1;
    }

    public int getErrNr(String userID, String wrf)
    {
        return getErrNr(userID + "." + this.wrfId.get(userID,wrf));
    }

    public int getErrNr(String index)
    {
        // Column 2 is parsed the same way, and -1 is returned when the presence cell is absent.
        if(this.rowTable.get().containsKey(index+".0"))
            return new Integer(this.rowTable.get().get(index+".2").toString()).intValue();
        else
            return -1;
    }

    public String getErrText(String userID, String wrf)
    {
        return getErrText(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getErrText(String index)
    {
        // Column 3, with the same presence test and the same "No such row" text for a missing row.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".3");
        else
            return "No such row " + index;
    }

    public String getErrDate(String userID, String wrf)
    {
        return getErrDate(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getErrDate(String index)
    {
        // Column 4, read only if the row's ".0" cell exists.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".4");
        else
            return "No such row " + index;
    }

    public String getLastRun(String userID, String wrf)
    {
        return getLastRun(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getLastRun(String index)
    {
        // Column 5, read only if the row's ".0" cell exists.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".5");
        else
            return "No such row " + index;
    }

    public String getNextRun(String userID, String wrf)
    {
        return getNextRun(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getNextRun(String index)
    {
        // Column 6, read only if the row's ".0" cell exists.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".6");
        else
            return "No such row " + index;
    }

    public String getProcessName(String userID, String wrf)
    {
        return getProcessName(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getProcessName(String index)
    {
        // Column 8, read only if the row's ".0" cell exists.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".8");
        else
            return "No such row " + index;
    }

    public String getUserName(String userID, String wrf)
    {
        return getUserName(userID + "." + this.wrfId.get(userID,wrf));
    }

    public String getUserName(String index)
    {
        // Column 9, read only if the row's ".0" cell exists.
        if(this.rowTable.get().containsKey(index+".0"))
            return (String)this.rowTable.get().get(index+".9");
        else
            return "No such row " + index;
    }

    public Hashtable getWholeTable()
    {
        // No copy is made here, so changes made by a caller act on the table that the getters
        // read.
        return this.rowTable.get();
    }

    public Hashtable getPIDtable()
    {
        return this.pidTable.get();
    }

    public Hashtable getPID(String index)
    {
        // The index format for this lookup is defined by PID, not by the row scheme above.
        return this.pidTable.getPID(index);
    }

    private boolean exist(String userID, int workflowID)
    {
        // Built the same way as the getters' indexes, then given the same ".0" presence test.
        String index = userID + "." + workflowID;

        if(this.rowTable.get().containsKey(index+".0"))
            return true;
        else
            return false;
    }

    public boolean exist(String userID, String wrf)
    {
        // Resolves the workflow name to its id, then delegates the presence check to the private
        // overload.
        return exist(userID,wrfId.get(userID,wrf));
    }
}
