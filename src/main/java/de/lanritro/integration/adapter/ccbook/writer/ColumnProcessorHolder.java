package de.lanritro.integration.adapter.ccbook.writer;

/**
 * Implemented by containers that collect finished column processors from the SAX handler.
 */
public interface ColumnProcessorHolder {
    /**
     * Function contains a parsed column value.
     * @param pCol ColumnProcessor
     */
    public void addColumnProcessorHolder(ColumnProcessor pCol);
}
