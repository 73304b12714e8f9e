package de.lanritro.integration.adapter.merge;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The Xmerge action combines its inputs to a new X4Document. If all inputs are xml documents,
 * a root element named "Merge" is created and the input documents are appended to it.
 * Otherwise the contents of the inputs are concatenated.
 */
public class Xmerge extends X4ModuleImpl implements X4Module, X4ModuleStates, Serializable {
	private final static long serialVersionUID = 3273103553954711208L;
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(Xmerge.class);
	/**
	 * The resource bundle for this class
	 */
	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Array which stores the inputs
	 */
	private X4Document[] X4inputs = null;

	/**
	 * @see X4Module#cleanUp()
	 */
	public void cleanUp() {
	}

	/**
	 * @see X4Module#Passivate()
	 */
	public boolean Passivate() {
		return true;
	}

	/**
	 * @see X4Module#Activate()
	 */
	public boolean Activate() {
		return true;
	}

	/**
	 * This method runs the action
	 */
	public void executeAction() throws iXconException {
		logger.debug("Starting merge.");

		// Checks that inputs are not null
		if (inputs != null) {
			// One slot per entry in the input map, filled in ascending port order.
			X4inputs = new X4Document[inputs.size()];
			logger.debug("Testing input types");
			logger.debug("Inputs: " + inputs);

			// Checks that all inputs are Xml Documents and if not then it is an InputStream
			boolean is_InputStream = false;
			try {
				// Ports are tried as 1, 2, 3 and so on, and gaps are skipped. The loop ends once
				// as many documents are found as the map holds, and num counts them.
				for (int num = 0, i = 1; num < inputs.size(); i++) {
					Integer key = new Integer(i);
					if (inputs.containsKey(key)) {
						try {
							logger.debug("Creating X4Document from input with key: " + key);
							// Each input is wrapped as an X4Document with no encoding or mime type
							// given.
							X4Document doc = X4DocumentFactory.createX4Document(inputs.get(key), null, null);
							X4inputs[num] = doc;
							// getAsDocument only probes whether the input parses as XML. After the
							// first failure, later inputs are not probed.
							if (!is_InputStream) {
								logger.debug("X4Document: " + doc + " . Calling getAsDocument on new X4Document.");
								doc.getAsDocument();
							}
						} catch (DocumentException e) {
							// A single input that does not parse switches the whole merge to byte
							// concatenation.
							is_InputStream = true;
						}
						num++;
					}
				}

				if (is_InputStream) {
					mergeInputStreams();
				} else {
					mergeDocuments();
				}
			} catch (X4DocumentException e) {
				result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				status = -1;
				logger.error(bundle.getString("general_input_not_x4doc"), e);
			} catch (Exception e) {
				result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				status = -1;
				LogHelper.generalError(e);
			}
		} else {
			// Without an input map, the single input is passed through unchanged.
			if (input != null) {
				result = input;
				status = 1;
			} else {
				logger.error(bundle.getString("general_no_input"));
				result = null;
				status = -1;
			}
		}
	}

	/**
	 * This method merges the Inputs as Documents
	 */
	private void mergeDocuments() {
		logger.debug("Merging inputs as Documents");

		// Checks if the encodings are the same
		String encoding = X4inputs[0].getEncoding();
		boolean sameEncodings = true;
		for (int i = 0; i < X4inputs.length; i++) {
			if (encoding == null ? X4inputs[i].getEncoding() != null : !encoding.equals(X4inputs[i].getEncoding())) {
				sameEncodings = false;
			}
		}
		logger.debug("Documents have same encoding: " + sameEncodings);

		// Creates the root
		Document res_doc = null;
		try {
			res_doc = DocumentHelper.parseText("<Merge/>");
		} catch (Exception e) {
			logger.debug("Unable to create root element: " + e.getMessage(), e);
		}

		// If all input Documents have the same encoding, then it is set the new Document with that encoding
		if (sameEncodings) {
			logger.debug("Setting encoding: " + encoding);
			res_doc.setXMLEncoding(encoding);
		} else {
			logger.debug("Using default encoding UTF-8");
		}

		Element root = res_doc.getRootElement();

		// Adds alls elements from all inputs Documents to the root
		for (int i = 0; i < X4inputs.length; i++) {
			try {
				X4Document doc = X4inputs[i];
				addElement(root, doc.getAsDocument());
			} catch (DocumentException e) {
				logger.error(MessageFormat.format(bundle.getString("xmerge_document_exception"), e.getMessage()), e);
				status = -1;
				result = null;
				return;
			} catch (X4DocumentException e) {
				result = null;
				status = -1;
				logger.error(bundle.getString("general_input_not_x4doc"), e);
				return;
			}
		}
		result = X4DocumentFactory.createX4Document(res_doc);
		status = 1;
	}

