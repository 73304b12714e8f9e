/*
 * Static helper that reads the "input" entry of a parameter map as a document and treats a
 * document with zero bytes as absent, returning null.
 */
package de.lanritro.integration.adapter.util.admanutils;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

public class DocumentUtil {

	private DocumentUtil() {
	}
	
	public static X4Document getInputDocument(@SuppressWarnings("rawtypes") Map params) {
		X4Document doc = (X4Document) params.get("input");
		if (doc.getAsByteArray().length < 1) {
			return null;
		} else {
			return doc;
		}
	}
}
