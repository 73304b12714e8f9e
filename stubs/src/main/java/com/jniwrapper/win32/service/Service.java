/* Stand-in for TeamDev JNIWrapper for Windows (com.jniwrapper.win32, commercial and Windows-only, not served by any registry): the members the Windows service and event log adapters call. */
package com.jniwrapper.win32.service;

/**
 * A service of the service manager, from its line "name;display name;state;startup type;log on as".
 */
public class Service {

	/** The state of a service: STOPPED, RUNNING, PAUSED, ... */
	public static class CurrentState {
		private final String name;

		CurrentState(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	private final String[] fields;

	Service(String[] fields) {
		this.fields = fields;
	}

	public String getName() {
		return fields[0];
	}

	public String getDisplayName() {
		return fields[1];
	}

	public CurrentState getCurrentState() {
		return new CurrentState(fields[2]);
	}

	public String getStartupType() {
		return fields[3];
	}

	public String getStartAccount() {
		return fields[4];
	}

	public void close() {
	}
}
