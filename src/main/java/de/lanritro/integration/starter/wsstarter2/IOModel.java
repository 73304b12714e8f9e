/*
 * Picks how much of a SOAP 1.1 message an operation handles: the whole Envelope, its Body, or the
 * first element inside the Body. getElement asks the next outer level and descends one step,
 * giving null once a level is missing. createResponse wraps the content one level and hands it
 * outward until ENVELOP puts it in a new Document.
 */
package de.lanritro.integration.starter.wsstarter2;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public enum IOModel {

	CONTENT {

		@Override
		public Element getElement(Document message) {
			Element body = BODY.getElement(message);
			if (body == null) {
				return null;
			}
			@SuppressWarnings("unchecked")
			List<Element> children = body.elements();
			// An empty Body gives null; with several children, only the first is used.
			if (children.size() == 0) {
				return null;
			}
			return children.get(0);
		}

		@Override
		public Document createResponse(Element content) {
			Element env = DocumentFactory.getInstance().createElement(
					new QName("Body", NAMESPACE));
			env.add(content);
			return BODY.createResponse(env);
		}
	},
	BODY {

		@Override
		public Element getElement(Document message) {
			Element root = ENVELOP.getElement(message);
			if (root == null) {
				return null;
			}
			return root.element(new QName("Body", NAMESPACE));
		}

		@Override
		public Document createResponse(Element content) {
			Element env = DocumentFactory.getInstance().createElement(
					new QName("Envelope", NAMESPACE));
			env.add(content);
			return ENVELOP.createResponse(env);
		}
	},
	ENVELOP {

		@Override
		public Element getElement(Document message) {
			Element root = message.getRootElement();
			// Local name and namespace must both match, so an Envelope in another namespace gives
			// null.
			if (!"Envelope".equals(root.getName())
					|| !NAMESPACE.getURI().equals(root.getNamespaceURI())) {
				return null;
			}
			return root;
		}

		@Override
		public Document createResponse(Element content) {
			Document ret = DocumentFactory.getInstance().createDocument();
			ret.add(content);
			return ret;
		}
	};

	private static final Namespace NAMESPACE = new Namespace("SOAP",
			"http://schemas.xmlsoap.org/soap/envelope/");

	public abstract Element getElement(Document message);

	public abstract Document createResponse(Element content);
}
