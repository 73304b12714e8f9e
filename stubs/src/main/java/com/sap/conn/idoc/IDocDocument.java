/* Stand-in for the SAP IDoc class library for JCo 3 (com.sap.conn.idoc, sapidoc3.jar), which no registry serves: the members the JCo 3 SAP adapter calls, on the JCo 2 IDoc stand-in com.sap.mw.idoc and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.idoc;

import com.sap.mw.idoc.IDoc;

public class IDocDocument {

	private final IDoc.Document idoc;

	IDocDocument(IDoc.Document idoc) {
		this.idoc = idoc;
	}

	/** The JCo 2 form of this IDoc (stand-in: for the IDoc binding). */
	public IDoc.Document getDocument() {
		return idoc;
	}

	public String getIDocType() {
		return idoc.getIDocType();
	}

	public IDocSegment getRootSegment() {
		return new IDocSegment(idoc.getRootSegment());
	}

	public void setMessageType(String v) { idoc.setMessageType(v); }
	public void setRecipientPartnerType(String v) { idoc.setRecipientPartnerType(v); }
	public void setRecipientPartnerNumber(String v) { idoc.setRecipientPartnerNumber(v); }
	public void setSenderPort(String v) { idoc.setSenderPort(v); }
	public void setSenderPartnerType(String v) { idoc.setSenderPartnerType(v); }
	public void setSenderPartnerNumber(String v) { idoc.setSenderPartnerNumber(v); }

	public void checkSyntax() throws IDocSyntaxException {
		try {
			idoc.checkSyntax();
		} catch (IDoc.Exception e) {
			throw new IDocSyntaxException(e.getMessage());
		}
	}

	public String toString() {
		return idoc.toXML();
	}
}
