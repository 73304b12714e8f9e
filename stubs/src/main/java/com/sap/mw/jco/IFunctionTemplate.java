/* Stand-in for SAP JCo 2 (com.sap.mw.jco), which no registry serves: the function template the adapters call; see JCO. */
package com.sap.mw.jco;

public interface IFunctionTemplate {

	/** @return a new function with empty parameter lists */
	JCO.Function getFunction();
}
