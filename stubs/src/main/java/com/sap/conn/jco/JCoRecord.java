/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

/** The fields of a parameter list, structure or table (the columns). */
public class JCoRecord {

	final JCO.Record record;

	JCoRecord(JCO.Record record) {
		this.record = record;
	}

	public JCoFieldIterator getFieldIterator() {
		return new JCoFieldIterator(record.fields());
	}

	public String getString(String name) {
		try {
			return record.getString(name);
		} catch (JCO.Exception e) {
			throw new JCoRuntimeException(e.getMessage());
		}
	}

	public String toXML() {
		return record.toXML();
	}
}
