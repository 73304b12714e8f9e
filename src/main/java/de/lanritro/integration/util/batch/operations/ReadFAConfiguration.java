/*
 * Reads a configuration document, keeping the root's code attribute and a map from each Parameter
 * child's name attribute to its value attribute. isSpecifiedFA and getParameter answer for the
 * last file applied.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ReadFAConfiguration implements Operation {

	private ReadDocument reader = new ReadDocument();
	private String faCode = null;
	private Map params = null;

	public void apply(File file) {
		params = new HashMap();
		reader.apply(file);
		Document document = reader.getDocument();
		// Null when the root has no code attribute.
		faCode = document.getRootElement().attributeValue("code");
		List parameters = document.getRootElement().selectNodes("Parameter");
		Iterator iterator = parameters.iterator();
		while(iterator.hasNext()) {
			Element parameterEl = (Element)iterator.next();
			// A repeated name keeps the later value, and a missing value attribute is stored as
			// null.
			params.put(parameterEl.attributeValue("name"), parameterEl.attributeValue("value"));
		}
	}

	public String summary() {
		return "";
	}

	/**
	 * @param code the code of the specified FA.
	 * @return true if code equals the FA code, otherwise false.
	 */
	public boolean isSpecifiedFA(String code) {
		// Throws if faCode is null, either before any apply or when the root lacked a code
		// attribute.
		return faCode.equals(code);
	}

	public String getParameter(String paramName) {
		return (String)params.get(paramName);
	}

}
