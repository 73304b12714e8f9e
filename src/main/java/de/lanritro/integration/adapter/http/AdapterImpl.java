/*
 * HTTP adapter that uploads documents in send and downloads them in receive through HTTPClient.
 * connect reads every setting from the params table into fields, so it must run before send or
 * receive. Each request connects the client and disconnects it in a finally block. Outcomes go to
 * the StatusHolder, with 1 for success and -1 for failure. Missing required parameters and parse
 * errors in connect only log and set -1; they do not stop later calls.
 */
package de.lanritro.integration.adapter.http;

import de.lanritro.integration.adapter.util.common.Adapter;
import de.lanritro.integration.adapter.util.common.AdapterException;
import de.lanritro.integration.adapter.util.common.StatusHolder;
import de.lanritro.integration.adapter.util.common.X4DocumentHolder;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;

public class AdapterImpl implements Adapter {

	private static final Logger logger = Logger.getLogger(AdapterImpl.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	private HTTPClient client;
	private String host;
	private int port;
	private String documentname;
	private boolean deleteFlag;
	private String path;
	/**
	 * Default request method; setMethod replaces it during connect.
	 */
	private String method = "POST";
	private Map headers;
	private String partId;
	/**
	 * connect always replaces this value, falling back to "data" when the parameter is missing or
	 * blank.
	 */
	private String fileNameforPart = "file.data";
	private int timeout;
	private boolean flushToXML = false;
	/**
	 * Number of send calls so far; used to give repeated uploads distinct names.
	 */
	private int count;
	private String encoding = "UTF-8";
	private String mimeType = "text/xml";

	public AdapterImpl() {
		client = new HTTPClient();
	}

	public void setixstore(Xstore xstore) {
	}

	/**
	 * Unknown method names leave the current method unchanged.
	 */
	private void setMethod(String string) {
		// Null or blank input resets the method to POST. GET, PUT and MULTIPART are recognised
		// after trimming, ignoring case.
		if (string == null || string.trim().length() < 1) {
			method = "POST";
			return;
		}
		if (string != null && string.trim().toUpperCase().equalsIgnoreCase("GET")) {
			method = "GET";
			return;
		} else if (string != null && string.trim().toUpperCase().equalsIgnoreCase("PUT")) {
			method = "PUT";
			return;
		} else if (string != null && string.trim().toUpperCase().equalsIgnoreCase("MULTIPART")) {
			method = "MULTIPART";
			return;
		}
	}

	public void connect(int action, Hashtable params, StatusHolder status) throws AdapterException {

		try {
			String login = (String) params.get("login");
			String password = (String) params.get("password");

			String pxlogin = (String) params.get("proxy_login");
			String pxpassword = (String) params.get("proxy_password");
			String pxHost = (String) params.get("proxyHost");
			String pxPortStr = (String) params.get("proxyPort");
			// Defaults to 8080 when missing or blank; a non-numeric value throws
			// NumberFormatException, which the catch below turns into status -1.
			int pxPort = 8080;
			if (pxPortStr != null && pxPortStr.trim().length() > 0)
				pxPort = Integer.parseInt(pxPortStr);

			fileNameforPart = (String) params.get("fileNameforPart");
			if (fileNameforPart == null || fileNameforPart.trim().length() <= 0)
				fileNameforPart = "data";

			setMethod((String) params.get("method"));
			headers = parseForMap((String) params.get("headers"));
			partId = (String) params.get("partId");

			path = (String) params.get("remote_file_path");
			// A missing required parameter only logs and sets -1; connect carries on, so the
			// remaining fields are still read.
			if (path == null) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {
						MDC.getActionLabel(), "path" }));
				status.setStatus(-1);
			}
			documentname = (String) params.get("documentname");
			if (documentname == null) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {
						MDC.getActionLabel(), "documentname" }));
				status.setStatus(-1);
			}
			// Path and name are joined with no separator: "/upload/" and "a.xml" give
			// "/upload/a.xml".
			documentname = path + documentname;

			host = (String) params.get("host");
			if (host == null) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {
						MDC.getActionLabel(), "host" }));
				status.setStatus(-1);
			}

			port = 80;
			String portStr = (String) params.get("port");
			if (portStr != null && portStr.trim().length() > 0)
				port = Integer.parseInt(portStr);

			String timeoutStr = (String) params.get("timeout");
			if (timeoutStr != null && timeoutStr.trim().length() > 0)
				timeout = Integer.parseInt(timeoutStr);

			// maybe default value would be interessting ...
			String delfl = (String) params.get("delete");
			// Only ever set to true here; a true left by an earlier connect on the same instance
			// is not cleared by a later "false".
			if (delfl != null && delfl.equalsIgnoreCase("true"))
				deleteFlag = true;

			String flushOpt = (String) params.get("toXML");
			if (flushOpt != null && flushOpt.trim().equalsIgnoreCase("true"))
				flushToXML = true;

			client.setAuthorizationData(login, password);
			client.setProxy(pxHost, pxPort, pxlogin, pxpassword);

			String encodingStr = (String) params.get("encoding");
			if (encodingStr != null && encodingStr.trim().length() > 0)
				encoding = encodingStr;

			String mimeTypeStr = (String) params.get("mimeType");
			if (mimeTypeStr != null && mimeTypeStr.trim().length() > 0)
				mimeType = mimeTypeStr;

		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setStatus(-1);
		}
	}

	/**
	 * Splits the header string at newlines, quotes, semicolons and equal signs
	 * into alternating name/value tokens.
	 */
	private Map parseForMap(String string) {
		Hashtable env = new Hashtable();

		if (string == null)
			return env;

		// Tokens are paired in order, so "Accept=text/xml;X-Id=7" gives Accept to text/xml and
		// X-Id to 7. StringTokenizer skips empty tokens, so "a==b" reads like "a=b". An odd token
		// count makes the second nextToken throw NoSuchElementException, which connect's catch
		// turns into status -1.
		StringTokenizer st = new StringTokenizer(string, "\n\";=");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			String value = st.nextToken();
			env.put(name, value);
		}

		return env;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.lanritro.integration.adapter.util.common.Adapter#send(de.lanritro.integration
	 * .util.x4documents.X4Document,
	 * de.lanritro.integration.adapter.util.common.StatusHolder)
	 */
	public X4Document send(X4Document doc, StatusHolder status) throws AdapterException {
		X4Document result;
		try {
			// The first call targets documentname and later calls add "-" and the count, so the
			// third send targets "name-2".
			client.connect(host, port, (count < 1 ? documentname : documentname + "-" + count), timeout);
			count++;

			int code = 0;
			// GET is not handled here; it falls to the else branch and leaves code at 0, which
			// counts as failure below.
			if (method.trim().toUpperCase().equalsIgnoreCase("PUT")) {
				code = client.put(doc, headers);
			} else if (method.trim().toUpperCase().equalsIgnoreCase("POST")) {
				code = client.postSend(doc, headers, flushToXML);
			} else if (method.trim().toUpperCase().equalsIgnoreCase("MULTIPART")) {
				code = client.multiPostSend(doc, new X4DocumentHolder(), fileNameforPart, headers, partId, flushToXML, mimeType, encoding);
			} else {
				logger.debug("unknown method [" + method + "]");
			}

			// Codes 200 to 300 inclusive count as success. Any other code, including 0 from an
			// unhandled method, sets -1, but the result still records the code, e.g.
			// <http-code>404</http-code>.
			if (code < 200 || code > 300) {
				logger.debug("HTTP result code:" + new Integer(code).toString());
				status.setStatus(-1);
			} else {
				logger.debug("file upload complete.");
				status.setStatus(1);
			}
			result = X4DocumentFactory.createX4Document(DocumentHelper.parseText("<http-code>" + code + "</http-code>"));
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setStatus(-1);
			// Any exception yields an empty octet-stream document instead of an http-code
			// document.
			result = X4DocumentFactory.createX4Document(new byte[0], "UTF-8", "application/octet-stream");
		} finally {
			// Runs after every request, so each send opens its own connection.
			if (client != null) {
				client.disconnect();
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.lanritro.integration.adapter.util.common.Adapter#browse(de.lanritro.integration
	 * .adapter.util.common .StatusHolder)
	 */
	public X4Document browse(StatusHolder status) throws AdapterException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.lanritro.integration.adapter.util.common.Adapter#receive(de.lanritro.integration
	 * .adapter.util.common .StatusHolder)
	 */
	public X4Document receive(StatusHolder status) throws AdapterException {
		boolean bSuccess = true;

		try {
			X4DocumentHolder holder = new X4DocumentHolder();
			try {
				// receive uses documentname without the count suffix. Only GET and POST are sent;
				// PUT or MULTIPART leave code at 0, which counts as failure.
				client.connect(host, port, documentname, timeout);
				
				int code = 0;
				if (method.trim().toUpperCase().equalsIgnoreCase("GET")) {
					code = client.get(holder, headers, flushToXML);
				} else if (method.trim().toUpperCase().equalsIgnoreCase("POST")) {
					code = client.post(holder, headers, flushToXML);
				} else {
					logger.debug("unknown method [" + method + "]");
				}

				if (code < 200 || code > 300) {
					logger.debug("HTTP result code:" + new Integer(code).toString());
					status.setStatus(-1);
					bSuccess = false;
				}
			} finally {
				if (client != null) {
					client.disconnect();
				}
			}

			// On a failed request, null is returned and the delete step is skipped.
			if (!bSuccess) {
				return null;
			}

			// Deletion uses a second connection and runs only after a successful download with
			// delete=true. If the delete throws, the catch blocks return null, even though the
			// download succeeded.
			if (bSuccess && deleteFlag) {
				try {
					client.connect(host, port, documentname, timeout);
					client.delete();
				} finally {
					if (client != null)
						client.disconnect();
				}
			}
			logger.debug("file download complete.");
			status.setStatus(1);
			// Holds the document filled in by client.get or client.post above.
			return holder.getDocument();
		} catch (IOException e) {
			LogHelper.generalError(e);
			status.setStatus(-1);
			return null;
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setStatus(-1);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.lanritro.integration.adapter.util.common.Adapter#disconnect()
	 */
	public void disconnect() throws AdapterException {
	}
}
