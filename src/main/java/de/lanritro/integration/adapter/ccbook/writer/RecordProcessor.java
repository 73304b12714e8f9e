package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.adapter.util.descriptor.SeparatorParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * The class represents the instantiated record object
 */
public class RecordProcessor implements RecordProcessorHolder, ColumnProcessorHolder, Processor{
    
    private Record rec;    
    private final RecordRegistry registry;

    /**
     * Constructor
     * @param pRec Record
     */
    public RecordProcessor(Record pRec) {
        rec = pRec;
        // The registry is built from this record's description, so it can add blank entries for
        // children that were never supplied.
        registry = new RecordRegistry(pRec);
    }

    public Item getDescription(){
        return rec;
    }

    /**
     *
     * @return String
     */
    public String getRecordName() {
        return rec.getName();
    }

    /**
     * Adds a RecordProcessor into the Registry
     * @param pRecord RecordProcessor
     */
    public void addRecordProcessorHolder(RecordProcessor pRecord) {
        registry.addRecord(pRecord.getRecordName(), pRecord);
    }

    /**
     * Adds a ColumnProcessor into the registry
     * @param pCol ColumnProcessor
     */
    public void addColumnProcessorHolder(ColumnProcessor pCol) {
        registry.addColumn(pCol.getColumnName(), pCol);

    }

    /**
     *
     * @param pOut OutputStream
     * @param pEncoding String
     * @throws IOException
     */
    public void flush(OutputStream pOut, String pEncoding) throws IOException {
        // Output is the prefix, then children in descriptor order, then the suffix, then the
        // separator if one is set. The order of children in the input does not matter.
        pOut.write(rec.getPrefix().getBytes(pEncoding));
        Iterator children = rec.iterator();

        while(children.hasNext()){
            /*
             * it can be a line (column) or  a sub-record
             * To decide which record or column to take, the register is asked
             * if it contains an appropriate column with this name If the answer
             * for a record is yes, the elements are taken from the registry and
             * put into the output stream, the same for columns.
             */
            Object obj = children.next();
            if(obj instanceof Record){
                Record subRecord = (Record)obj;
                if(registry.containsRecord(subRecord.getName())) {

                    OutputHelper.flush(registry.recordInstanceIterator(subRecord.getName()), pOut, pEncoding);
                }else{
                    // A sub-record with no registry entry is replaced by spaces of its declared
                    // length, so later fields keep their positions.
                    OutputHelper.flushEmptyBlock(pOut, subRecord.getLength());
                }
                continue;
            }

            if(obj instanceof Column){
                Column subColumn = (Column)obj;
                if(registry.containsColumn(subColumn.getName())){
                    OutputHelper.flush(registry.columnInstanceIterator(subColumn.getName()), pOut, pEncoding);
                }else{
                    if(!subColumn.isOccursSet()){
                        OutputHelper.flushEmptyBlock(pOut, subColumn.getLength().getTotalLength());
                    }else{
                        // A repeated column is blanked for all its occurrences. A total length of
                        // 5 with 3 occurrences gives 15 spaces.
                        OutputHelper.flushEmptyBlock(pOut, subColumn.getLength().getTotalLength() * subColumn.getOccurs());
                    }
                }
                continue;
            }
        }        
        pOut.write(rec.getSuffix().getBytes(pEncoding));
    
        // The suffix is always written, but the separator only when one is defined.
        if(rec.getRecordSeparator() !=null) {
            String separator = SeparatorParser.parse(rec.getRecordSeparator());
            pOut.write(separator.getBytes(pEncoding));
        }        
    }

}
