package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * <p>
 * Holds a complete definition of a GDV file.
 * It is the root sequence of an GDV XML-Definition.
 * </p>
 */
public class DocumentDescriptor implements Holder, Element {
	/**
	 * Records are kept in definition order, and DocumentInstance.writeIt uses this order as the
	 * output order.
	 */
	private List records = new Vector();
	private String name;
	
    /**
     * 
     * @see Object#toString()
     */
	public String toString() {
		
		StringBuffer buff = new StringBuffer();
		
		buff.append( new StringBuilder( "Descriptor[" ).append( name ).append( "]:\n" ).toString() );
		
		buff.append("Records:\n");
		Iterator it = records.iterator();
		while(it.hasNext())
			buff.append( new StringBuilder( "\t" ).append( it.next().toString() ).append( "\n" ).toString() );
		
		return buff.toString();
	}
	
	/**
	 * 
	 * <p>
	 * Set name from a descriptor
	 * </p>
	 * @param name
	 */	
	public void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * 
	 * <p>
	 * Set separator from a record
	 * </p>
	 * @param recordSeparator
	 */	
	public void setRecordSeparator(final String recordSeparator) {
		// currently not used
	}
	
	/**
	 * 
	 * @see Holder#add(Object)
	 */
	public void add(final Object obj) {
		// Anything other than a Record throws ClassCastException. The parser only adds Records
		// here.
		final Record rec = (Record)obj;
		records.add(rec);
	}
	
	/**
	 * 
	 * @see Holder#getElementRegistry()
	 */
	public ElementRegistry getElementRegistry() {
		// A new registry is built on every call.
		return toElementRegistry();
	}
	
	/**
	 * 
	 * @see Holder#toElementRegistry()
	 */
	public ElementRegistry toElementRegistry() {
		// The registry keeps insertion order and looks up names ignoring case. If two records
		// share a name, the first one wins.
		ElementRegistry reg = new ElementRegistry();
		Iterator it = records.iterator();
		while(it.hasNext()) {
			Record rec = (Record)it.next();
			reg.store(rec.getName(), rec);
		}
		return reg;
	}
	
	/**
	 * 
	 * @see Element#getName()
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 
	 * @see Element#defaultFlush(OutputStream)
	 */
	public void defaultFlush(OutputStream out) throws IOException {
		//write each included Record to stream
		final Iterator it = records.iterator();
		// Writes every record's default content, which is padded empty columns.
		while(it.hasNext()) {
			final Element el = (Element)it.next();
			el.defaultFlush(out);
		}
	}
}
