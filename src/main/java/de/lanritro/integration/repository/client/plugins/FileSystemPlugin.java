package de.lanritro.integration.repository.client.plugins;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionAlreadyExistException;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentAlreadyExistException;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.XML2StringReader;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * FileSystem plugin. Enables storage of XML documents and binary files on the file system.
 */
public class FileSystemPlugin implements Xstore, Serializable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -5126028877830379512L;

	/**
	 * UNIX file system separator.
	 */
	private static final char FILE_SEP = '/';

	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(FileSystemPlugin.class);

	/*
	 * Shared SAX reader. Parsing is done through the synchronized parse method.
	 */
	private static final SAXReader reader = X4XMLReaderFactory.createSAXReader();

	/**
	 * Pattern for removing double slashes from URLs.
	 */
	private static final Pattern multipleSeparators = Pattern.compile("//+");

	/**
	 * String representation of repository path with trailing file separator char.
	 */
	private String repoURL;

	/**
	 * Saves length of UNIX style repository path with trailing '/' for reduction of database object names
	 */
	private int prefixLength;

	public FileSystemPlugin() {
		init(X4ConfigFactory.get().getValue("x4.xstore.repositoryPath"));
	}

	public FileSystemPlugin(String repositoryPath) {
		init(repositoryPath);
	}

	/**
	 * Initialization of unix style repository path.
	 * 
	 * @param repositoryPath
	 */
	private void init(String repositoryPath) {
		// getURL reads repoURL, so it must be empty first. Then every path counts as already
		// qualified and the containment check is skipped.
		repoURL = "";

		// The added '/' guarantees a trailing separator. For example "C:\repo\" becomes
		// "C:/repo//", which is collapsed to "C:/repo/", giving prefixLength 8.
		repoURL = getURL(repositoryPath + '/');

		prefixLength = repoURL.length();

		// disable validation and external entities (XXE prevention)
		try {
			// The reader is static and shared, so each construction sets these features on it
			// again. A failure is only logged and construction continues.
			reader.setFeature("http://xml.org/sax/features/validation", false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			LogHelper.generalError(e);
		}

	}

	/**
	 * This operation converts Windows style filesystem representation ("\\") to unix style.
	 * 
	 * @param path
	 * @return String
	 */
	private String getURL(String path) {
		return getURL("", path);
	}

	/**
	 * This operation assembles the repository path and the paths provided with the parameters and normalizes the result
	 * to UNIX style.
	 * 
	 * @param collection
	 *            path relative to repository path
	 * @param docName
	 *            relative path for collection and document
	 * @return String
	 */
	private String getURL(String collection, String docName) {
		String url;
		if (collection.length() == 0) {
			// A leading "\\" marks a UNC path. Only the backslashes after it become '/'.
			if (!docName.startsWith("\\\\")) {
				docName = docName.replace('\\', FILE_SEP);
			} else {
				// UNC path: keep the leading double backslash, convert the remaining backslashes
				docName = "\\\\" + docName.substring(2).replace('\\', FILE_SEP);
			}

			// docName may already contain repoURL
			if (docName.startsWith(repoURL)) {
				url = docName;
			} else {
				url = repoURL + docName;
			}
		} else {
			// The collection is normalised first and the document name is appended with a
			// separator.
			url = getURL(collection) + FILE_SEP + docName;
		}

		// Collapses any run of '/' into one, including doubles caused by empty collection or
		// document parts.
		if (url.indexOf("//") > -1) {
			url = multipleSeparators.matcher(url).replaceAll("/");
		}

		if (repoURL.length() > 0) {
			// Only the part below the repository is depth-checked, so ".." cannot climb above the
			// repository root. Paths not starting with repoURL are checked as they stand.
			checkWithinRepository(url.startsWith(repoURL) ? url.substring(repoURL.length()) : url);
		}
		return url;
	}

	/**
	 * Ensures that a path relative to the repository path does not leave the repository through ".." segments.
	 * 
	 * @param relativePath
	 *            path relative to the repository path
	 */
	private static void checkWithinRepository(String relativePath) {
		// Counts directory depth segment by segment. "a/../b" goes 1, 0, 1 and passes. "a/../../b"
		// goes 1, 0, -1 and throws. Empty and "." segments do not change depth.
		int depth = 0;
		// Splits on both '/' and '\' so backslashes left in UNC paths are counted too.
		for (String segment : relativePath.split("[/\\\\]")) {
			if (segment.equals("..")) {
				if (--depth < 0) {
					throw new IllegalArgumentException("Path leaves the repository: " + relativePath);
				}
			} else if (segment.length() > 0 && !segment.equals(".")) {
				depth++;
			}
		}
	}

	/**
	 * This operation returns the "collection" represented by a fully qualified path referenced by parameter "url".
	 * 
	 * @param url
	 * @return String
	 */
	private String getCollection(String url) {
		return getCollection("", url);
	}

	/**
	 * This operation returns the "collection" represented by two partial fully qualified paths contained in the
	 * parameters.
	 * 
	 * @param collection
	 * @param docName
	 * @return String
	 */
	private String getCollection(String collection, String docName) {
		// Removes the repository prefix and the last segment. With repo "C:/repo/",
		// "C:/repo/a/b.xml" gives "a/b.xml" and then "a". A remainder without '/' is returned
		// unchanged.
		String path = getURL(collection, docName).substring(prefixLength);

		int index = path.lastIndexOf('/');

		return index != -1 ? path.substring(0, index) : path;
	}

	/**
	 * This operation checks if a collection is present in the database.
	 * 
	 * @param url
	 *            to collection
	 * @throws CollectionNotFoundException
	 */
	private void checkCollection(String url) throws CollectionNotFoundException {
		// Checks the directory that getCollection derives from the path, not the path itself.
		String collection = getCollection(url);
		if (!existCollection(collection)) {
			throw new CollectionNotFoundException(collection);
		}
	}

	/**
	 * This operation checks if a document is present in the database.
	 * 
	 * @param url
	 *            to document
	 * @throws DocumentNotFoundException
	 */
	private void checkDocument(String url) throws DocumentNotFoundException {
		if (!existDocument("", url))// collection is empty, as url is already the complete path
			throw new DocumentNotFoundException(url);
	}

	/**
	 * This operation checks if a document is present in the database.
	 * 
	 * @param collection
	 * @param docName
	 * @throws DocumentNotFoundException
	 */
	private void checkDocument(String collection, String docName) throws DocumentNotFoundException {
		checkDocument(getURL(collection, docName));
	}

	/**
	 * This operation checks if a collection with the path specified in the parameter exists.
	 * 
	 * @param collection
	 * @return boolean
	 */
	public boolean existCollection(String collection) {
		File dir = new File(getURL(collection));
		if (dir.exists() && dir.isDirectory())
			return true;

		return false;
	}

	/**
	 * This operation checks if a document with the path specified in the parameter exists.
	 * 
	 * @param collection
	 * @param docName
	 * @return boolean
	 */
	public boolean existDocument(String collection, String docName) {
		String url = getURL(collection, docName);
		File file = new File(url);
		if (file.exists() && !file.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This operation returns all collections contained in the defined collection. Behaves like the Unix list command.
	 * 
	 * @param collection
	 * @return List
	 */
	public List<String> listCollections(String collection) throws CollectionNotFoundException {
		// Null is treated as the repository root.
		if (collection == null) {
			collection = "";
		}

		checkCollection(collection);

		File[] ls = new File(getURL(collection)).listFiles();
		if (ls == null) {
			throw new CollectionNotFoundException(collection);
		}
		List<String> result = new ArrayList<String>(ls.length);
		for (int i = 0; i < ls.length; i++) {
			// collections must not be hidden
			if (ls[i].isDirectory() && !ls[i].isHidden()) {
				result.add(ls[i].getName());
			}
		}

		return result;
	}

	/**
	 * This operation returns the documents contained in a defined collection. Behaves like the Unix list command.
	 * 
	 * @param collection
	 * @return List
	 * @throws CollectionNotFoundException
	 */
	public List<String> listDocuments(String collection) throws CollectionNotFoundException {
		checkCollection(collection);

		File[] ls = new File(getURL(collection)).listFiles();
		List<String> result = new ArrayList<String>(ls.length);
		for (int i = 0; i < ls.length; i++) {
			// documents must not be hidden
			if (!ls[i].isDirectory() && !ls[i].isHidden()) {
				result.add(ls[i].getName());
			}
		}
		return result;
	}

	/**
	 * Returns all processes located directly or indirectly within a given collection.
	 * 
	 * @param path
	 * @return list of process paths relative to the repository
	 * @throws CollectionNotFoundException
	 */
	public List<String> deepListProcesses(String path) throws CollectionNotFoundException {
		checkCollection(path);
		List<String> processList = new ArrayList<String>();

		// get path within filesystem
		deepListProcesses(processList, new File(getURL(path)));

		return processList;
	}

	/**
	 * This operation collects the processes contained in a defined collection and all of its possible sub collections.
	 * Behaves like the Unix list command, but recursive.
	 * 
	 * @param processNames
	 *            list the found processes are added to
	 * @param dir
	 *            directory to scan, not <code>null</code>.
	 */
	private void deepListProcesses(List<String> processNames, File dir) {
		File[] ls = dir.listFiles();
		// Hidden files and directories are skipped at every level.
		for (int i = 0; i < ls.length; i++) {
			// getURL converts File.getPath separators to '/' before the prefix is cut. For example
			// "C:\repo\a\p.xml" becomes "a/p.xml".
			if (!ls[i].isDirectory() && !ls[i].isHidden() && XstoreClient.isProcess(ls[i].getName())) {
				// CHECKSTYLE:OFF
				processNames.add(getURL(ls[i].getPath()).substring(prefixLength));
				// CHECKSTYLE:ON
			} else if (ls[i].isDirectory() && !ls[i].isHidden()) {
				deepListProcesses(processNames, ls[i]);
			}
		}
	}

	/**
	 * This operation creates a new collection.
	 * 
	 * @param collection
	 * @return boolean
	 */
	public boolean createCollection(String collection) throws CollectionAlreadyExistException {
		File dir = new File(getURL(collection));
		if (dir.exists()) {
			throw new CollectionAlreadyExistException(collection);
		} else {
			// mkdir creates only the last level and returns false if the parent is missing.
			return dir.mkdir();
		}
	}

	/**
	 * This operation moves a collection (folder) to another location (folder) in the file system.
	 * 
	 * @param collection
	 * @param oldCollection
	 * @param newCollection
	 * @return boolean
	 */
	public boolean alterCollection(String collection, String oldCollection, String newCollection)
			throws CollectionNotFoundException {
		String sourceFolder = getURL(collection, oldCollection);
		String targetFolder = getURL(collection, newCollection);

		// check source exists
		checkCollection(sourceFolder);

		// check target not yet exists
		if (existCollection(targetFolder)) {
			return false;
		}

		File source = new File(sourceFolder);
		File target = new File(targetFolder);

		return source.renameTo(target);
	}

	/**
	 * This operation deletes the specified collection including all of its containing documents and sub collections.
	 * 
	 * @param collection
	 * @return boolean
	 * @throws CollectionNotFoundException
	 */
	public boolean dropCollection(String collection) throws CollectionNotFoundException {
		checkCollection(collection);

		File dir = new File(getURL(collection));

		// delete all sub-folders and permitted files
		File[] ls = dir.listFiles();

		for (int i = 0; i < ls.length; i++) {
			if (ls[i].isDirectory()) {
				// Children are deleted before their directory because File.delete fails on a
				// non-empty directory.
				dropCollection(ls[i].getPath());
			} else {
				ls[i].delete();
			}
		}

		// delete folder
		return dir.delete();
	}

	/**
	 * Renames a document in the context of a collection. Is implemented as a move command.
	 * 
	 * @param collection
	 * @param oldDocName
	 * @param newDocName
	 * @return boolean
	 */
	public boolean alterDocument(String collection, String oldDocName, String newDocName)
			throws DocumentNotFoundException {
		// check if source exists
		checkDocument(collection, oldDocName);

		File inputFile = new File(getURL(collection, oldDocName));
		File outputFile = new File(getURL(collection, newDocName));

		return inputFile.renameTo(outputFile);
	}

	/**
	 * Duplicates the document in the same collection.
	 * 
	 * @param collection
	 * @param docName
	 * @param cloneDocName
	 * @return boolean
	 */
	public boolean duplicateDocument(String collection, String docName, String cloneDocName)
			throws DocumentNotFoundException {
		String source = getURL(collection, docName);
		String target = getURL(collection, cloneDocName);

		// check if source file exists
		checkDocument(source);

		try {
			FileChannel fcin = new FileInputStream(source).getChannel();
			FileChannel fcout = new FileOutputStream(target).getChannel();
			// The buffer is cleared before each read and flipped before each write, so only bytes
			// just read are written.
			ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

			while (true) {
				buffer.clear();
				if (fcin.read(buffer) == -1) {
					break;
				}
				buffer.flip();
				fcout.write(buffer);
			}

			fcin.close();
			fcout.close();

		} catch (Exception e) {
			String message = "Failed to duplicate document " + source + " to " + target;
			logger.warn(message, e);
			return false;
		}

		return true;
	}

	/**
	 * This operation appends the contents of a byte array to an existing document.
	 * 
	 * @param collection
	 * @param docName
	 * @param data
	 * @return boolean
	 */
	public boolean appendData(String collection, String docName, byte[] data) throws DocumentNotFoundException {
		String url = getURL(collection, docName);

		// check if document exists
		checkDocument(url);

		try {
			// Opened in append mode, so existing content is kept.
			FileOutputStream fout = new FileOutputStream(url, true);
			fout.write(data);
			fout.close();
		} catch (Exception e) {
			logger.warn("Failed to append data to " + url, e);
			return false;
		}

		return true;
	}

	/**
	 * This operation returns a specified Blob value as input binary stream.
	 * 
	 * @param collection
	 * @param dataName
	 * @return InputStream
	 */
	public InputStream selectBinary(String collection, String dataName) throws DocumentNotFoundException {
		String url = getURL(collection, dataName);

		try {
			return new FileInputStream(url);
		} catch (FileNotFoundException e) {
			throw new DocumentNotFoundException(url, e);
		}
	}

	/**
	 * This operation returns a specified XML document
	 * 
	 * @param collection
	 * @param docName
	 * @return String
	 */
	public String selectDocument(String collection, String docName) throws DocumentNotFoundException {
		String url = getURL(collection, docName);

		// check if document exists
		checkDocument(url);

		try {
			logger.debug("selectDocument url: " + url);
			URL fileUrl;
			if (!url.startsWith("\\\\")) {
				fileUrl = new File(url.replaceAll("\\+", "%2B")).toURL();
			} else {
				// UNC path: keep the leading double backslash, escape "+" in the rest
				fileUrl = new File("\\\\" + url.substring(2).replaceAll("\\+", "%2B")).toURL();
			}
			logger.debug("selectDocument external form url: " + fileUrl);

			return XML2StringReader.parse(fileUrl);
		} catch (Exception e) {
			String message = "Failed to select document " + url;
			logger.warn(message, e);
			throw new RuntimeException(message, e);
		}
	}

	/**
	 * This operation deletes a document and all of its containing elements and sub elements.
	 * 
	 * @param collection
	 * @param docName
	 * @return boolean
	 * @throws DocumentNotFoundException
	 */
	public boolean deleteDocument(String collection, String docName) throws DocumentNotFoundException {
		String url = getURL(collection, docName);

		// check if document exists
		checkDocument(url);

		return new File(url).delete();
	}

	/**
	 * This operation inserts a document in the database and its elements. This operation does not overwrite any
	 * existing documents.
	 * 
	 * @param collection
	 * @param docName
	 * @param document
	 * @return boolean
	 */
	public boolean insertDocument(String collection, String docName, String document)
			throws DocumentAlreadyExistException, CollectionNotFoundException {
		FileOutputStream fos = null;

		String url = getURL(collection, docName);

		checkCollection(url);

		File file = new File(url);
		// Insert never overwrites; an existing file raises an exception.
		if (file.exists()) {
			throw new DocumentAlreadyExistException(url);
		}

		try {
			// create new document here
			fos = new FileOutputStream(file);

			// creates a document object out of the document
			Document xmlDocument = parse(document);

			XMLWriter xw = new XMLWriter(fos);
			xw.write(xmlDocument);
			xw.close();// flush

			fos.close();
		} catch (Exception e) {
			String message = "Failed to insert document " + url;
			logger.warn(message, e);
			if (fos != null) {
				try {
					fos.close();
					// The stream is closed before the partial file is deleted, since an open
					// handle can block deletion on some platforms.
					file.delete();
				} catch (IOException e1) {
					logger.warn("Could not remove incomplete document " + url, e1);
				}
			}

			return false;
		}
		return true;
	}

	/**
	 * Updates a document in the database. This operation overwrites existing documents.
	 * 
	 * @param collection
	 * @param docName
	 * @param document
	 * @return <code>true</code> if update was successful.
	 * @throws CollectionNotFoundException
	 */
	public synchronized boolean updateDocument(String collection, String docName, String document)
			throws CollectionNotFoundException {
		FileOutputStream fos = null;

		String url = getURL(collection, docName);

		checkCollection(url);

		File file = new File(url);
		long timestamp = System.currentTimeMillis();
		// Both helper files share one timestamp, tying the pair to this call. The new content is
		// written to tmp so a failed parse or write leaves the existing file untouched.
		File tmp = new File(url + "." + timestamp + ".tmp");
		File old = new File(url + "." + timestamp + ".old");

		boolean isOK = false;
		// don't allow to overwrite read-only file
		if (file.exists() && !file.canWrite())
			throw new RuntimeException("Failed to update document " + url + ". File is read-only.");

		try {
			// create empty tmp file
			fos = new FileOutputStream(tmp);

			// creates a document object out of the document
			Document xmlDocument = parse(document);

			OutputFormat format = new OutputFormat();
			// The output encoding is taken from the document's own declaration, so the written
			// bytes match what the XML declares.
			format.setEncoding(XML2StringReader.getXMLEncoding(document));

			XMLWriter xmlWriter = new XMLWriter(fos, format);
			xmlWriter.write(xmlDocument);
			xmlWriter.flush();
			fos.flush();
			xmlWriter.close();
			fos.close();

			// An existing file is first moved to .old and tmp then takes its name. isOK is true
			// only if every step succeeded, and && stops at the first failure.
			if (!file.exists())
				isOK = tmp.renameTo(file);
			else
				isOK = (tmp.exists() && file.renameTo(old) && tmp.renameTo(file));

		} catch (IOException e) {
			String message = "Failed to update document " + url;
			logger.warn(message, e);

			try {
				fos.close();
			} catch (Exception e1) {
				// ignore
			}
			throw new RuntimeException(message, e);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		} finally {
			// A tmp file still present means the swap did not complete. It is removed and the
			// original is restored from .old. Otherwise the swap succeeded and .old is discarded.
			if (tmp.exists()) {
				tmp.delete();
				if (old.exists())
					old.renameTo(file);
			} else
				old.delete();
		}

		// A false rename result becomes an exception, so a normal return is always true.
		if (!isOK)
			throw new RuntimeException("Failed to update document " + url);
		return true;
	}

	/**
	 * This operation updates XML data stored in an existing Blob value.
	 * 
	 * @param collection
	 * @param dataName
	 * @param data
	 *            can be X4Document, String, Document or InputStream
	 * @return boolean
	 * @throws CollectionNotFoundException
	 */
	public boolean updateData(String collection, String dataName, Object data) throws CollectionNotFoundException {
		boolean success = true;
		FileOutputStream fos = null;
		String url = getURL(collection, dataName);

		checkCollection(url);

		// X4Document and InputStream data are written straight to the target file. String and
		// Document data go through updateDocument, which parses the XML and swaps via a temporary
		// file.
		if (data instanceof X4Document) {
			byte[] bytes = ((X4Document) data).getAsByteArray();
			try {
				fos = new FileOutputStream(new File(url));
				fos.write(bytes);
				fos.close();
			} catch (IOException ex) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
				throw new RuntimeException(ex.getMessage());
			}
		}

		if (data instanceof InputStream) {
			byte[] buff = new byte[4096];
			try {
				fos = new FileOutputStream(new File(url));
			} catch (FileNotFoundException ex) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
				return false;
			}
			// copy inputstream to file
			try {
				int l;
				// Only l bytes are written because the last read may fill the buffer partly.
				while ((l = ((InputStream) data).read(buff)) != -1) {
					fos.write(buff, 0, l);
				}
				fos.close();
			} catch (IOException ex) {
				try {
					fos.close();
				} catch (Exception e) {// ignore
				}
				throw new RuntimeException(ex.getMessage());
			}

		} else if (data instanceof String) {
			success = updateDocument(collection, dataName, (String) data);
		} else if (data instanceof Document) {
			success = updateDocument(collection, dataName, ((Document) data).asXML());
		}

		if (!success) {
			throw new RuntimeException("Unable to store file " + dataName);
		}

		return success;
	}

	/**
	 * This operation stores binary data in a file.
	 * 
	 * @param collection
	 * @param dataName
	 * @param data
	 *            String or InputStream
	 * @return boolean
	 */
	public boolean updateBinary(String collection, String dataName, Object data) throws CollectionNotFoundException {
		boolean success = true;
		String url = getURL(collection, dataName);

		checkCollection(url);

		// Unlike updateData, this closes the caller's stream once it is fully copied.
		if (data instanceof InputStream) {
			FileOutputStream fos = null;
			byte[] buff = new byte[4096];
			try {
				fos = new FileOutputStream(new File(url));
			} catch (FileNotFoundException ex) {
				throw new RuntimeException(ex.getMessage(), ex);
			}
			// copy inputstream to file
			try {
				int l;
				while ((l = ((InputStream) data).read(buff)) != -1) {
					fos.write(buff, 0, l);
				}
				fos.close();
				((InputStream) data).close();
			} catch (IOException ex) {
				throw new RuntimeException(ex.getMessage());
			}
		} else if (data instanceof String) {
			success = false;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(url));
				// getBytes uses the platform default charset.
				fos.write(((String) data).getBytes());
				fos.close();
				success = true;
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		return success;
	}

	// ================================================================================================================
	// Private non-interface methods
	//

	/**
	 * Synchronized parsing method
	 * 
	 * @param document
	 * 
	 * @return parsed XML document
	 * @throws DocumentException
	 */
	private synchronized Document parse(String document) throws DocumentException {
		synchronized (reader) {
			return reader.read(new StringReader(document));
		}
	}
}
