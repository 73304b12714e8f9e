/* Stand-in for the SAP IDoc class library for JCo 3 (com.sap.conn.idoc, sapidoc3.jar), which no registry serves: the members the JCo 3 SAP adapter calls, on the JCo 2 IDoc stand-in com.sap.mw.idoc and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.idoc;

import com.sap.mw.idoc.IDoc;
import com.sap.standin.SAPSystem;

import org.dom4j.Element;

public class IDocFactory {

	/** @return an empty IDoc of the type */
	public IDocDocument createIDocDocument(IDocRepository repository, String type) throws IDocMetaDataUnavailableException {
		// The repository argument is ignored here: the type is looked up in the one in-memory
		// system, where the real factory reads it from that repository's metadata.
		Element def = SAPSystem.get().idocType(type);
		if (def == null)
			throw new IDocMetaDataUnavailableException("IDoc type " + type + " is unknown to the system");
		return new IDocDocument(new IDoc.Document(def));
	}
}
