/*
 * Serializes a bean by running the rule-defined steps for its runtime class. serialize fetches the
 * Rule for beanObject.getClass() from the rules given earlier to setSerializationRules, then
 * executes each Method of the rule's list in order, passing the handler, bean, rules and builder.
 * The elname argument and the object id are not used.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.Rule;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ConfigurableSerializator implements Serializator
{
	private SerializationRules rules;

	public ConfigurableSerializator()
	{
		super();
	}

	public void serialize(Object beanObject, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		Rule rule = rules.getRule(beanObject.getClass());
		Iterator it = rule.getMethodList().iterator();
		while (it.hasNext())
		{
			Method m = (Method) it.next();
			m.execute(chandler, beanObject, rules, serFac);
		}
	}

	public void setSerializationRules(SerializationRules rules)
	{
		this.rules = rules;
	}

	public void setObjectId(String id)
	{
	}
}
