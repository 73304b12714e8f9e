/*
 * Holds documents in a Hashtable keyed by boxed aid and records each added aid in a list, serving
 * both the full and the release-only interface. During a simulated debug run, adds and releases do
 * nothing, and lookups return one shared placeholder document for any aid already listed, or null
 * otherwise. Outside debug mode a release drops the aid from both holders; in debug mode documents
 * stay held.
 */
package de.lanritro.integration.engine.documentmanager;

import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class DocumentManagerImpl implements Serializable, DocumentManager,
        DocumentManagerDriver {

    private static final long serialVersionUID = 7121301132076827477L;

    private final static X4Document dummyDocument = X4DocumentFactory
            .createX4Document("<DummyDocument/>", "UTF-8", "text/xml");

    /**
     * Written with the manager, so a passivated engine keeps its documents.
     */
    private Hashtable resultHolder = new Hashtable();

    /**
     * Can hold the same aid more than once, since each add appends while each release removes only
     * its first occurrence.
     */
    private List aids = new ArrayList();

    public void addDocument(int aid, X4Document doc) {
        if (DebugCtxUtil.getDebugCtx() != null
                && DebugCtxUtil.getDebugCtx().isSimulatedRun()) {
            return;
        }
        // A null document is ignored, so its aid is neither stored nor listed.
        if (doc != null) {
            resultHolder.put(new Integer(aid), doc);
            aids.add(new Integer(aid));
        }
    }

    public X4Document getDocument(int aid) {
        if (DebugCtxUtil.getDebugCtx() != null
                && DebugCtxUtil.getDebugCtx().isSimulatedRun()) {
            if (aids.contains(new Integer(aid))) {
                return dummyDocument;
            } else {
                return null;
            }
        }
        return (X4Document) resultHolder.get(new Integer(aid));
    }

    public void releaseDocument(int aid) {
        if (DebugCtxUtil.getDebugCtx() != null
                && DebugCtxUtil.getDebugCtx().isSimulatedRun()) {
            return;
        }
        if (!DebugCtxUtil.isDebugMode()) {
            resultHolder.remove(new Integer(aid));
            aids.remove(new Integer(aid));
        }
    }

    /**
     * Returns the table's live key view, so it reflects later adds and releases.
     */
    public Set holdedDocuments() {
        return resultHolder.keySet();
    }

}
