/*
 * Reads, stores or removes the current input in the engine context under a configured key, chosen
 * by the "action" parameter. Each run first merges dynamic parameters into params, then reads
 * action and key from them, so dynamic values replace configured ones with the same name. Values
 * fetched by get or remove are turned into an X4Document by handleInputDocContext. Status ends as
 * 1 on success, 0 when remove finds nothing, and -1 on an empty key, a missing get value or a
 * failed conversion.
 */
package de.lanritro.integration.engine.module.context;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;

public class Xcontext extends X4ModuleImpl implements X4Module, X4ModuleStates {

	private static final long serialVersionUID = -6044357203320223969L;

	private static final Logger logger = Logger.getLogger(Xcontext.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Action names are compared ignoring case, and put also ignores surrounding whitespace.
	 */
	private static final String PUT = "put";
	private static final String REMOVE = "remove";
	private static final String GET = "get";

	private String action;
	private String key;

	/**
	 * Requires both action and key; it logs whichever is missing first and returns false, leaving
	 * the fields unchanged.
	 */
	private boolean parseParameters() {

		if (params.containsKey("action")) {
			action = (String) params.get("action");
			if (params.containsKey("key")) {
				key = (String) params.get("key");
				return true;
			} else {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
						new Object[] { MDC.getActionLabel(), "key" }));
				return false;
			}
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
					new Object[] { MDC.getActionLabel(), "action" }));
			return false;
		}
	}

	public void executeAction() throws iXconException {

		// add dynParams to params
		addDynParams();

		parseParameters();

		// Result defaults to the input, so put and the early key check pass the input on
		// unchanged.
		result = input;

		if (key == null || "".equals(key)) {
			status = -1;
			logger.warn(bundle.getString("xcontext_key_not_specified"));
			return;
		}

		// put in context
		if (action.trim().equalsIgnoreCase(PUT)) { // parameter name
			// in xml file is action
			try {
				// Stores the raw input object, not a converted document; conversion happens only
				// when the value is read back.
				engineCTX.setObject(key, input);
				status = 1;
			} catch (Exception e) {
				status = -1;
				logger.warn(MessageFormat.format(bundle.getString("xcontext_value_not_specified"), new Object[] { key }));
			}

		} // remove from context
		else if (action.equalsIgnoreCase(REMOVE)) {
			try {
				// The value is read and converted before removal, so a conversion failure returns
				// early and leaves the entry in the context.
				Object value = engineCTX.getObject(key);
				// convert value to X4Document
				result = handleInputDocContext(value);
			} catch (X4DocumentException ex1) {
				status = -1;
				return;
			}

			engineCTX.removeObject(key);
			if (result != null) {
				status = 1;
			} else { // value not found
				// A missing key yields a null document and status 0 rather than an error.
				status = 0;
			}
		} else if (action.equalsIgnoreCase(GET)) {
			try {
				Object value = engineCTX.getObject(key);
				// Unlike remove, get treats a missing value as a failure with status -1.
				if (value == null) {
					logger.error("Value under key \"" + key + "\" is null.");
					status = -1;
					return;
				}

				result = handleInputDocContext(value);

			} catch (X4DocumentException ex1) {
				status = -1;
				return;
			}

			if (result != null) {
				status = 1;
			} else { // value not found
				status = 0;
			}
		} else {
			// exception not supported action
			logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"),
					new Object[] { MDC.getActionLabel(), action }));
			throw new UnsupportedOperationException("Operation [" + action + "] is not supported.");
		}
	}

	public void cleanUp() {

	}

	/**
	 * Copies each dynamic parameter into params, replacing configured entries with the same name;
	 * nothing happens when there are none.
	 */
	private void addDynParams() {

		logger.debug("addDynParams - entry");
		if (inputDynParams != null) {
			Object key;
			Object val;

			for (Iterator iter = inputDynParams.keySet().iterator(); iter.hasNext();) {
				key = iter.next();
				val = inputDynParams.get(key);

				params.put(key, val);
			}
		}
		logger.debug("addDynParams - exit");
	}

	/**
	 * Converts the input to X4Document type. Returned result object should be X4Document
	 * or null if there is no valid XML input for engine.
	 */
	protected X4Document handleInputDocContext(final Object obj) throws iXconException {

		// If input is null - create null X4Document object.
		if (obj == null) {
			return null;
		}
		X4Document doc;
		// A ready X4Document is used as is, a dom4j Document is wrapped with its own XML encoding
		// and text/xml, and strings and streams are parsed with no encoding or type given; any
		// other object throws.
		if (obj instanceof X4Document) {
			doc = (X4Document) obj;
		} else if (obj instanceof Document) {
			doc = X4DocumentFactory.createX4Document((Document) obj,
					((Document) obj).getXMLEncoding(), "text/xml");
		} else if (obj instanceof String) {
			doc = X4DocumentFactory.createX4Document((String) obj, null, null);
		} else if (obj instanceof InputStream) {
			doc = X4DocumentFactory.createX4Document((InputStream) obj, null, null);
		} else {
			throw new iXconException("Can not handle the input as XML document.");
		}
		return doc;
	}

}
