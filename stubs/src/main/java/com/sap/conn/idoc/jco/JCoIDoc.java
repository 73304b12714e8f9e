/* Stand-in for the SAP IDoc class library's JCo 3 binding (com.sap.conn.idoc.jco), which no registry serves: repositories, the factory and send, on the JCo 2 stand-in and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.mw.jco.JCO;

public class JCoIDoc {

	private static final IDocFactory factory = new IDocFactory();

	public static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException {
		return new IDocRepository(destination.getDestinationName());
	}

	public static IDocFactory getIDocFactory() {
		return factory;
	}

	/** Sends the IDoc under the TID; version '0' is the default IDoc version. */
	public static void send(IDocDocument idoc, char version, JCoDestination destination, String tid)
			throws IDocConversionException, IDocSyntaxException, JCoException {
		try {
			// The version argument is ignored here, where the real library sends the IDoc in the
			// record layout of that version.
			destination.getClient().send(idoc.getDocument(), tid);
		} catch (JCO.Exception e) {
			throw new JCoException(e.getMessage());
		}
	}
}
