package de.lanritro.integration.adapter.ccbook.writer;

/**
 * Contains parsed sub-record object
 */
public interface RecordProcessorHolder {
        
    /**
     *
     * @param pRecProc RecordProcessor
     */
    public void addRecordProcessorHolder(RecordProcessor pRecProc);
}
