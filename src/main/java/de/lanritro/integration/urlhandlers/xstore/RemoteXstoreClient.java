/*
 * Fetches a stored document through a RemoteXstore found by JNDI, using the calling thread's
 * connection parameters for the context properties, instance id and collection.
 */
package de.lanritro.integration.urlhandlers.xstore;

import de.lanritro.integration.repository.client.remote.RemoteXstore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Class implementing the Xstore functionalities using the Remote Xstore Jndi
 * interface.
 */
public class RemoteXstoreClient {
	private static String IXSTOREKEY = "iXstore";
	private static final Logger logger = Logger
			.getLogger(RemoteXstoreClient.class);

	public static InputStream getDocument(URL url,
			X4RepositoryConnectionParameters.ConnectionParameters params) throws NamingException,
			UnsupportedEncodingException, RemoteException {
		// The JNDI name is the instance id with "iXstore" appended, so instance "prod" looks up
		// "prodiXstore".
		String instanceId = params.getInstanceId().concat(IXSTOREKEY);
		logger.debug("instanceId: " + instanceId);
		// the jndi connection with previously specified settings
		Context context = new InitialContext(params.getContextProperties());
		// the jndi xstore connection
		RemoteXstore xStore = (RemoteXstore) context.lookup(instanceId);

		// the document
		String document = url.toExternalForm().substring(
				url.toExternalForm().indexOf(de.lanritro.integration.urlhandlers.xstore.Handler.protocol)
						+ de.lanritro.integration.urlhandlers.xstore.Handler.protocol.length());
		// Only this client URL-decodes the name, so "a%20b.xml" and "a+b.xml" are both requested
		// as "a b.xml".
		document = URLDecoder.decode(document, "UTF-8");
		logger.debug("document: " + document);

		// selectBinary hands back the whole document as bytes, which are wrapped in a
		// ByteArrayInputStream.
		return new ByteArrayInputStream(xStore.selectBinary(params
				.getCollection(), document));
	}

}
