package de.lanritro.integration.repository.client.plugins;

import de.lanritro.integration.repository.CollectionAlreadyExistException;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentAlreadyExistException;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.XML2StringReader;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ClassLoaderPlugin is a read-only {@link Xstore} plugin that reads from the
 * <code>classpath:0</code> folder.
 * <p>
 * Documents and collections are looked up in an index built from the file
 * 0/index.xml.
 * </p>
 * 
 */
public class ClassLoaderPlugin implements Xstore, Serializable {

	private static final long serialVersionUID = 549593324193466268L;

	private static final Logger logger = Logger
			.getLogger(ClassLoaderPlugin.class);

	private static final char FILE_SEP = '/';

	/**
	 * Collapses runs of slashes, e.g. "a//b///c" becomes "a/b/c".
	 */
	private static final Pattern multipleSeparators = Pattern.compile("//+");

	// the root node is created during instantiation
	private Node root;

	/**
	 * A single node, either a folder (collection) or a file (document, data or
	 * binary).
	 * 
	 */
	class Node implements Serializable {

		final String name;
		Node parent = null;
		/**
		 * Non-null only for folders; isDirectory relies on this.
		 */
		List<Node> childNodes;

		Node(String name) {
			this.name = name;
		}

		/**
		 * Files can only be added to folders. Children keep index order, and duplicate names are
		 * allowed, with find returning the first match.
		 */
		Node addFile(String name) {
			if (isDirectory() == false) {
				throw new UnsupportedOperationException("Node " + this
						+ " is not a directory!");
			}
			Node child = new Node(name);
			child.parent = this;
			childNodes.add(child);
			return child;
		}

		/**
		 * The empty list makes the child count as a folder even when it has no entries.
		 */
		Node addDirectory(String name) {
			Node child = new Node(name);
			child.childNodes = new ArrayList<Node>();
			child.parent = this;
			childNodes.add(child);
			return child;
		}

		boolean isDirectory() {
			if (childNodes != null) {
				return true;
			}
			return false;
		}

