/*
 * Stores debug documents in a Hashtable under references built from the current time in
 * milliseconds, and looks them up again by reference.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.debug.api.DocRef;
import de.lanritro.integration.engine.debug.api.Document;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Saves documents in hastable
 *
 */
public class DocumentCache implements Serializable {

  private static final long serialVersionUID = 1689609769566946198L;
  private Map documentStore = new Hashtable();

  public DocumentCache() {
  }

  public DocRef addDocument(Document doc) {
    // A null document is not stored, since Hashtable rejects null values; the caller gets a null
    // reference instead.
    if (doc == null) {
      return null;
    }

    DocRef ref = new DocRef(String.valueOf(System.currentTimeMillis()));
    documentStore.put(ref, doc);
    return ref;
  }

  public Document getDocument(DocRef docRef) {
    return(Document) documentStore.get(docRef);
  }

  public Map getDocumentStore() {
    return documentStore;
  }

  public void setDocumentStore(Map documentStore) {
    this.documentStore = documentStore;
  }
}
