package de.lanritro.integration.adapter;

import de.lanritro.integration.util.config.X4ConfigurationException;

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
		
		HttpURLConnection connection = null;
		
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection)u.openConnection();

			// Asking for the response code sends the request. Only exactly 200 is accepted, so any
			// other 2xx code is also refused.
			int responseCode = connection.getResponseCode();
			if (responseCode != 200) {
				// connection failed
				connection.disconnect();
				throw new X4ConfigurationException("Connection to: " + url + " failed with response code: " + responseCode);
			}
			
			return connection;
		} catch (Exception e) {
			// The exception thrown for a non-200 answer is caught here as well and wrapped again,
			// so its message arrives as the cause.
			throw new X4ConfigurationException(e); 
		}
	}

}
