/*
 * Ends a flow by passing its input on as the result and taking its status from the module manager
 * attached to port 1.
 */
package de.lanritro.integration.engine.module.stop;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleManager;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.util.exceptions.iXconException;

import java.util.Map;

import org.dom4j.Element;

public class Stop extends X4ModuleImpl implements X4Module, X4ModuleStates {

	private static final long	serialVersionUID	= -2868654907219523137L;
	

	public boolean setParameters(final Element params) {
		return true;
	}

	@Override
	public boolean setParameters(final Map params) {
		return super.setParameters(params);
	}
	
	public void executeAction() throws iXconException {
		result = input;
		// Port 1 is looked up with an Integer key and cast to X4ModuleManager, so it must hold
		// one.
		status = ((X4ModuleManager)ports.get(new Integer(1))).getStatus();
	}

	public void cleanUp() {
		
	}

}
