/*
 * Acts as the root holder for top-level records built while the input is parsed, and writes them
 * in the order the descriptor lists them. Instances are grouped by name in a RecordRegistry, and
 * flush must run only after every record has been added.
 */
package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public class DescriptorProcessor implements RecordProcessorHolder {

    private Descriptor descr;
    private RecordRegistry registry;


    /**
     * Constructor
     * @param pDescr Descriptor
     */
    public DescriptorProcessor(Descriptor pDescr) {
        descr = pDescr;
        registry = new RecordRegistry(pDescr);
    }

    /**
     * Adds a record processor into the registry
     * @param pRecProc RecordProcessor
     */
    public void addRecordProcessorHolder(RecordProcessor pRecProc) {
        // Repeated records with the same name are kept in arrival order and written in that order.
        registry.addRecord(pRecProc.getRecordName(), pRecProc);
    }

    public void flush(OutputStream pOut, String pEncoding) throws IOException {
        Iterator it = descr.iterator();

        while (it.hasNext()) {

            Record subRecord = (Record)it.next();
            // The registry does not add defaults for first-level records, so a top-level record
            // absent from the input is skipped here.
            if(registry.containsRecord(subRecord.getName())) {
                OutputHelper.flush(registry.recordInstanceIterator(subRecord.getName()), pOut, pEncoding);
            }else{
                if(subRecord.isMandatory()){
                    // Raised only for a mandatory record with no instance; output written for
                    // earlier records stays in the stream.
                    throw new IOException("Mandatory record '" + subRecord + "' was not found.");
                }
            }
        }
    }

}
