/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

public class JCoRepository {

	private final JCO.Repository repository;

	JCoRepository(JCO.Repository repository) {
		this.repository = repository;
	}

	/** @return the template, or null when the system has no such function */
	public JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException {
		final IFunctionTemplate template = repository.getFunctionTemplate(name);
		if (template == null)
			return null;
		return new JCoFunctionTemplate() {
			public JCoFunction getFunction() {
				return new JCoFunction(template.getFunction());
			}
		};
	}
}
