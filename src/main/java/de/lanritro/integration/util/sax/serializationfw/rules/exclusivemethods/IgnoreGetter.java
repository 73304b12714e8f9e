/*
 * Holds a getter name as a rule item. Its execute writes no SAX events, so the only thing it
 * contributes is the name that getMethodName returns.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.exclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.RuleItem;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Names a getter, such as "getPassword", that the ObjectSerializator must skip. Writes nothing
 * itself.
 */
public class IgnoreGetter implements RuleItem, Method
{
	/**
	 * Starts as the empty string rather than null, so getMethodName returns a non-null value until
	 * setMethodName is called.
	 */
	private String methodName = "";

	public IgnoreGetter()
	{
		super();
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public String getMethodName()
	{
		return methodName;
	}

	/**
	 * Leaves chandler untouched and ignores obj, rules and serFac.
	 */
	public void execute(ContentHandler chandler, Object obj, SerializationRules rules, SerializatorBuilder serFac) throws SAXException
	{
		// nothing to write
	}
}
