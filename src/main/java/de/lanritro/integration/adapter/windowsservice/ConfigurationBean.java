/*
 * Mutable settings bean whose setters store the host and service as given, without checks; null
 * leaves the adapter on its defaults.
 */
package de.lanritro.integration.adapter.windowsservice;

/**
 * Settings of the WindowsServiceAdapter. A null getter result means the default: the local
 * computer, all services.
 */
public class ConfigurationBean
{
	/**
	 * Computer whose services are listed
	 */
	private String host;

	/**
	 * Display name of the one service to list
	 */
	private String service;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}
}
