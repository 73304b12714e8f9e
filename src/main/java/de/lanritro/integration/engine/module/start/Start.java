/*
 * Marks the entry point of a flow and does nothing when run: XML parameters are always accepted,
 * and map parameters are handed to the base class unchanged.
 */
package de.lanritro.integration.engine.module.start;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.util.exceptions.iXconException;

import java.util.Map;

import org.dom4j.Element;

public class Start extends X4ModuleImpl implements X4Module, X4ModuleStates {

	private static final long serialVersionUID = 8603218695309341389L;

	public Start( ) {
		
	}
	
	public boolean setParameters(final Element params) {
		return true;
	}

	@Override
	public boolean setParameters(final Map params) {
		return super.setParameters(params);
	}

	/**
	 * No result or status is set here.
	 */
	public void executeAction() throws iXconException {
	}

	
	public void cleanUp() {

	}

	

}
