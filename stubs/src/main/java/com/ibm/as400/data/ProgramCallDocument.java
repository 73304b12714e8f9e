/* Stand-in for the IBM Toolbox for Java (jt400) and the IBM i host it calls, which can not run here: the members the PCML adapters call. */
package com.ibm.as400.data;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A PCML document, loaded as a class path resource, whose programs are called on the system.
 * The stand-in's IBM i system runs every program (path /QSYS.LIB/&lt;lib&gt;.LIB/&lt;pgm&gt;.PGM)
 * as an echo: the init values of its input fields, in document order, fill its output fields and
 * the output fields of their structs, element by element; an inputoutput field keeps its init
 * value; a slot left over gets the type's empty value (0, ""). Values are typed as the toolbox
 * gives them: char String, int/bin2 Short, int 4/bin4 Integer, int 8/bin8 Long, packed/zoned
 * BigDecimal (scale precision or decimalPos), float Float/Double.
 */
public class ProgramCallDocument {

	private final AS400 system;

	private final Element root;

	private final Map values = new HashMap();

	private final Map messages = new HashMap();

	public ProgramCallDocument(AS400 system, String docName) throws PcmlException {
		this.system = system;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader.getResourceAsStream(docName);
		if (in == null)
			in = loader.getResourceAsStream(docName + ".pcml");
		if (in == null)
			throw new PcmlException("PCML document " + docName + " not found");
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
		} catch (Exception e) {
			throw new PcmlException("PCML document " + docName + " can not be parsed: " + e);
		}
	}

	/**
	 * Nothing runs on a system here; the call only echoes init values into the output fields,
	 * where the toolbox would send the parameters to the IBM i program and read back what the
	 * program set.
	 */
	public boolean callProgram(String name) throws PcmlException {
		Element program = element("program", name);
		if (program == null)
			throw new PcmlException("program " + name + " not found in the document");
		if (!system.signOn())
			throw new PcmlException("sign-on to the system failed: no user profile");
		List result = new ArrayList();
		String path = program.getAttribute("path").toUpperCase();
		if (!path.matches("/QSYS\\.LIB/[^/]+\\.LIB/[^/]+\\.PGM")) {
			result.add(new AS400Message("CPF9811", "Program " + program.getAttribute("path") + " not found."));
			messages.put(name, result);
			return false;
		}
		messages.put(name, result);
		LinkedList inputs = new LinkedList();
		NodeList data = program.getElementsByTagName("data");
		for (int i = 0; i < data.getLength(); i++) {
			Element d = (Element) data.item(i);
			if (d.getAttribute("usage").equals("input"))
				inputs.add(d.getAttribute("init"));
		}
		for (int i = 0; i < data.getLength(); i++) {
			Element d = (Element) data.item(i);
			String usage = d.getAttribute("usage");
			String qualified = name + "." + d.getAttribute("name");
			if (usage.equals("inputoutput"))
				values.put(qualified, convert(d, d.getAttribute("init")));
			else if (usage.equals("output"))
				fill(d, qualified, inputs);
		}
		return true;
	}

	/** fills the output field d (an array for a count, the fields of its struct for a struct) */
	private void fill(Element d, String qualified, LinkedList inputs) throws PcmlException {
		int count = d.getAttribute("count").length() == 0 ? 0 : Integer.parseInt(d.getAttribute("count"));
		if (d.getAttribute("type").equals("struct")) {
			Element struct = element("struct", d.getAttribute("struct"));
			if (struct == null)
				throw new PcmlException("struct " + d.getAttribute("struct") + " not found in the document");
			NodeList fields = struct.getElementsByTagName("data");
			for (int i = 0; i < fields.getLength(); i++)
				values.put(qualified + "." + ((Element) fields.item(i)).getAttribute("name"), new Object[Math.max(count, 1)]);
			for (int e = 0; e < Math.max(count, 1); e++)
				for (int i = 0; i < fields.getLength(); i++) {
					Element f = (Element) fields.item(i);
					((Object[]) values.get(qualified + "." + f.getAttribute("name")))[e] = convert(f, next(inputs));
				}
		} else {
			Object[] elements = new Object[Math.max(count, 1)];
			for (int e = 0; e < elements.length; e++)
				elements[e] = convert(d, next(inputs));
			values.put(qualified, elements);
		}
	}

	private static String next(LinkedList inputs) {
		return inputs.isEmpty() ? "" : (String) inputs.removeFirst();
	}

	private static Object convert(Element d, String value) throws PcmlException {
		String type = d.getAttribute("type");
		String length = d.getAttribute("length");
		boolean empty = value.trim().length() == 0;
		try {
			if (type.equals("char"))
				return value;
			if (type.equals("bin2") || type.equals("int") && (length.equals("2") || length.length() == 0))
				return new Short(empty ? 0 : Short.parseShort(value.trim()));
			if (type.equals("bin4") || type.equals("ubin2") || type.equals("int") && length.equals("4"))
				return new Integer(empty ? 0 : Integer.parseInt(value.trim()));
			if (type.equals("bin8") || type.equals("ubin4") || type.equals("int") && length.equals("8"))
				return new Long(empty ? 0 : Long.parseLong(value.trim()));
			if (type.equals("packed") || type.equals("zoned")) {
				String scale = d.getAttribute("precision").length() > 0 ? d.getAttribute("precision") : d.getAttribute("decimalPos");
				return new BigDecimal(empty ? "0" : value.trim()).setScale(scale.length() == 0 ? 0 : Integer.parseInt(scale),
						BigDecimal.ROUND_HALF_UP);
			}
			if (type.equals("float4") || type.equals("float") && length.equals("4"))
				return new Float(empty ? 0 : Float.parseFloat(value.trim()));
			if (type.startsWith("float"))
				return new Double(empty ? 0 : Double.parseDouble(value.trim()));
			if (type.equals("byte"))
				return value.getBytes();
		} catch (NumberFormatException e) {
			throw new PcmlException("value '" + value + "' not valid for " + d.getAttribute("name") + " of type " + type);
		}
		throw new PcmlException("type " + type + " of " + d.getAttribute("name") + " not supported");
	}

	private Element element(String tag, String name) {
		NodeList list = root.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
			if (((Element) list.item(i)).getAttribute("name").equals(name))
				return (Element) list.item(i);
		return null;
	}

	public AS400Message[] getMessageList(String name) throws PcmlException {
		List list = (List) messages.get(name);
		if (list == null)
			throw new PcmlException("program " + name + " has not been called");
		return (AS400Message[]) list.toArray(new AS400Message[list.size()]);
	}

	/**
	 * Without indices this gives element 0 of an array field, where the toolbox throws a
	 * PcmlException for too few indices.
	 */
	public Object getValue(String name) throws PcmlException {
		return getValue(name, new int[] { 0 });
	}

	/** indices beyond the dimensions of the field are ignored */
	public Object getValue(String name, int[] indices) throws PcmlException {
		if (!values.containsKey(name))
			throw new PcmlException("no value for " + name);
		Object value = values.get(name);
		if (!(value instanceof Object[]))
			return value;
		Object[] elements = (Object[]) value;
		if (indices[0] < 0 || indices[0] >= elements.length)
			throw new PcmlException("index " + indices[0] + " out of range for " + name);
		return elements[indices[0]];
	}
}
