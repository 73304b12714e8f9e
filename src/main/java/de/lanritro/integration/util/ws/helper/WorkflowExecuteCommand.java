/*
 * Runs a named workflow by looking up the remote service under the configured JNDI name and
 * calling executeWorkflow with the configured user and the given input. A null result gives null,
 * and returnType chooses bytes, nothing, or text for the result document.
 */
package de.lanritro.integration.util.ws.helper;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;

import javax.naming.Context;
import javax.naming.InitialContext;

public class WorkflowExecuteCommand {
	private WorkflowExecuteConfig config;

	protected WorkflowExecuteCommand() {
	}

	public WorkflowExecuteCommand(WorkflowExecuteConfig config) {
		this.config = config;
	}

	public Object execute(Object input, String returnType) {
		try {
			Context ctx = new InitialContext();
			i_iXjava xserv= (i_iXjava) ctx.lookup(config.getXservName());
			Result res = xserv.executeWorkflow(config.getUserId(), config.getWorkflowName(), null,input );
			if( res == null )
				return null;
			// A negative status throws, but the catch below logs it and rethrows it wrapped in a
			// new RuntimeException.
			if( res.getNumStatus() < 0 )
				throw new RuntimeException("Error executing prcess: " + config.getWorkflowName());
			
			// Matched case-insensitively; any other return type yields the string form.
			if( returnType.equalsIgnoreCase("byte[]") )	
				return res.getResultAsX4Document().getAsByteArray();
			if( returnType.equalsIgnoreCase("void") )	
				return null;
			return res.getResultAsX4Document().getAsString();
		} catch (Exception e) {
			LogHelper.generalError(e);
			throw new RuntimeException(e.getClass() + "[" + e.getMessage() + "]");
		}
	}

}
