package de.lanritro.integration.adapter;

import de.lanritro.integration.util.config.X4ConfigurationException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Factory for instantiating a HTTPURLConnection.
 */
public class HttpURLConnectionFactory {
	
	/**
	 * Create a connection to a given url.
	 *
	 * @param url the URL
	 * @return the HttpURLConnection
	 * @throws X4ConfigurationException if the connection cannot be opened or does not answer with 200
	 */
	public static HttpURLConnection createConnection(String url) throws X4ConfigurationException {
		return createConnection(url, false);
	}

	/**
	 * @param post whether the query of url goes as a form in a POST body instead, so that its
	 *            parameters (such as a password) are not in the request line that logs record
	 */
	public static HttpURLConnection createConnection(String url, boolean post) throws X4ConfigurationException {
		
		HttpURLConnection connection = null;
		
		try {
			URL u = new URL(post ? url.substring(0, url.indexOf('?')) : url);
			connection = (HttpURLConnection)u.openConnection();
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(url.substring(url.indexOf('?') + 1).getBytes("UTF-8"));
				out.close();
			}

			// Asking for the response code sends the request. Only exactly 200 is accepted, so any
			// other 2xx code is also refused.
			int responseCode = connection.getResponseCode();
			if (responseCode != 200) {
				// connection failed
				connection.disconnect();
				throw new X4ConfigurationException("Connection to: " + u + " failed with response code: " + responseCode);
			}
			
			return connection;
		} catch (Exception e) {
			// The exception thrown for a non-200 answer is caught here as well and wrapped again,
			// so its message arrives as the cause.
			throw new X4ConfigurationException(e); 
		}
	}

}
