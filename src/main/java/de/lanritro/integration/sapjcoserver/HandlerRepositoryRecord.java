/*
 * Holds one handler registry entry: the handler class name, whether a call waits for a result, the
 * entry's own settings, and the handler instance, which stays null until RequestHandlerRepository
 * builds and stores it on first lookup.
 */
package de.lanritro.integration.sapjcoserver;

import java.util.Map;

public class HandlerRepositoryRecord {

	private String className = null;
	private boolean wait_for_result = false;
	private IRequestHandler handler = null;
	private Map settings = null;
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public IRequestHandler getHandler() {
		return handler;
	}
	public void setHandler(IRequestHandler handler) {
		this.handler = handler;
	}
	public boolean isWait_for_result() {
		return wait_for_result;
	}
	public void setWait_for_result(boolean wait_for_result) {
		this.wait_for_result = wait_for_result;
	}
	public Map getSettings() {
		return settings;
	}
	public void setSettings(Map settings) {
		this.settings = settings;
	}
	
	
	
}
