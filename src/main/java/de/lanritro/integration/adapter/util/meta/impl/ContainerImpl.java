/*
 * Container metadata shared by records and the descriptor: an ordered list of child entities, a
 * separator, an Order and a column count, on top of the EntityImpl fields. The separator is stored
 * unescaped on every set, and getEscapedSeparator reverses that for toString. toString prints the
 * container as an open tag, then each child's text on its own line, then a closing tag named after
 * the runtime class.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Order;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of the Container interface.
 *
 */
public class ContainerImpl extends EntityImpl implements Container {
	
	
	/**
	 * Null until set. elements(), findByIdentifier and toString dereference it, so a container
	 * needs a list before they are called; DefaultValues supplies an empty one.
	 */
	private Vector elements = null;
	private String separator = "";
	private Order order = null;
	/**
	 * -1 means no count was given.
	 */
	private int columnCount = -1;
	
	
	/**
	 * Default constructor for ContainerImpl
	 *
	 */
	public ContainerImpl() {
		super();
	}
	
	
	/**
	 * Constructor for ContainerImpl
	 * @param separator
	 * @param order
	 * @param columnCount
	 * @param elements
	 */
	public ContainerImpl(String separator, Order order, int columnCount, Vector elements) {
		this();
		// Goes through setSeparator so that the constructor argument is unescaped too, while
		// order, count and elements are stored as given.
		setSeparator(separator);
		this.order = order;
		this.columnCount = columnCount;
		this.elements = elements;
	}
	
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.util.meta.api.Container#getColumnCount()
	 */
	public int getColumnCount() {
		return this.columnCount;
	}
	
	
	/**
	 * Setter for the column count of this container
	 * @param i
	 */
	public void setColumnCount(int i) {
		this.columnCount = i;
	}


	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.util.meta.api.Container#elements()
	 */
	public Iterator elements() {
		return elements.iterator();
	}


	
	/**
	 * The elements of this container. Elements can be a Record or
	 * another Container
	 * @return Vector with all subelements
	 */
	public Vector getElements() {
		// Returns the live list, not a copy; DescriptorFactory adds children through it.
		return elements;
	}


	/**
	 * Setter for the elements of this Container
	 * This elements can be a Record or another Container
	 * @param elements
	 */
	public void setElements(Vector elements) {
		this.elements = elements;
	}


	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.util.meta.api.Container#getOrder()
	 */
	public Order getOrder() {
		return order;
	}


	/**
	 * Setter for the Order of a record, if a container includes more than one rows
	 * @param order
	 */
	public void setOrder(Order order) {
		this.order = order;
	}


	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.util.meta.api.Container#getSeparator()
	 */
	public String getSeparator() {
		return separator;
	}


	/**
	 * Setter for the column separator of this container
	 * The separator will be unescaped, i.e. a separator like '\r' => ASCII-13 will be handled
	 * @param separator
	 */
	public void setSeparator(String separator) {
		this.separator = unescapeString(separator);
	}
	
	
	/**
	 * Get the separator, escaped to
	 * . \t -> TAB
	 * . \r -> CR
	 * . \n -> LF
	 * @return String
	 */
	private String getEscapedSeparator() {
		StringBuffer sb = new StringBuffer();
		char[] ch = separator.toCharArray();
		
		// Only newline, CR and tab are turned back into backslash sequences, and every other
		// character is appended unchanged; a CR LF separator prints as \r\n.
		for (int i=0; i<ch.length; i++) {
			switch (ch[i]) {
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(ch[i]);
			}
		}
		return sb.toString();
	}


	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.util.meta.api.Container#findByIdentifier(java.lang.String)
	 */
	public Entity findByIdentifier(String identifier) {
		Iterator iter = this.elements();
		while (iter.hasNext()) {
			Entity e = (Entity) iter.next();
			// Returns the first direct child whose identifier string equals the argument. The
			// search does not descend into nested containers, and a null argument throws.
			if (identifier.equals(e.getIdentifier().getIdentifierString())) return e;
		}
		return null;
	}
	
	
	public String toString() {
		String s = super.toString();
		StringBuffer sb = new StringBuffer();
		// Cuts off the self-closing end of the superclass text so the tag can be reopened and hold
		// children.
		sb.append(s.substring(0, s.lastIndexOf("/>")));
		sb.append(" Order=\"" + this.getOrder() + "\"");
		sb.append(" Separator=\"" + this.getEscapedSeparator() + "\"");
		// A count of 3 gives Columns="3">, while the default -1 gives Columns="">.
		if (this.columnCount > -1) sb.append(" Columns=\"" + columnCount + "\">\n");
		else sb.append(" Columns=\"\">\n");
		Iterator iter = this.elements();
		while (iter.hasNext()) {
			Entity element = (Entity) iter.next();
			sb.append(element.toString() + "\n");
		}
		// The closing tag uses the fully qualified runtime class name, so a DescriptorImpl closes
		// with its own class name.
		sb.append("</" + this.getClass().getName() + ">");
		return sb.toString();
	}
}
