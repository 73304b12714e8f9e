/*
 * Mixes two kinds of values: host, port and document path are read live from the configuration
 * bean on every call, while headers, timeout, credentials and proxy settings are held here and
 * keep their defaults (null or 0) until set.
 */
package de.lanritro.integration.adapter.httpadapter.impl;

import de.lanritro.integration.adapter.httpadapter.ConfigurationBean;
import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;

/**
 * What a http interaction needs to connect: host, port and document path come from the
 * configuration bean, the other values are set by {@link ConfigurationBean#toHttpConnectionParameters()}.
 */
public class HttpConnectionParameters {

	private ConfigurationBean config;

	private Header[] headers;

	/**
	 * An int, so it reads 0 until setTimeout is called.
	 */
	private int timeout;

	private String login;

	private String password;

	private String pxHost;

	/**
	 * Like timeout, 0 until set.
	 */
	private int pxPort;

	private String proxyLogin;

	private String proxyPwd;

	public HttpConnectionParameters(ConfigurationBean config) {
		this.config = config;
	}

	public ConfigurationBean getConfig() {
		return config;
	}

	/**
	 * Delegates on each call, so later changes to the bean show up here, unlike the fields set
	 * through the setters.
	 */
	public String getHost() {
		return config.getHost();
	}

	public int getPort() {
		return config.getPort();
	}

	public String getDocumentPath() {
		return config.getDocumentPath();
	}

	/**
	 * Returns the stored array itself, so a change to one of its slots is seen by every caller.
	 */
	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPxHost() {
		return pxHost;
	}

	public void setPxHost(String pxHost) {
		this.pxHost = pxHost;
	}

	public int getPxPort() {
		return pxPort;
	}

	public void setPxPort(int pxPort) {
		this.pxPort = pxPort;
	}

	public String getProxyLogin() {
		return proxyLogin;
	}

	public void setProxyLogin(String proxyLogin) {
		this.proxyLogin = proxyLogin;
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public void setProxyPwd(String proxyPwd) {
		this.proxyPwd = proxyPwd;
	}
}
