/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoFunction {

	private final JCO.Function function;

	JCoFunction(JCO.Function function) {
		this.function = function;
	}

	public String getName() {
		return function.getName();
	}

	public JCoParameterList getImportParameterList() {
		return function.getImportParameterList() == null ? null : new JCoParameterList(function.getImportParameterList());
	}

	public JCoParameterList getExportParameterList() {
		return function.getExportParameterList() == null ? null : new JCoParameterList(function.getExportParameterList());
	}

	public JCoParameterList getTableParameterList() {
		return function.getTableParameterList() == null ? null : new JCoParameterList(function.getTableParameterList());
	}

	public void execute(JCoDestination destination) throws JCoException {
		try {
			destination.client.execute(function);
		} catch (JCO.Exception e) {
			throw new JCoException(e.getMessage());
		}
	}
}
