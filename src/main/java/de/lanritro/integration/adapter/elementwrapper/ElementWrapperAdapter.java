/*
 * Wraps an input document in a new root element named by the configuration bean. The input's root
 * is copied beneath it, or its text is used when it cannot be parsed. doWrap writes to the status
 * saved by init, so init must run first. On failure the error is logged, the status is set to
 * error, and a document holding the exception text is returned.
 */
package de.lanritro.integration.adapter.elementwrapper;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class ElementWrapperAdapter implements Adapter {

	private Status status;
	private ConfigurationBean cbean = new ConfigurationBean();

	public void cleanup() throws AdapterException {
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public X4Document doWrap(X4Document input) {
		try {
			DocumentFactory factory = DocumentFactory.getInstance();
			Document doc = factory.createDocument();
			// Create and remember the wrapper element
			Element root = factory.createElement(cbean.getName());
			
			doc.add(root);

			// A null input produces just the empty wrapper element.
			if(input != null) {
				try {
					Document dom4jDocument = input.getAsDocument();
					Element inputRoot = dom4jDocument.getRootElement();
					// A copy is needed because dom4j refuses to add a node that already belongs to
					// another document.
					Element inputRootCopy = (Element) inputRoot.createCopy();
					root.add(inputRootCopy);
				} catch (DocumentException ex) {
					String  docString = input.getAsString();
					root.setText(docString);
				}
			}
			status.setOk();
			return X4DocumentFactory.createX4Document(doc);
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
	}
}
