package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * <p>
 * Facility for holding Elements
 * </p>
 */
public class ElementRegistry {
	/**
	 * A list rather than a map, so insertion order is kept and duplicate names are allowed. The
	 * writers use this order as the output order.
	 */
	private List store = new Vector();
	
	/**
	 *
	 * <p>
	 * store Column
	 * </p>
	 * @param id, String
	 * @param col, Column
	 */
	public void store(final String id, final Column col) {
		// The id is not kept. getElement matches on the element's own name instead.
		store.add(col);
	}
	
	/**
	 *
	 * <p>
	 * store Record
	 * </p>
	 * @param id, String
	 * @param rec, Record
	 */
	public void store(final String id, final Record rec) {
		store.add(rec);
	}
	
	/**
	 *
	 * <p>
	 * retrieve stored Element by id
	 * </p>
	 * @param id
	 * @return the Element stored under the id.
	 * Null if no Element is under this id find
	 */
	public Object getElement(final String id) {
		
		final Iterator it = store.iterator();
		while(it.hasNext()) {
			final Element el = (Element)it.next();
			// Matching ignores case and the first match wins. An element with a null name throws
			// NullPointerException here.
			if(el.getName().equalsIgnoreCase(id)) {
				return el;
			}
		}
		return null;
	}
	
	/**
	 *
	 * <p>
	 * Helper to inspect a retrieved element
	 * </p>
	 * @param element
	 * @return true if the element is a Column
	 */
	public static boolean isColumn(final Object element) {
		return (element instanceof Column);
	}
	
	/**
	 *
	 * <p>
	 * Helper to inspect a retrieved element
	 * </p>
	 * @param element
	 * @return true if the element is a Record
	 */
	public static boolean isRecord(final Object element) {
		return (element instanceof Record);
	}
	
	/**
	 *
	 * <p>
	 * Helper to inspect a retrieved element
	 * </p>
	 * @param obj
	 * @return true if the element is a DocumentDescriptor
	 */
	public static boolean isDescriptor(final Object obj) {
		return (obj instanceof DocumentDescriptor);
	}
	
	/**
	 *
	 * <p>
	 * get from store iterator
	 * </p>
	 * @return Iterator
	 */
	public Iterator iterator() {
		// Iterates over the live list.
		return store.iterator();
	}
	
}
