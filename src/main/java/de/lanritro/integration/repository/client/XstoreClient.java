/*
 * Forwards every Xstore call unchanged to one plugin instance, which is created by reflection
 * while the class initializes and is shared by all XstoreClient objects. The plugin class name
 * comes from the configuration key x4.xstore.pluginClass. A missing key or a failed load is logged
 * through the general bundle and surfaces as an error during class initialization, so no client
 * method runs without a plugin. The static isProcess helper classifies names by extension against
 * the PROCESS_EXTENSIONS set inherited from Xstore.
 */
package de.lanritro.integration.repository.client;

import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.CollectionAlreadyExistException;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentAlreadyExistException;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * This {@link Xstore} client does not "talk" to any xstore server directly, it
 * simply passes incoming requests through. The real {@link Xstore} behaviour
 * is provided by a plugin.
 * </p>
 * <p>
 * The plugin class is read from the configuration value
 * "x4.xstore.pluginClass" once, when this class is initialized.
 * </p>
 * 
 */
public class XstoreClient implements Xstore, Serializable {

	private static final long serialVersionUID = 8864299895296394L;

	private static final Logger logger = Logger
			.getLogger(XstoreClient.class);

	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Declared after logger and bundle because static fields initialize in textual order and
	 * setXstore uses both; placed above them, they would still be null when it runs. Being static,
	 * the plugin is not serialized with a client; a deserialized client uses the plugin loaded by
	 * the receiving JVM.
	 */
	private static final Xstore xstore = setXstore();

	/**
	 * Checks if a certain document (file) name represents a process or not.
	 * 
	 * @param name
	 *            Document (file) name.
	 * @return <code>true</code> if <code>name</code> represents a process.
	 */
	public static final boolean isProcess(String name) {
		// Uses the last dot, so "flow.v2.bpm" yields ".bpm" and counts as a process, while
		// "flow.bpm.bak" yields ".bak" and does not. A null name throws NullPointerException.
		int i = name.lastIndexOf(".");
		// Rejects names without a dot (index -1) and names whose last dot is the first character,
		// so ".bpm" alone is not a process but "x.bpm" is.
		if (i > 0) {
			// The comparison is case-sensitive, so "flow.BPM" is not a process.
			return PROCESS_EXTENSIONS.contains(name.substring(i));
		}
		return false;
	}

	/**
	 * Reads plugin class name from configuration, creates a new instance and
	 * returns it.
	 * 
	 * @return A new instance of the <code>Xstore</code>-plugin denoted by the
	 *         configuration value "x4.xstore.pluginClass".
	 */
	private static Xstore setXstore() {
		// Only null counts as missing. An empty value goes on to Class.forName and fails in the
		// catch below.
		String className = X4ConfigFactory.get().getValue("x4.xstore.pluginClass");
		if (className == null) {
			logger.error(bundle.getString("ixstore_missing_plugin_class"));
			throw new RuntimeException(
					"Missing parameter x4.xstore.pluginClass");
		}
		try {
			// getConstructor finds only a public no-argument constructor. A class that lacks one,
			// fails while constructing, or does not implement Xstore (ClassCastException on the
			// cast) ends in the catch below.
			Class cls = Class.forName(className);
			Constructor contructor = cls.getConstructor();
			Object obj = contructor.newInstance();
			return (Xstore) obj;
		} catch (Exception e) {
			// The bundle text serves as a MessageFormat pattern with the class name as {0}. If the
			// key is missing, the bundle returns the key wrapped in "!" and the class name does
			// not appear.
			logger.error(MessageFormat
					.format(bundle.getString("ixstore_unable_create_plugin"),
							className));
			// Keeping the original exception as the cause leaves the reflection failure visible in
			// the resulting initialization error.
			throw new RuntimeException(e);
		}

	}

	/**
	 * This and every method below pass their arguments unchanged to the shared plugin and return
	 * its result. Checked and runtime exceptions from the plugin propagate as they are, including
	 * UnsupportedOperationException from a read-only plugin.
	 */
	@Override
	public boolean createCollection(String collection)
			throws CollectionAlreadyExistException {

		return xstore.createCollection(collection);
	}

	@Override
	public boolean existDocument(String collection, String docName) {
		return xstore.existDocument(collection, docName);
	}

	@Override
	public boolean existCollection(String collection) {
		return xstore.existCollection(collection);
	}

	@Override
	public boolean alterDocument(String collection, String oldDocName,
			String newDocName) throws DocumentNotFoundException {
		return xstore.alterDocument(collection, oldDocName, newDocName);
	}

	@Override
	public boolean alterCollection(String collection, String oldCollection,
			String newCollection) throws CollectionNotFoundException {
		return xstore.alterCollection(collection, oldCollection, newCollection);
	}

	@Override
	public boolean duplicateDocument(String collection, String docName,
			String cloneDocName) throws DocumentNotFoundException {
		return xstore.duplicateDocument(collection, docName, cloneDocName);
	}

	@Override
	public boolean deleteDocument(String collection, String docName)
			throws DocumentNotFoundException {
		return xstore.deleteDocument(collection, docName);
	}

	@Override
	public boolean dropCollection(String collection)
			throws CollectionNotFoundException {
		return xstore.dropCollection(collection);
	}

	@Override
	public boolean insertDocument(String collection, String docName,
			String content) throws DocumentAlreadyExistException,
			CollectionNotFoundException {
		return xstore.insertDocument(collection, docName, content);
	}

	/**
	 * The stream comes straight from the plugin; this client neither reads nor closes it.
	 */
	@Override
	public InputStream selectBinary(String collection, String dataName)
			throws DocumentNotFoundException {
		return xstore.selectBinary(collection, dataName);
	}

	@Override
	public String selectDocument(String collection, String docName)
			throws DocumentNotFoundException {
		return xstore.selectDocument(collection, docName);
	}

	@Override
	public boolean updateDocument(String collection, String docName,
			String document) throws CollectionNotFoundException {
		return xstore.updateDocument(collection, docName, document);
	}

	@Override
	public boolean updateData(String collection, String docName, Object data)
			throws CollectionNotFoundException {
		return xstore.updateData(collection, docName, data);
	}

	@Override
	public boolean updateBinary(String collection, String docName, Object data)
			throws CollectionNotFoundException {
		return xstore.updateBinary(collection, docName, data);
	}

	@Override
	public List listDocuments(String collection)
			throws CollectionNotFoundException {
		return xstore.listDocuments(collection);
	}

	@Override
	public List listCollections(String collection)
			throws CollectionNotFoundException {
		return xstore.listCollections(collection);
	}

	/**
	 * The plugin decides the search depth and path format; ClassLoaderPlugin, for example, joins
	 * paths with "/" below the given collection.
	 */
	@Override
	public List deepListProcesses(String collection) throws CollectionNotFoundException {
		return xstore.deepListProcesses(collection);
	}

	@Override
	public boolean appendData(String collection, String docName, byte[] data)
			throws DocumentNotFoundException {
		return xstore.appendData(collection, docName, data);
	}

}
