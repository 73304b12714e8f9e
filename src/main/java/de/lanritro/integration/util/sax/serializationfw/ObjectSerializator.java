/*
 * Writes any object as SAX events by reflection. Simple values become text, and other objects
 * become one child element per qualifying getter, named after that getter. Each getter result, or
 * each array entry, goes back to the SerializatorBuilder, which picks its serializator (this
 * class, a list, map, reference or rule-defined one). Nested beans therefore recurse through
 * buildSerializator, serialize and closeSerializationBranch. Rules from setSerializationRules can
 * drop getters through IgnoreGetter items, and setObjectId supplies the id attribute for the
 * wrapping element.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.sax.serializationfw.rules.RuleItem;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.Rule;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;
import de.lanritro.integration.util.sax.serializationfw.rules.exclusivemethods.IgnoreGetter;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ObjectSerializator implements Serializator
{
	private static final Logger logger = Logger.getLogger(ObjectSerializator.class);
	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	private SerializationRules rules;
	private String id;

	public ObjectSerializator()
	{
		super();
		id = "";
	}

	/**
	 * Wraps the output in elname only when it is not null, so an Integer 5 with elname "count"
	 * gives <count>5</count>. With a null elname the content is written bare, which is how the map
	 * serializator embeds plain keys. The id attribute needs both a non-null elname and a
	 * non-blank id.
	 */
	public void serialize(Object beanObject, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		if (chandler == null)
			throw new NullPointerException("BeanSerializator: ContentHandler is null.");
		if (beanObject == null)
			throw new NullPointerException("BeanSerializator: bean is null.");
		try
		{
			if (elname != null)
			{
				AttributesImpl atts = new AttributesImpl();
				if (id != null && id.trim().length() > 0)
					atts.addAttribute("", "id", "id", "", id);
				chandler.startElement("", elname, elname, atts);
			}

			Class cl = beanObject.getClass();
			if (!TypeUtils.isSimpleDataType(cl))
			{
				// getMethods includes inherited public methods and returns them in no particular
				// order, so the order of child elements is not fixed.
				Method[] ms = cl.getMethods();
				for (int i = 0; i < ms.length; i++)
				{
					int modifier = ms[i].getModifiers();
					// The native check keeps out Object.getClass, which is public, non-static and
					// native and would otherwise pass the get prefix test.
					if (Modifier.isPublic(modifier) 
							&& !Modifier.isStatic(modifier) 
							&& !Modifier.isAbstract(modifier) 
							&& !Modifier.isNative(modifier))
						if (isGetterForSerialization(cl, ms[i].getName()) 
								&& ms[i].getParameterTypes().length == 0
								&& (ms[i].getName().startsWith("get") 
								|| ms[i].getName().startsWith("is")))
						{
							if (TypeUtils.isArrayType(ms[i].getReturnType()))
								serializeArray(beanObject, ms[i], chandler, serFac);
							else
								serialize(beanObject, ms[i], chandler, serFac);
						}
				}
			}
			else
				serializeSimpleDataType(beanObject, chandler);
			if (elname != null)
				chandler.endElement("", elname, elname);
		}
		catch (InvocationTargetException e)
		{
			// Reflection failures that reach here are logged and rethrown as SAXException, and the
			// elname end tag is then not written.
			LogHelper.generalError(e);
			throw new SAXException(e);
		}
		catch (IllegalAccessException e)
		{
			LogHelper.generalError(e);
			throw new SAXException(e);
		}
	}

	/**
	 * A getter that throws is logged and skipped, and a getter returning null only logs a warning.
	 * In both cases no element appears for that property and the remaining getters are still
	 * written.
	 */
	private void serialize(Object beanObject, Method method, ContentHandler chandler, SerializatorBuilder serFac) throws IllegalAccessException, SAXException
	{
		Object o = null;
		try
		{
			if (beanObject == null)
				return;

			o = method.invoke(beanObject);
			if (o == null)
				logger.warn(MessageFormat.format(bundle.getString("ixcon_sax_getter_returns_null"), new Object[] { beanObject.getClass() + "." + method.getName() }));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
		}

		if (o != null)
		{
			// The name comes from getMethodName, so getFirstName writes firstName.
			// closeSerializationBranch must follow to pop what buildSerializator pushed.
			Serializator serializator = serFac.buildSerializator(o, rules);
			//Ein Element wird fuer jede Methode erzeugt.
			serializator.serialize(o, getMethodName(method), chandler, serFac);
			serFac.closeSerializationBranch();
		}
	}

	private void serializeSimpleDataType(Object beanObject, ContentHandler chandler) throws SAXException
	{
		char[] tmp = beanObject.toString().toCharArray();
		chandler.characters(tmp, 0, tmp.length);
	}

	/**
	 * Each non-null element gets its own serializator and is pushed and popped on the builder
	 * stack. Null elements are skipped. Example: a getter
	 * getData returning {1,2,3} writes <data>AQID</data>.
	 */
	private void serializeArray(Object beanObject, Method method, ContentHandler chandler, SerializatorBuilder serFac) throws IllegalAccessException, InvocationTargetException, SAXException
	{
		Object o = null;
		try
		{
			o = method.invoke(beanObject);
			if (o == null)
				logger.warn(MessageFormat.format(bundle.getString("ixcon_sax_getter_returns_null"), new Object[] { beanObject.getClass() + "." + method.getName() }));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
		}
		if (o != null)
		{
			int l = Array.getLength(o);
			if (!(o instanceof byte[]))
			{

				// Entries are written one after another under the same getter-derived name with no
				// enclosing element, so getItems returning two beans gives two sibling items
				// elements.
				Serializator serializator = null;
				for (int i = 0; i < l; i++)
				{
					Object entry = Array.get(o, i);
					if (entry == null)
						continue;
					serializator = serFac.buildSerializator(entry, rules);
					serializator.serialize(entry, getMethodName(method), chandler, serFac);
					serFac.closeSerializationBranch();
				}
			}
			else
			// BinaryData is a special kind of Array type.
			{
				chandler.startElement("", getMethodName(method), getMethodName(method), new AttributesImpl());
				byte[] buff = (byte[]) o;
				buff = Base64.encodeBase64(buff);
				char[] ch = new String(buff).toCharArray();
				chandler.characters(ch, 0, ch.length);
				chandler.endElement("", getMethodName(method), getMethodName(method));
			}
		}
	}

	/**
	 * Strips a leading is or get and lowercases the next character: getName gives name and
	 * isActive gives active. Any name starting with is counts, so isbn gives bn, and a method
	 * named just get gives an empty string.
	 */
	private String getMethodName(Method method)
	{
		String methodName = "unknown";

		if (method.getName().startsWith("is"))
			methodName = method.getName().substring(2);
		if (method.getName().startsWith("get"))
			methodName = method.getName().substring(3);
		if (methodName.trim().length() > 0)
		{
			char ch = methodName.charAt(0);
			methodName = Character.toLowerCase(ch) + methodName.substring(1);
		}
		return methodName;
	}

	public void setSerializationRules(SerializationRules rules)
	{
		this.rules = rules;
	}

	/**
	 * Without a rule for the class, every getter qualifies. IgnoreGetter entries apply only when
	 * the rule's preferred serializator is exactly this class, not a subclass. They match the full
	 * method name, such as getPassword, not password.
	 */
	private boolean isGetterForSerialization(Class cl, String methodName)
	{
		Rule rule = (rules != null) ? rules.getRule(cl) : null;
		if (rule == null)
			return true; // If no serialization rules are registered all getters are serializable by default.
		if (rule.getPreferedSerializator().getClass().equals(this.getClass()))
		{
			Iterator it = rule.getMethodList().iterator();
			while (it.hasNext())
			{
				RuleItem m = (RuleItem) it.next();
				if (m instanceof IgnoreGetter)
				{
					IgnoreGetter igetter = (IgnoreGetter) m;
					if (igetter.getMethodName().equals(methodName))
						return false;
				}
			}
			return true;
		}
		return true;

	}

	public void setObjectId(String id)
	{
		this.id = id;
	}
}
