/*
 * Creates debug sessions from a process definition, either given directly or assembled from user
 * id, path, file name and workflow id strings; each call returns a new Session.
 */
package de.lanritro.integration.engine.debug.impl;

import de.lanritro.integration.engine.debug.api.ProcessDefinition;

public class SessionBuilder implements de.lanritro.integration.engine.debug.api.SessionBuilder {
	
	public de.lanritro.integration.engine.debug.api.Session buildSession(ProcessDefinition processDefinition) {
		return new Session(processDefinition);
	}
	
	public de.lanritro.integration.engine.debug.api.Session buildSession(String userId, String path, String fileName, String wrkId) {
		return buildSession(createProcessDefinition(userId, path, fileName, wrkId));
	}
	
	public static ProcessDefinition createProcessDefinition(String userId, String path, String fileName, String wrkId) {
		return new ProcessDefinition(userId, path, fileName, wrkId);
	}
}
