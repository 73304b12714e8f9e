/*
 * Passes its input through unchanged as the result with status 1.
 */
package de.lanritro.integration.engine.module;

import de.lanritro.integration.engine.X4ModuleImpl;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DummyModule extends X4ModuleImpl	{

	private static final long	serialVersionUID	= -6152169474970450207L;
	private static Logger logger = Logger.getLogger(DummyModule.class);


	
	public void executeAction() throws Exception {
		result = input;
		status = 1;

		logger.debug("Executed dummy action");
		if (inputDynParams != null) {
			// A new table is built on each run, so no earlier dynamic values are carried over,
			// only the incoming pairs.
			dynParams = new Hashtable();
			dynParams.putAll(inputDynParams);
			logger.debug("Dunamic parameters: " + inputDynParams);
		}
	}
	
	public void cleanUp() {
		

	}
	
}
