package de.lanritro.integration.urlhandlers.xstore;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class is used for the ommitting of the different connection parameters
 * for any xstore URL used within the IXstore documents.
 * 
 */
public class X4RepositoryConnectionParameters {

	// Private constructor: only holds static information
	private X4RepositoryConnectionParameters() {

	};

	/**
	 * This ThreadLocal stores all needed connection parameters centrally
	 */
	private static ThreadLocal tmp = new ThreadLocal();

	/**
	 *
	 * This class stores all data needed for the connection to the iX4 server
	 * 
	 * 
	 */
	public static class ConnectionParameters implements Serializable {

		private static final long serialVersionUID = 3350739638612908897L;

		// anme of the collection
		private String collection;

		// name of the instance in case of iX4
		private String instanceId;

		// additional context props like login, password..
		private Hashtable contextProperties;

		// the URL string of the iX4 MDS server
		private String url;

		/**
		 * Constructor for easy filling of the internal structure. 
		 *
		 * @param collection Name of the collection
		 * @param instanceId ID of the iX4 instance
		 * @param contextProperties Additional JNDI context properties
		 * @param url URL of the configured iX4 MDS client
		 */
		public ConnectionParameters(String collection, String instanceId,
				Hashtable contextProperties, String url) {
			// The Hashtable is kept by reference, so later changes made by the caller show up
			// here.
			this.collection = collection;
			this.instanceId = instanceId;
			this.contextProperties = contextProperties;
			this.url = url;
		}

		/**
		 * Returns the collection
		 * 
		 * @return
		 */
		public String getCollection() {
			return collection;
		}

		/**
		 * Returns the instanceId
		 * 
		 * @return
		 */
		public String getInstanceId() {
			return instanceId;
		}

		/**
		 * Returns the contextProperties
		 * 
		 * @return
		 */
		public Hashtable getContextProperties() {
			return contextProperties;
		}

		/**
		 * Returns the url
		 * 
		 * @return
		 */
		public String getUrl() {
			return url;
		}
	}

	/**
	 * This method sets the connection parameters used for Xstore URL access.
	 * Parameters has to be set before. See {@link ConnectionParameters} for
	 * parameter description.
	 * 
	 * @param userId
	 * @param instanceId
	 * @param contextParameters
	 * @param url
	 */
	public static void setURLParameters(String userId, String instanceId,
			Hashtable contextParameters, String url) {

		// first check for all possibly null values.
		if (userId == null) {
			// All four arguments are checked before anything is stored, so a failing call leaves
			// this thread's previous parameters in place.
			throw new NullPointerException("userId can't be null");
		}
		if (instanceId == null) {
			throw new NullPointerException("instanceId can't be null");
		}
		if (contextParameters == null) {
			throw new NullPointerException("contextParameters can't be null");
		}
		if (url == null) {
			throw new NullPointerException("url can't be null");
		}

		// The parameters are stored per thread: only code running on the same thread sees them,
		// and they stay until clear() or the next call.
		tmp.set(new ConnectionParameters(userId, instanceId, contextParameters,
				url));
	}

	/**
	 * Returns the connection parameters.
	 * 
	 * @return
	 */
	public static ConnectionParameters getConnectionParameters() {
		// Null if this thread never set parameters or has called clear(). URLXstoreClient then
		// logs a failure and returns null.
		return (ConnectionParameters) tmp.get();
	}

	/**
	 * Clear all connection parameters.
	 */
	public static void clear() {
		// The value otherwise stays with the thread, so later code running on the same thread
		// would still see these parameters.
		tmp.set(null);
	}

}
