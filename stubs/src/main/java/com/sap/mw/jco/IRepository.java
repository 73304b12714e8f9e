/* Stand-in for SAP JCo 2 (com.sap.mw.jco), which no registry serves: the repository interface the RFC server names; see JCO. */
package com.sap.mw.jco;

public interface IRepository {

	/** @return the template of the function, or null when the system has no such function */
	IFunctionTemplate getFunctionTemplate(String name);

	/** Caches the interface of a function, as an RFC server declares the functions it serves. */
	void addFunctionInterfaceToCache(JCO.MetaData function);

	/** @return the cached interface of the function, or null when none was added */
	JCO.MetaData getFunctionInterface(String name);
}
