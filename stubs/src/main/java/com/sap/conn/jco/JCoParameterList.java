/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoParameterList extends JCoRecord {

	JCoParameterList(JCO.ParameterList list) {
		super(list);
	}

	public void setValue(String name, String value) {
		try {
			record.setValue(value, name);
		} catch (JCO.Exception e) {
			throw new JCoRuntimeException(e.getMessage());
		}
	}

	public JCoTable getTable(String name) {
		try {
			return new JCoTable(record.getTable(name));
		} catch (JCO.Exception e) {
			throw new JCoRuntimeException(e.getMessage());
		}
	}
}
