/*
 * Stores, looks up and releases engine documents keyed by an integer aid.
 */
package de.lanritro.integration.engine.documentmanager;

import de.lanritro.integration.util.x4documents.X4Document;

public interface DocumentManager {

    public void addDocument(int aid, X4Document doc);

    public X4Document getDocument(int aid);

    public void releaseDocument(int aid);

}