		/**
		 * Overridden for nicer output.
		 */
		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * <p>
	 * Instantiates a new <code>ClassLoaderPlugin</code>, creates and stores the
	 * document and collection index.
	 * </p>
	 * <p>
	 * Unlike other plugins, this plugin is not a database, so it needs an index
	 * file. This class expects a file named <code>0/index.xml</code> below the
	 * classpath.
	 */
	public ClassLoaderPlugin() {
		try {
			// The root has the empty name and an empty child list, so find("") returns it and it
			// lists as a folder.
			root = new Node("");
			root.childNodes = new ArrayList<Node>();
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(new DefaultHandler() {

				// Tracks the folder being filled. It only moves into a folder and back to that
				// folder's parent, so addFile and addDirectory always run on a folder.
				private Node currentNode = root;

				public void startElement(String nsUri, String localName,
						String qName, Attributes atts) throws SAXException {
					// Relies on localName, which the default SAX2 reader fills because it is
					// namespace-aware. Other elements are ignored. A missing name attribute gives
					// a node named null, which find never matches.
					if (localName.equals("file")) {
						currentNode.addFile(atts.getValue("name"));
					} else if (localName.equals("folder")) {
						currentNode = currentNode.addDirectory(atts
								.getValue("name"));
					}
				}

				public void endElement(String nsUri, String localName,
						String qName) throws SAXException {
					if (localName.equals("folder")) {
						// Each closing folder goes up one level, so a well-nested index.xml leaves
						// currentNode back at root.
						currentNode = currentNode.parent;
					}
				}
			});
			// Any failure, including a malformed index.xml, is logged and rethrown as
			// RuntimeException, so no instance exists without an index.
			reader.parse(new InputSource(ClassLoaderPlugin.class
					.getClassLoader().getResourceAsStream("0/index.xml")));
		} catch (Exception e) {
			logger.error("Unable to load/parse 0/index.xml.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param path
	 *            Path of document or collection relative to the classpath:/0
	 *            folder.
	 * @return Full URL of <code>path</code>.
	 */
	private String getURL(String path) {
		// Normalizes a single path, e.g. "x//y/" becomes "x/y".
		return getURL("", path);
	}

	/**
	 * Returns the URL of the given document <code>docName</code> relative to
	 * the given <code>collection</code>; this simply appends both parameters,
	 * removes a trailing slash and collapses successive slashes.
	 * 
	 * @param collection
	 *            A collection valid within this ClassLoaderPlugin.
	 * @param docName
	 *            A document name valid within the given collection.
	 * @return The full URL for the given collection / document. No check is
	 *         performed whether the result exists.
	 */
	private String getURL(String collection, String docName) {
		String url;
		// The collection is normalized first by recursion. E.g. collection "a/b/" with docName
		// "c.wrf" gives "a/b/c.wrf", and docName "" gives "a/b".
		if (collection.length() == 0) {
			url = docName;
		} else {
			url = getURL(collection) + '/' + docName;
		}
		// All trailing slashes are removed, and that happens before collapsing, so "a//" ends as
		// "a".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		// save some cpu time if url does not contain multiple successive slashes
		if (url.indexOf("//") > -1) {
			url = multipleSeparators.matcher(url).replaceAll("/");
		}
		return url;
	}

	/**
	 * Find the node for the given <code>url</code> and returns it or
	 * <code>null</code> if no such node exists.
	 * 
	 * @param url
	 *            Full URL of a node.
	 * @return The <code>Node</code> for the given <code>url</code> or
	 *         <code>null</code> if no such node exists.
	 */
	private Node find(String url) {
		// The empty URL stands for the root folder.
		if (url.length() == 0) {
			return root;
		} else {
			return find(url, root);
		}
	}

	/**
	 * Find a node below the given node <code>node</code> by its
	 * <code>url</code> and returns it or <code>null</code> if no such node
	 * exists.
	 * 
	 * @param url
	 *            Full URL of a node.
	 * @return The <code>Node</code> for the given <code>url</code> or
	 *         <code>null</code> if no such node exists.
	 */
	private Node find(String url, Node node) {
		// Matches one segment per level against child names, exactly and case-sensitively; node
		// must be a folder. E.g. "a/b.xml" looks up "a" under root, then "b.xml" under a. A
		// leading slash makes the first segment empty, which matches no child.
		int index = url.indexOf(FILE_SEP);
		String segment = (index == -1) ? url : url.substring(0, index);
		for (Iterator<Node> i = node.childNodes.iterator(); i.hasNext();) {
			Node child = i.next();
			if (segment.equals(child.name)) {
				if (index == -1) {
					return child;
				} else {
					return find(url.substring(index + 1), child);
				}
			}
		}
		return null;
	}

	/**
	 * Any node passes, folders included, because existDocument does not tell files from folders.
	 */
	private void checkDocument(String url) throws DocumentNotFoundException {
		if (!existDocument("", url))
			throw new DocumentNotFoundException(url);
	}

	/*
	 * Interface methods implementation.
	 */

	@Override
	public boolean existDocument(String collection, String docName) {
		// True for folders as well as files.
		if (find(getURL(collection, docName)) != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean existCollection(String collection) {
		// True for files as well as folders.
		if (find(getURL(collection)) != null) {
			return true;
		}
		return false;
	}

	@Override
	public String selectDocument(String collection, String docName)
			throws DocumentNotFoundException {
		String path = getURL(collection, docName);
		checkDocument(path);
		// The index path is used unchanged as the class-path resource name, so index folders must
		// mirror the resource layout.
		URL url = ClassLoaderPlugin.class.getClassLoader().getResource(path);
		try {
			return XML2StringReader.parse(url);
		} catch (Exception e) {
			// Parse failures become unchecked and keep the cause's message.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public InputStream selectBinary(String collection, String dataName)
			throws DocumentNotFoundException {
		String url = getURL(collection, dataName);
		checkDocument(url);
		// Returns null if the index lists the path but no such resource exists. The caller closes
		// the stream.
		return ClassLoaderPlugin.class.getClassLoader()
				.getResourceAsStream(url);
	}

	@Override
	public List<String> listDocuments(String collection)
			throws CollectionNotFoundException {
		// "" lists the root. The result holds the names directly below the folder, in index order,
		// without subfolders.
		Node folder = find(getURL(collection));
		if (folder == null) {
			throw new CollectionNotFoundException(collection);
		}
		List<String> list = new ArrayList<String>();
		for (Iterator<Node> i = folder.childNodes.iterator(); i.hasNext();) {
			Node node = i.next();
			if (node.isDirectory() == false) {
				list.add(node.name);
			}
		}
		return list;
	}

	@Override
	public List<String> listCollections(String collection)
			throws CollectionNotFoundException {
		// Same lookup as listDocuments, but keeps only folders.
		Node folder = find(getURL(collection));
		if (folder == null) {
			throw new CollectionNotFoundException(collection);
		}
		List<String> list = new ArrayList<String>();
		for (Iterator<Node> i = folder.childNodes.iterator(); i.hasNext();) {
			Node node = i.next();
			if (node.isDirectory()) {
				list.add(node.name);
			}
		}
		return list;
	}

	public List<String> deepListProcesses(String path)
			throws CollectionNotFoundException {
		// Returned names are paths from the root, e.g. "a/b/p.wrf". Each folder's processes come
		// before those of its subfolders.
		if (existCollection(path) == false) {
			throw new CollectionNotFoundException(path);
		}
		List<String> processList = new ArrayList<String>();
		deepListProcesses(processList, path);
		return processList;
	}

	private void deepListProcesses(List<String> processNames, String path)
			throws CollectionNotFoundException {
		// The root stays "" so its children get no leading slash. Other paths get one trailing
		// slash, which getURL strips again when listing. E.g. "a" lists as "a/", adds "a/p.wrf"
		// and recurses into "a/b".
		if (path.length() > 0) {
			path += "/";
		}
		for (String document : listDocuments(path)) {
			if (XstoreClient.isProcess(document)) {
				processNames.add(path + document);
			}
		}
		for (String collection : listCollections(path)) {
			deepListProcesses(processNames, path + collection);
		}
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean alterDocument(String collection, String oldDocName,
			String newDocName) throws DocumentNotFoundException {
		// Writing is not supported: this and the methods below throw
		// UnsupportedOperationException, since the index is fixed at construction.
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean alterCollection(String collection, String oldCollection,
			String newCollection) throws CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean duplicateDocument(String collection, String docName,
			String cloneDocName) throws DocumentNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean deleteDocument(String collection, String docName)
			throws DocumentNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean dropCollection(String collection)
			throws CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean insertDocument(String collection, String docName,
			String content) throws DocumentAlreadyExistException,
			CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean updateDocument(String collection, String docName,
			String document) throws CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean updateData(String collection, String docName, Object data)
			throws CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean updateBinary(String collection, String docName, Object data)
			throws CollectionNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean createCollection(String collection)
			throws CollectionAlreadyExistException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	@Override
	public boolean appendData(String collection, String docName, byte[] data)
			throws DocumentNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For {@link ClassLoaderPlugin}, this method is not implemented
	 */
	public long getDocumentSize(String collection, String docName)
			throws RemoteException, DocumentNotFoundException,
			CollectionNotFoundException {
		// Not declared by Xstore, so it can only be called through a ClassLoaderPlugin reference.
		throw new UnsupportedOperationException();
	}
}
