/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

public interface JCoFunctionTemplate {

	JCoFunction getFunction();
}
