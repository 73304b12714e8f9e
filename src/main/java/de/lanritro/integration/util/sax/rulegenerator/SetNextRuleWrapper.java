/*
 * Describes a Digester set-next rule by its method name and writes it out as SAX events:
 * flushToContentHandler emits one empty set-next-rule element with a methodname attribute, so
 * methodName "addItem" gives <set-next-rule methodname="addItem"/>. The pattern argument is not
 * kept, so equality and the written element depend only on the method name.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import java.io.Serializable;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SetNextRuleWrapper implements RuleWrapper, Serializable
{
	private static final long serialVersionUID = -4283421756419817334L;
	private String methodName;

	public SetNextRuleWrapper(String pattern, String methodName)
	{
		this.methodName = methodName;
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj instanceof SetNextRuleWrapper)
		{
			SetNextRuleWrapper other = (SetNextRuleWrapper) obj;
			return other.methodName.equals(methodName);
		}
		else
			return false;
	}

	public String toString()
	{
		return getClass().toString() + "[" + methodName + "]";
	}

	public void flushToContentHandler(ContentHandler chandler) throws SAXException
	{
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "methodname", "methodname", "", methodName);
		chandler.startElement("", "set-next-rule", "set-next-rule", atts);
		chandler.endElement("", "set-next-rule", "set-next-rule");
	}
}
