/*
 * Turns HttpConnectionParameters into a ready HttpInteraction. It builds the target URL, creates a
 * new commons-httpclient HttpClient on each call, then configures https handling, proxy,
 * credentials and timeouts in that order. For https hosts, the scheme, host and port move into the
 * client's host configuration with an SSLProtocolSocketFactory built from the ConfigurationBean,
 * and the URL keeps only the path. No client state is shared between calls.
 */
package de.lanritro.integration.adapter.httpadapter.impl;

import de.lanritro.integration.adapter.httpadapter.ConfigurationBean;
import de.lanritro.integration.adapter.httpadapter.SSLProtocolSocketFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class HttpInteractionFactory {

    /**
     * Holds only static methods and is never instantiated.
     */
    private HttpInteractionFactory() {
        super();
    }

    public static HttpInteraction connect(HttpConnectionParameters conn, ConfigurationBean confBean) {

        String targetUrl = buildTargetUrl(conn);

        HttpClient httpClient = new HttpClient();

        // https goes through the configured ssl socket factory of this client only: its host
        // configuration holds the protocol, and the methods get the path of the target url
        if (conn.getHost().startsWith("https://")) {
            httpClient.getHostConfiguration().setHost(conn.getHost().substring(8), conn.getPort(),
                new Protocol("https", new SSLProtocolSocketFactory(confBean), conn.getPort()));
            targetUrl = targetUrl.substring((conn.getHost() + ":" + conn.getPort()).length());
        }

        //setting up proxy parameters if it is necessary
        if( conn.getPxHost() != null && conn.getPxHost().trim().length()>0 ) {
            // A null or blank proxy host means the client connects directly.
            httpClient.getHostConfiguration().setProxy(conn.getPxHost(), conn.getPxPort());
        }

        authorize(httpClient, conn);

        HttpConnectionManagerParams params = httpClient.getHttpConnectionManager().getParams();
        // One value serves as both connect timeout and socket read timeout, in milliseconds, where
        // commons-httpclient treats zero as no timeout.
        params.setConnectionTimeout(conn.getTimeout());
        params.setSoTimeout(conn.getTimeout());

        return new HttpInteraction( httpClient, targetUrl, conn );
    }

    private static String buildTargetUrl(final HttpConnectionParameters conn) {
        // setting up target url
        String targetUrl = "";
        if( conn.getHost().startsWith("http://") || conn.getHost().startsWith("https://") ) {
            targetUrl = conn.getHost();
        } else {
            targetUrl = "http://"+conn.getHost();
        }
        targetUrl += ":"+ conn.getPort();

        if( conn.getDocumentPath() != null ) {
            if( !conn.getDocumentPath().startsWith("/")  ) {
                targetUrl += "/" + conn.getDocumentPath();
            } else {
                targetUrl += conn.getDocumentPath();
            }
        }

        return targetUrl;
    }

    private static void authorize(final HttpClient client, final HttpConnectionParameters conn) {
        // setting up user name and password
        if( conn.getLogin() != null && conn.getLogin().trim().length()>0 ) {
            // Credentials are scoped to the host without its scheme and to the configured port, so
            // the client offers them only to that server.
            client.getState().setCredentials(
                new AuthScope(conn.getHost().replaceFirst("http://", "").replaceFirst("https://", ""), conn.getPort()),
                new UsernamePasswordCredentials(conn.getLogin(), conn.getPassword())
            );
        }

        // setting up proxy login and password
        if( conn.getProxyLogin() != null && conn.getProxyLogin().trim().length()>0 ) {
            // NTLM authorization
            if( conn.getConfig().isPxUseNTLM() ) {
                // With the NTLM flag set, the proxy credentials also carry the NT host and domain
                // from the configuration; otherwise plain user and password are used.
                client.getState().setProxyCredentials(
                    new AuthScope(conn.getPxHost().replaceFirst("http://", "").replaceFirst("https://", ""), conn.getPxPort()),
                    new NTCredentials(conn.getProxyLogin(), conn.getProxyPwd(), conn.getConfig().getPxNTLMhost(), conn.getConfig().getPxNTLMDomain())
                );
            // basic authorization
            } else {
                client.getState().setProxyCredentials(
                    new AuthScope(conn.getPxHost().replaceFirst("http://", "").replaceFirst("https://", ""), conn.getPxPort()),
                    new UsernamePasswordCredentials(conn.getProxyLogin(), conn.getProxyPwd())
                );
            }
        }
    }
}
