/*
 * Holds a Digester pattern and method name for a set-top rule and offers two ways to use them.
 * addToDigester registers the rule directly on a Commons Digester through addSetTop.
 * flushToContentHandler writes it as an empty set-top-rule element. Only the method name appears
 * in that element, as the methodname attribute; the pattern is read through getPattern and also
 * counts for equals and toString.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import java.io.Serializable;

import org.apache.commons.digester.Digester;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SetTopRuleWrapper implements RuleWrapper, Serializable
{
	private static final long serialVersionUID = -368067493304607699L;
	private String pattern;
	private String methodName;

	public SetTopRuleWrapper(String pattern, String methodName)
	{
		this.pattern = pattern;
		this.methodName = methodName;
	}

	public void addToDigester(Digester digester)
	{
		digester.addSetTop(pattern, methodName);
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj instanceof SetTopRuleWrapper)
		{
			SetTopRuleWrapper other = (SetTopRuleWrapper) obj;
			if (other.pattern.equals(pattern) && other.methodName.equals(methodName))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public String toString()
	{
		return getClass().toString() + "[" + pattern + "," + methodName + "]";
	}

	public String getPattern()
	{
		return pattern;
	}

	public void flushToContentHandler(ContentHandler chandler) throws SAXException
	{
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "methodname", "methodname", "", methodName);
		chandler.startElement("", "set-top-rule", "set-top-rule", atts);
		chandler.endElement("", "set-top-rule", "set-top-rule");
	}
}
