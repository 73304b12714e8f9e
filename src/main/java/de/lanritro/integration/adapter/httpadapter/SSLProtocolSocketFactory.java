/*
 * Builds one SSLSocketFactory lazily, caches it and hands every createSocket call to it, so all
 * sockets share the same keys and trust settings. The configuration is read only during that first
 * build, so later changes to the bean have no effect on the cached factory.
 */
package de.lanritro.integration.adapter.httpadapter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * SSL sockets for the https protocol of the http adapter. The keystore of the configuration
 * (keystorePath, keystorePassword) serves as the trusted certificates and as the client's keys;
 * without a keystorePath the JVM's default SSL settings apply.
 */
public class SSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private ConfigurationBean config;

	/**
	 * Stays null until getFactory succeeds; a failed build leaves it null, so the next socket
	 * tries the build again.
	 */
	private SSLSocketFactory factory;

	public SSLProtocolSocketFactory(ConfigurationBean config) {
		this.config = config;
	}

	/**
	 * The keystore is read at the first socket, so a missing file or a wrong password fails the
	 * request with an IOException.
	 */
	private synchronized SSLSocketFactory getFactory() throws IOException {
		if (factory != null) {
			return factory;
		}
		String path = config.getKeystorePath();
		// A blank or whitespace-only path selects the JVM default factory, which is cached just
		// like a built one.
		if (path == null || path.trim().length() == 0) {
			factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			return factory;
		}
		// A null password stays a null char array, which KeyStore.load accepts.
		char[] password = config.getKeystorePassword() == null ? null : config.getKeystorePassword().toCharArray();
		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(path);
			try {
				keystore.load(in, password);
			} finally {
				// Closed in finally, so the file is released even when load throws.
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The same store and password feed the key managers, and the store's certificates
			// become the trust anchors through tmf.
			kmf.init(keystore, password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keystore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			factory = context.getSocketFactory();
			return factory;
		} catch (GeneralSecurityException e) {
			// Security errors become an IOException with the original as cause, which fits the
			// throws clause of the socket methods.
			IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
		// A null params or a timeout of 0 falls back to the plain call, which connects without a
		// timeout of its own.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// An unconnected socket comes first so that bind and a timed connect can follow; a null
		// localAddress binds to the wildcard address.
		Socket socket = getFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}
}
