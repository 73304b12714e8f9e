package de.lanritro.integration.util.ws.helper;

/**
 * What a WorkflowExecuteCommand runs: the JNDI name of the server, the user and the process.
 */
public class WorkflowExecuteConfig {

	private final String xservName;

	private final String userId;

	private final String workflowName;

	public WorkflowExecuteConfig(String xservName, String userId, String workflowName) {
		this.xservName = xservName;
		this.userId = userId;
		this.workflowName = workflowName;
	}

	public String getXservName() {
		return xservName;
	}

	public String getUserId() {
		return userId;
	}

	public String getWorkflowName() {
		return workflowName;
	}
}
