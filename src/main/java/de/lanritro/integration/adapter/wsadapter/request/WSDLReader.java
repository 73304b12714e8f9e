package de.lanritro.integration.adapter.wsadapter.request;

import java.io.IOException;

import javax.wsdl.Definition;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.wsif.util.WSIFUtils;

public class WSDLReader {
	public Definition getWSDL(String wsdlLocation,String login,String pwd) throws HttpException, IOException {
		try {
			// WSIF's own loader is tried first. Any exception, not only an I/O one, triggers the
			// HTTP fallback.
			return(WSIFUtils.getDefinitionFromLocation(null,wsdlLocation));
		} catch(Exception e) {
			// Fall back to fetching the WSDL content over HTTP.
			String content=readFromHTTP(wsdlLocation,login,pwd);
			return(WSIFUtils.getDefinitionFromContent(null,content));
		}
	}
	/**
	 * Reads the WSDL from the remote point.
	 * 
	 */
	private String readFromHTTP(String wsdlLocation,String login,String pwd) throws HttpException, IOException {
		GetMethod get=new GetMethod(wsdlLocation);
		HttpClient client=new HttpClient();
		HostConfiguration conf=new HostConfiguration();
		if (System.getProperty("http.proxyHost")!=null) {
			// Once http.proxyHost is set, http.proxyPort must also hold a number, or parseInt
			// throws.
			conf.setProxy(System.getProperty("http.proxyHost"),Integer.parseInt(System.getProperty("http.proxyPort")));
		}
		client.setHostConfiguration(conf);
		// Credentials are only set when a login is given. With AuthScope.ANY they are not tied to
		// one host or realm.
		if (login!=null) {
			client.getState().setCredentials(
					AuthScope.ANY,
					new UsernamePasswordCredentials(login,pwd));
		}	
		// Redirects are followed so that a moved WSDL location still resolves.
		get.setFollowRedirects(true);
		client.executeMethod(get);
		return(get.getResponseBodyAsString());		
	}
}
