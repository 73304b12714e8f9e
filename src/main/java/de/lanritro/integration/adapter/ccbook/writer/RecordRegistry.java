package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stores processors per name for one container, in insertion order. Hashtable rejects null keys,
 * so a null name throws NullPointerException.
 */
public class RecordRegistry {

    private Item _descriptor;
    private Map records = new Hashtable();
    private Map columns = new Hashtable();
    /**
     * Starts as true so that the first lookup fills in blanks. Any add sets it again.
     */
    private boolean _dirthy = true;

    /**
     * Constructor
     * @param pDescr Item
     */
    public RecordRegistry(Item pDescr) {
        _descriptor = pDescr;
    }

    /**
     * Adds a RecordProcessor into the registry
     * @param pRecName String
     * @param pProc RecordProcessor
     */
    public void addRecord(String pRecName, RecordProcessor pProc) {
        List list;
        // Marking the registry changed makes the next lookup run completion again.
        _dirthy = true;
        if (records.containsKey(pRecName)) {
            list = (List) records.get(pRecName);
            list.add(pProc);
        } else {
            list = new Vector();
            list.add(pProc);
            records.put(pRecName, list);
        }
    }

    /**
     * Adds a column description into the registry
     * @param pColName String
     * @param pCProc ColumnProcessor
     */
    public void addColumn(String pColName, ColumnProcessor pCProc) {
        List list;
        _dirthy = true;
        if (columns.containsKey(pColName)) {
            list = (List) columns.get(pColName);
            list.add(pCProc);
        } else {
            list = new Vector();
            list.add(pCProc);
            columns.put(pColName, list);
        }
    }

    /**
     * Gets the iterator over the registry content by containers' name
     * @param pRecordName String
     * @return Iterator
     */
    public Iterator recordInstanceIterator(String pRecordName) {
        completeRegistry();
        List list = (List) records.get(pRecordName);
        if(list==null){
            // An unknown name gives an empty iterator, never null.
            return new Vector().iterator();
        }else{
            return list.iterator();
        }
    }

    /**
     * Gets the iterator over the registry content by column name
     * @param pColName String
     * @return Iterator
     */
    public Iterator columnInstanceIterator(String pColName) {
        completeRegistry();
        List list = (List) columns.get(pColName);
        if(list==null){
            return new Vector().iterator();
        }else{
            return list.iterator();
        }
    }

    /**
     * returns true if registry contains given record
     * @param pRecName String
     * @return boolean
     */
    public boolean containsRecord(String pRecName) {
         completeRegistry();
        return records.containsKey(pRecName);
    }

    /**
     * Returns true if the column is in the passed collection
     * @param pColName String
     * @return boolean
     */
    public boolean containsColumn(String pColName) {
        completeRegistry();
        return columns.containsKey(pColName);
    }


    /**
     * The transient registry contains only entries what are respectively used. The unused
     * record descriptions are never registered. For the iteration over the registry is
     * important, that it contains all records and columns of the descriptor. Therefore
     * this method completes the registry information. Method sets default values for such records.
     */
    private void completeRegistry() {
        if (!_dirthy) {
            return;
        }
        // Walks the children of this container's description, so only direct children are filled
        // in.
        Iterator it = _descriptor.iterator();

        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Column) {
                Column col = (Column) obj;
                int empty_col_count = 0; // empty entries quantity
                List columnList = null;

                if(columns.containsKey(col.getName())){
                    // a list was already set, now number of uncatched entries is needed
                    columnList  = (List)columns.get(col.getName());
                    // A repeated column gets blanks up to its occurs count: 3 occurs with 1 value
                    // adds 2 blanks. With more values than occurs the count is negative and
                    // nothing is added. Blanks go after real values, and values added later go
                    // after the blanks.
                    empty_col_count = col.isOccursSet() ? col.getOccurs() - columnList.size() : 0;
                }else{
                    // column never used - list has to be created
                    columnList = new Vector();
                    // A column that was never supplied gets blank processors, one per occurrence
                    // or a single one, so its positions are still written.
                    columns.put(col.getName(),columnList);
                    // a column always dry at the beginnig is
                    // added only once
                    empty_col_count = col.isOccursSet() ? col.getOccurs() : 1;
                }

                for (int i = 0; i < empty_col_count; i++) {
                    columnList.add(new ColumnProcessor(col));
                }

            } else if (obj instanceof Record) {
                Record rec = (Record) obj;
                int empty_rec_count = 0; // empty entries quantity
                List recList = null;

                // is there is already a list for such record ?
                if (records.containsKey(rec.getName())){
                    //yes, then add rest of records
                    recList = (List) records.get(rec.getName());
                    // remaining entries up to the occurs count
                    empty_rec_count = rec.isOccursSet() ? rec.getOccurs() - recList.size() : 0;
                }else if(!rec.isRecordOnFirstLevel()){
                    // must add registration for new record
                    recList = new Vector();
                    // Only records that are not on the first level are registered here.
                    // First-level records without entries stay unregistered, so containsRecord
                    // stays false for them.
                    records.put(rec.getName(),recList);
                    // information for a record always dry at the beginnig is
                    // added only once
                    empty_rec_count = rec.isOccursSet() ? rec.getOccurs() : 1;
                }

                // recList is null only when the count is 0, so this loop never touches a null
                // list.
                for (int i = 0; i < empty_rec_count; i++) {
                    recList.add(new RecordProcessor(rec));
                }

            }
        }
        // Further lookups reuse the completed lists until the next add.
        _dirthy = false;
    }

}
