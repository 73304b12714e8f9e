/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoDestination {

	private final String name;

	final JCO.Client client;

	/** depth of JCoContext.begin */
	int stateful;

	JCoDestination(String name, JCO.Client client) {
		this.name = name;
		this.client = client;
	}

	public String getDestinationName() {
		return name;
	}

	/** The client of this destination (stand-in: for the IDoc binding). */
	public JCO.Client getClient() {
		return client;
	}

	public JCoRepository getRepository() throws JCoException {
		return new JCoRepository(new JCO.Repository(name, client));
	}

	public String createTID() throws JCoException {
		return client.createTID();
	}

	public void confirmTID(String tid) throws JCoException {
		try {
			client.confirmTID(tid);
		} catch (JCO.Exception e) {
			throw new JCoException(e.getMessage());
		}
	}
}
