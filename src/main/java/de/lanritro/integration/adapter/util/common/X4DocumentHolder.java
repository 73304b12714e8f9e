/*
 * Mutable out-parameter for an X4Document; the document is null until setDocument is called.
 */
package de.lanritro.integration.adapter.util.common;

import de.lanritro.integration.util.x4documents.X4Document;

/**
 * holds the document a call hands back besides its return value
 */
public class X4DocumentHolder {

	private X4Document document;

	public X4Document getDocument() {
		return document;
	}

	public void setDocument(X4Document document) {
		this.document = document;
	}
}
