/*
 * Bean for the SOAP variant of the http adapter: it adds the service URL and SOAPAction to the
 * inherited http settings and redeclares each inherited setter as a one-line delegate to super, so
 * setting through this class or through the parent ends in the same inherited state.
 */
package de.lanritro.integration.adapter.httpws;

/**
 * Configuration of the SOAP call: the service URL and the SOAPAction; the settings of the
 * inner http adapter (timeout, login, proxy, keystore, toXML) are inherited.
 */
public class ConfigurationBean extends de.lanritro.integration.adapter.httpadapter.ConfigurationBean {

	/**
	 * Target URL of the SOAP request, kept as given with no check here.
	 */
	private String wsURL;

	/**
	 * SOAPAction value; null when not configured.
	 */
	private String soapAction;

	public String getWsURL() {
		return wsURL;
	}

	public void setWsURL(String wsURL) {
		this.wsURL = wsURL;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	// The Configurator sets only the setters a bean class declares itself, so the inherited
	// settings of the inner http adapter are declared again here.

	public void setTimeout(String timeout) { super.setTimeout(timeout); }

	public void setLogin(String login) { super.setLogin(login); }

	public void setPwd(String pwd) { super.setPwd(pwd); }

	public void setPxHost(String pxHost) { super.setPxHost(pxHost); }

	public void setPxPort(String pxPort) { super.setPxPort(pxPort); }

	public void setPxLogin(String pxLogin) { super.setPxLogin(pxLogin); }

	public void setPxPwd(String pxPwd) { super.setPxPwd(pxPwd); }

	public void setPxNTLMDomain(String pxNTLMDomain) { super.setPxNTLMDomain(pxNTLMDomain); }

	public void setPxNTLMhost(String pxNTLMhost) { super.setPxNTLMhost(pxNTLMhost); }

	public void setPxUseNTLM(String pxUseNTLM) { super.setPxUseNTLM(pxUseNTLM); }

	public void setKeystorePath(String keystorePath) { super.setKeystorePath(keystorePath); }

	public void setKeystorePassword(String keystorePassword) { super.setKeystorePassword(keystorePassword); }

	/**
	 * The only redeclared setter that takes a boolean rather than a String.
	 */
	public void setToXML(boolean toXML) { super.setToXML(toXML); }
}