	/**
	 * This method merges the Inputs as InputStreams
	 */
	private void mergeInputStreams() {
		logger.debug("Merging inputs as InputStreams.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Informations to create the new X4Document
		String encoding = null;
		String mimeType = null;
		boolean areAllSameEncoding = true;
		boolean areAllSameMimeType = true;
		boolean areAllText = true;
		boolean areAllBinary = true;
		// ask the input X4Documents for their encoding and mime type and remember if they are all
		// the same or not and if binary or text
		for (int i = 0; i < X4inputs.length; i++) {
			X4Document doc = X4inputs[i];
			// A null encoding or mime type is not taken as the reference. A later null compared
			// against a set value counts as a mismatch.
			if (encoding == null) {
				encoding = doc.getEncoding();
			} else if (!encoding.equals(doc.getEncoding())) {
				areAllSameEncoding = false;
			}
			if (mimeType == null) {
				mimeType = doc.getMimeType();
			} else if (!mimeType.equals(doc.getMimeType())) {
				areAllSameMimeType = false;
			}
			// Each input counts as binary or text. A mix clears both flags and falls to the last
			// branch.
			if (!MimeTypeUtils.isBinary(doc.getMimeType())) {
				areAllBinary = false;
			} else {
				areAllText = false;
			}
		}

		// add all inputs to the output
		try {
			// Binary inputs are joined byte for byte. Differing encodings drop the encoding, and
			// differing mime types give application/octet-stream.
			if (areAllBinary) {
				addAllToStream(out, X4inputs, null);
				if (!areAllSameEncoding) {
					encoding = null;
				}
				if (!areAllSameMimeType) {
					mimeType = "application/octet-stream";
				}
			} else if (areAllText) {
				if (areAllSameEncoding) {
					addAllToStream(out, X4inputs, null);
				} else {
					encoding = "UTF-8";
					addAllToStream(out, X4inputs, encoding);
				}
				if (!areAllSameMimeType) {
					mimeType = "text/plain";
				}
			} else {
				// Text mixed with binary is allowed only when all encodings agree. The bytes are
				// then joined as application/octet-stream.
				if (!areAllSameEncoding) {
					logger.error(errorMessage(X4inputs));
					result = null;
					status = -1;
					return;
				}
				addAllToStream(out, X4inputs, null);
				mimeType = "application/octet-stream";
			}
		} catch (IOException e) {
			logger.error(MessageFormat.format(bundle.getString("xmerge_io_error"), e.getMessage()), e);
			status = -1;
			result = null;
			return;
		} catch (X4DocumentException e) {
			result = null;
			status = -1;
			logger.error(bundle.getString("general_input_not_x4doc"), e);
			return;
		}
		result = X4DocumentFactory.createX4Document(out.toByteArray(), encoding, mimeType);
		status = 1;
	}

	/**
	 * This method writes all X4Documents to the OutputStream
	 * 
	 * @param out
	 *            the OutputStream where to write to
	 * @param docs
	 *            the X4Documents that have to be concatenated
	 * @param encoding
	 *            the encoding used, or null for the documents' own bytes
	 * @throws IOException
	 */
	private void addAllToStream(OutputStream out, X4Document[] docs, String encoding) throws IOException {
		for (int i = 0; i < docs.length; i++) {
			X4Document doc = docs[i];
			// With no encoding each document's own bytes are written. Otherwise each one is
			// converted to the given encoding first.
			if (encoding == null) {
				out.write(doc.getAsByteArray());
			} else {
				out.write(doc.getAsByteArray(encoding));
			}
		}
	}

	/**
	 * This method creates a String representing X4Documents information
	 * 
	 * @param docs
	 *            the X4Documents to represent
	 * @return string representing the documents with their informations
	 */
	private String errorMessage(X4Document[] docs) {
		String message = "Incompatible input documents:[";
		for (int i = 0; i < docs.length; i++) {
			X4Document doc = docs[i];
			// For example, "Incompatible input documents:[(mimeType: text/xml, encoding:
			// UTF-8)(mimeType: image/png, encoding: null)]".
			message = message.concat("(" + "mimeType: " + doc.getMimeType() + ", " + "encoding: " + doc.getEncoding() + ")");
		}
		message = message.concat("]");
		return message;
	}

	/**
	 * This method adds a Document to the new root. If the root element of the Document is named
	 * "Merge", copies of its child elements are added; otherwise a copy of the root element is added.
	 * 
	 * @param new_root
	 *            the root of the Document where to add the elements
	 * @param old_doc
	 *            the Document that has to be merged in the new_root
	 */
	private void addElement(Element new_root, Document old_doc) {
		Element old_root = old_doc.getRootElement();
		// The name must match "Merge" exactly and with the same case. Merging an earlier merge
		// result therefore flattens it: <Merge><a/><b/></Merge> plus <c/> gives
		// <Merge><a/><b/><c/></Merge>.
		if (old_root.getName().compareTo("Merge") == 0) {
			List elements_list = old_root.elements();
			for (int j = 0; j < elements_list.size(); j++) {
				// Copies are added because an element can belong to only one parent, so the input
				// documents stay unchanged.
				Element child = ((Element) elements_list.get(j)).createCopy();
				new_root.add(child);
			}
		} else {
			Element new_child = old_root.createCopy();
			new_root.add(new_child);
		}
	}

	/**
	 * This action has no parameters in the Element form.
	 * 
	 * @param parameters
	 *            Element with the parameters, not used
	 * @return always true
	 */
	public boolean setParameters(Element parameters) {
		return true;
	}
	
	/**
	 * Passes the parameters to the base class.
	 */
    @Override
    public boolean setParameters(Map parameters) {
		super.setParameters(parameters);

        return true;
    }

	/**
	 * Adds an input document for the given port.
	 */
	public void addInput(Integer port, X4Document doc) {
		// The map is created on first use. Ports should start at 1 and a port given twice keeps
		// the later document.
		if (inputs == null) {
			inputs = new Hashtable();
		}
		inputs.put(port, doc);
	}

	/**
	 * Sets the single input document.
	 */
	public void setInput(X4Document doc) {
		input = doc;
	}
}
