/* Stand-in for the SAP IDoc class library for JCo 3 (com.sap.conn.idoc, sapidoc3.jar), which no registry serves: the members the JCo 3 SAP adapter calls, on the JCo 2 IDoc stand-in com.sap.mw.idoc and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.idoc;

public class IDocFieldNotFoundException extends IDocException {

	public IDocFieldNotFoundException(String message) {
		super(message);
	}
}
