/* Stand-in for the SAP IDoc class library for JCo 2 (com.sap.mw.idoc), which no registry serves: the IDoc documents and segments the SAP adapters and the RFC server use, built on the IDoc types of the in-memory system com.sap.standin.SAPSystem. */
package com.sap.mw.idoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Builds IDocs from the dom4j definition elements of the in-memory system: a Segment accepts only
 * the child segment types and fields its definition element lists, throwing IDoc.Exception
 * otherwise, and checkSyntax counts each child type recursively against its min and max (defaults
 * 0 and 9999999). A Document roots a segment in the IDoc type element and keeps control values in
 * a map whose unset keys read as "", so the address getters, which have no setters, always give
 * "". Its number stays "" until received() takes one from SAPSystem. toXML nests segments with
 * SEGMENT="1" under IDOC BEGIN="1" and escapes only & and <.
 */
public class IDoc {

	public static class Exception extends RuntimeException {
		public Exception(String message) {
			super(message);
		}
	}

	/** The IDoc types of the system a client reaches. */
	public static class Repository {
		private final String name;

		public Repository(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** A segment of an IDoc: its fields and its child segments, as the segment type allows. */
	public static class Segment {
		private final Element def;
		private final Map fields = new LinkedHashMap();
		private final List children = new ArrayList();

		Segment(Element def) {
			this.def = def;
		}

		public String getType() {
			return def.attributeValue("name", def.attributeValue("type"));
		}

		public Segment addChild(String type) {
			for (Iterator it = def.elements("segment").iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				if (child.attributeValue("name").equals(type)) {
					Segment s = new Segment(child);
					children.add(s);
					return s;
				}
			}
			throw new Exception("Segment type " + type + " is not allowed under " + getType());
		}

		public void setField(String name, String value) {
			for (Iterator it = def.elements("field").iterator(); it.hasNext();)
				if (((Element) it.next()).attributeValue("name").equals(name)) {
					fields.put(name, value);
					return;
				}
			throw new Exception("Field " + name + " is not a member of segment " + getType());
		}

		public String getString(String name) {
			String value = (String) fields.get(name);
			return value == null ? "" : value;
		}

		/** Checks the number of each child segment type against its min and max. */
		void checkSyntax() {
			for (Iterator it = def.elements("segment").iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				int n = 0;
				for (Iterator c = children.iterator(); c.hasNext();)
					if (((Segment) c.next()).def == child)
						n++;
				int min = Integer.parseInt(child.attributeValue("min", "0"));
				int max = Integer.parseInt(child.attributeValue("max", "9999999"));
				if (n < min || n > max)
					throw new Exception("Segment " + child.attributeValue("name") + " occurs " + n + " times under "
							+ getType() + ", allowed " + min + " to " + max);
			}
			for (Iterator c = children.iterator(); c.hasNext();)
				((Segment) c.next()).checkSyntax();
		}

		void toXML(StringBuffer sb, String tag, String attributes) {
			sb.append('<').append(tag).append(attributes).append('>');
			for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append('<').append(e.getKey()).append('>').append(((String) e.getValue()).replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(e.getKey()).append('>');
			}
			for (Iterator it = children.iterator(); it.hasNext();) {
				Segment s = (Segment) it.next();
				s.toXML(sb, s.getType(), " SEGMENT=\"1\"");
			}
			sb.append("</").append(tag).append('>');
		}
	}

	/** An IDoc: control record and the data segments under its root segment. */
	public static class Document {
		private final String type;
		private final Segment root;
		private String idocNumber = "", messageType = "";
		private final Map control = new LinkedHashMap();

		public Document(Element def) {
			type = def.attributeValue("type");
			root = new Segment(def);
			messageType = def.attributeValue("message", "");
		}

		public Segment getRootSegment() {
			return root;
		}

		public String getIDocType() {
			return type;
		}

		public String getIDocNumber() {
			return idocNumber;
		}

		/** The system numbers an IDoc when it takes it. */
		public void received() {
			idocNumber = com.sap.standin.SAPSystem.nextIDocNumber();
		}

		public String getMessageType() {
			return messageType;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}

		private String get(String key) {
			String value = (String) control.get(key);
			return value == null ? "" : value;
		}

		public void setRecipientPort(String v) { control.put("RCVPOR", v); }
		public void setRecipientPartnerType(String v) { control.put("RCVPRT", v); }
		public void setRecipientPartnerNumber(String v) { control.put("RCVPRN", v); }
		public void setRecipientPartnerFunction(String v) { control.put("RCVPFC", v); }
		public void setSenderPort(String v) { control.put("SNDPOR", v); }
		public void setSenderPartnerType(String v) { control.put("SNDPRT", v); }
		public void setSenderPartnerNumber(String v) { control.put("SNDPRN", v); }
		public void setSenderPartnerFunction(String v) { control.put("SNDPFC", v); }

		public String getRecipientPort() { return get("RCVPOR"); }
		public String getRecipientPartnerType() { return get("RCVPRT"); }
		public String getRecipientPartnerNumber() { return get("RCVPRN"); }
		public String getRecipientPartnerFunction() { return get("RCVPFC"); }
		public String getRecipientAddress() { return get("RCVSAD"); }
		public String getRecipientLogicalAddress() { return get("RCVLAD"); }
		public String getSenderPort() { return get("SNDPOR"); }
		public String getSenderPartnerType() { return get("SNDPRT"); }
		public String getSenderPartnerNumber() { return get("SNDPRN"); }
		public String getSenderPartnerFunction() { return get("SNDPFC"); }
		public String getSenderAddress() { return get("SNDSAD"); }
		public String getSenderLogicalAddress() { return get("SNDLAD"); }

		public void checkSyntax() {
			root.checkSyntax();
		}

		/** @return &lt;TYPE&gt;&lt;IDOC BEGIN="1"&gt; with the data segments; the control record travels apart */
		public String toXML() {
			StringBuffer sb = new StringBuffer("<").append(type).append('>');
			root.toXML(sb, "IDOC", " BEGIN=\"1\"");
			return sb.append("</").append(type).append('>').toString();
		}

		public String toString() {
			return toXML();
		}
	}

	public static class DocumentList {
		private final List documents = new ArrayList();

		public DocumentList(Document document) {
			documents.add(document);
		}

		public Document first() {
			return (Document) documents.get(0);
		}

		public Iterator iterator() {
			return documents.iterator();
		}

		public int size() {
			return documents.size();
		}
	}
}
