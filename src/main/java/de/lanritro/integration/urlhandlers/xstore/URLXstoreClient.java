package de.lanritro.integration.urlhandlers.xstore;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This class implements the handling of Xstore URLs. Differnet implementation
 * methods for these URLs .
 */
public class URLXstoreClient {

    private static final int STANDALONE_METHOD = 3;

    private static final int HTTP_METHOD = 2;

    private static final int REMOTE_METHOD = 1;

    private static final String STANDALONE = "standalone";
    private static final String HTTP = "http";

    private static final String REMOTE = "remote";

    private static final Logger logger = Logger.getLogger(URLXstoreClient.class);

    // the system property to read the method for the URL handling from
    // client settings from
    private static final String xstoreMethodParam = "x4.xstoreurl.method";
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static final String method = System.getProperty(xstoreMethodParam);

    // the mthod used for xstore URLs using the int representations from above
    private static int xstoreMethod;

    /*
	 * from these settings read out the method is determined and the according
	 * string message is printed (used for the logging/console info tests)
	 */
    static {
	// Values are compared case-insensitively, and a missing or unknown value falls back to remote
	// JNDI.
	if ((method != null)) {
	    if (method.equalsIgnoreCase(REMOTE)) {
		xstoreMethod = REMOTE_METHOD;
		logger.info("Xstore URL handling: Remote JNDI");
	    } else if (method.equalsIgnoreCase(HTTP)) {
		xstoreMethod = HTTP_METHOD;
		logger.info("Xstore URL handling: HTTP call");
	    } else if (method.equalsIgnoreCase(STANDALONE)) {
		xstoreMethod = STANDALONE_METHOD;
		logger.info("Xstore URL handling: Standalone");
	    } else {
		xstoreMethod = REMOTE_METHOD;
		logger.info("Xstore URL handling: Remote JNDI");
	    }
	} else {
	    xstoreMethod = REMOTE_METHOD;
	    logger.info("Xstore URL handling: Remote JNDI");
	}
    }

    /**
	 * This method retrieves the documents as an inputstream for a given xstore
	 * URL. The actual retrieval is delegated to the different implementation
	 * methods.
	 * 
	 * @param url The xstore URL for access to the document
	 * @param params The connection parameters needed for the access
	 * @return The input stream to the requested (XML) document
	 */
    public static InputStream getDocument(URL url, X4RepositoryConnectionParameters.ConnectionParameters params) {
	// This method never throws: any failure in the chosen client is logged and null is returned,
	// so callers must check for null.
	try {
	    if (xstoreMethod == REMOTE_METHOD) {
		return RemoteXstoreClient.getDocument(url, params);
	    } else if (xstoreMethod == HTTP_METHOD) {
		return HttpXstoreClient.getDocument(url, params);
	    } else if (xstoreMethod == STANDALONE_METHOD) {
		return StandaloneXstoreClient.getDocument(url, params);
	    } else {
		// Not reached, because the static initializer always sets one of the three methods.
		return null;
	    }
	} catch (Exception e) {
	    if (method != null) {
		logger
			.error(method + " xstore url call failed.", e);
	    } else {
		// Without the property the remote client was used, hence the fixed text.
		logger.error("remote xstore url call failed.", e);
	    }
	    return null;
	}
    }
}
