/*
 * Exposes only document release by aid, without adding or lookup.
 */
package de.lanritro.integration.engine.documentmanager;

public interface DocumentManagerDriver {

    public void releaseDocument(int aid);
    
}
