/*
 * Holds the metadata of one field-like entity: id, name, an Identifier, a Length, prefix and
 * suffix text, mandatory and multiple flags, a parent Container and optional extra attributes.
 * Prefix and suffix pass through unescapeString when set, so backslash escapes are stored as the
 * real characters. asXML renders everything as one self-closing tag named after the runtime class,
 * and toString delegates to it. Equality uses the trimmed name and id, while the hash uses the
 * name alone.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Identifier;
import de.lanritro.integration.adapter.util.meta.api.Length;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>EntityImpl</code> stellt eine Implementation zum Interface
 * <code>Entity</code>.
 * <p>
 * 
 */
public class EntityImpl implements Entity
{
	/**
	 * Created on the first setAttribute call; while it is null, getAttribute returns null and
	 * asXML adds no extra attributes.
	 */
	private Hashtable attributes = null;

	private String id = null;

	private Identifier identifier = null;

	private Length length = null;

	private String name = null;

	private Container parent = null;

	private String prefix = null;

	private String suffix = null;
	
	private boolean mandatory = false;
	
	private boolean multiple = false;
	
	/**
	 * Stored values are cast to String, so a value stored through setAttribute that is not a
	 * String makes this call throw ClassCastException.
	 */
	public String getAttribute(String name)
	{
		if (attributes == null)
		{
			return null;
		}
		else
		{
			return (String) attributes.get(name);
		}
	}
	
	public void setAttribute(String name, Object value)
	{
		if (attributes == null)
		{
			attributes = new Hashtable();
		}
		
		attributes.put(name, value);
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setIdentifier(Identifier identifier)
	{
		this.identifier = identifier;
	}
	
	public void setLength(Length length)
	{
		this.length = length;
	}
	
	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}
	
	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * The argument must really be a Container; any other Entity fails the cast with
	 * ClassCastException.
	 */
	public void setParent(Entity parent)
	{
		this.parent = (Container) parent;
	}
	
	/**
	 * Prefix and suffix must be non-null, because unescapeString turns its argument into a char
	 * array directly.
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = unescapeString(prefix);
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = unescapeString(suffix);
	}
	
	public String getId()
	{
		return id;
	}
	
	public Identifier getIdentifier()
	{
		return identifier;
	}
	
	public Length getLength()
	{
		return length;
	}
	
	public boolean isMandatory()
	{
		return mandatory;
	}
	
	public boolean isMultiple()
	{
		return multiple;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Container getParent()
	{
		return parent;
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	public String getSuffix()
	{
		return suffix;
	}
	
	/**
	 * Unescape all CTRL characters or unicodes in the given string.
	 * 
	 * @param	data	The element string.
	 * @return	An unescaped String.
	 */
	public static String unescapeString(String data)
	{
		char[] ch = data.toCharArray();
		
		StringBuffer sb = new StringBuffer();
		
		boolean wasSlash = false;
		
		// Single pass with a flag that records a preceding backslash; a lone backslash at the very
		// end is dropped because nothing follows to consume the flag.
		for (int i = 0; i < ch.length; i++)
		{
			if (!wasSlash)
			{
				if (ch[i] == '\\')
				{
					wasSlash = true;
				}
				else
				{
					sb.append(ch[i]);
				}
			}
			else
			{
				switch (ch[i])
				{
					case 'u':
					{
						// Reads exactly four hex digits after the u, so a backslash followed by
						// u0041 yields the character with code 0x41; fewer than four remaining
						// characters throw IndexOutOfBoundsException, and non-hex digits throw
						// NumberFormatException.
						sb.append((char) Integer.parseInt(new String(ch, i + 1, 4), 16));
						
						// Together with the loop's own increment, this moves past all four digits.
						i = i + 4;
						
						break;
					}
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					// Any character not listed here produces no output, so the backslash and that
					// character both vanish; a doubled backslash is dropped the same way.
					case 'n': sb.append('\n'); break;
				}
				
				wasSlash = false;
			}
		}
		
		return sb.toString();
	}
	
	public String asXML(String prefix)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(prefix);
		// Fixed attributes come first, then extras in Hashtable enumeration order rather than
		// insertion order; null fields print as the text null.
		sb.append("<" + getClass().getName());
		sb.append(" Id=\"" + getId() + "\"");
		sb.append(" Name=\"" + getName() + "\" ");
		// The identifier must be set, since its toString is called directly; it supplies the
		// Identifier, IdentifierPos and IdentifierLength attributes.
		sb.append(getIdentifier().toString());
		sb.append(" Length=\"" + getLength() + "\"");
		sb.append(" Prefix=\"" + getPrefix() + "\"");
		sb.append(" Suffix=\"" + getSuffix() + "\"");
		sb.append(" Mandatory=\"" + isMandatory() + "\"");
		sb.append(" Multiple=\"" + isMultiple() + "\"");
		
		if (attributes != null)
		{
			for (Enumeration enumer = attributes.keys(); enumer.hasMoreElements();)
			{
				Object key = enumer.nextElement();
				
				sb.append(" " + key + "=\"" + attributes.get(key) + "\"");
			}
		}

		sb.append("/>");
		
		return sb.toString();
	}
	
	public String asXML()
	{
		return asXML("");
	}
	
	public String toString()
	{
		return asXML();
	}

	/**
	 * Gibt zurück, ob eine gegebene <code>Entity</code> der aktuellen
	 * <code>EntityImpl</code> gleich ist oder nicht.
	 * <p>
	 * Zum Vergleich werden die Merkmale Name und ID einer Entity benutzt.
	 * 
	 * @return true if equal else false
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof Entity)
		{
			// Both sides are trimmed, so name " A " with id "1" equals name "A" with id "1"; a
			// null name or id on either side throws NullPointerException.
			if (((Entity) obj).getName().trim().equals(this.getName().trim())
					&& ((Entity) obj).getId().trim().equals(this.getId().trim()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		// Only the name is used, so entities that differ only in id share a hash code.
		return getName().hashCode();
	}
}
