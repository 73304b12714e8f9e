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
 * Object class for Records
 * in a <code>DocumentDescriptor</code> definition.
 * The <code>Record</code> is build by an 
 * {@link DocumentDescriptorParserHandler}.
 * </p>
 */
public class Record implements Holder, Element {
	/**
	 * Sub-records and columns are kept in separate lists. Wherever the two are combined, all
	 * sub-records come before all columns, whatever the XML order.
	 */
	private List subRecords = new Vector();
	private List columns = new Vector();
	private String name;

	/**
	 * 
	 * <p>
	 * <strong>IMPORTANT:</strong> this is not implemented, the identifier is ignored.
	 * </p>
	 * <p>
	 * set Identifier from Record
	 * </p>
	 * @param identifier
	 */
	public void setIdentifier(final String identifier) {
		// not used
	}
	
	/**
	 * 
	 * <p>
	 * set Name from Record
	 * </p>
	 * @param name
	 */
	public void setName(final String name) {
		this.name = name;
	}
	
    /**
     * 
     * @see Object#toString()
     */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		buff.append( new StringBuilder( "Record[" ).append( name ).append( "]:\n" ).toString() );
		
		// SubRecord
		Iterator it = subRecords.iterator();
		while(it.hasNext())
            buff.append( new StringBuilder( " " ).append( it.next().toString() ).toString() );
		// Column
		it = columns.iterator();
		while(it.hasNext())
            buff.append( new StringBuilder( " " ).append( it.next().toString() ).toString() );
		
		return buff.toString();
	}
	
	/**
	 * 
	 * @see Holder#add(Object)
	 */
	public void add(final Object obj) {
		// Objects of any other type are dropped silently.
		if(obj instanceof Column)
			columns.add((Column)obj);
		if(obj instanceof Record)
			subRecords.add((Record)obj);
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
	 * @see Holder#toElementRegistry()
	 */
	public ElementRegistry toElementRegistry() {
		// Sub-records are stored first, then columns. RecordInstance.writeIt and
		// Record4990Instance.flushInstance write in this order.
		ElementRegistry reg = new ElementRegistry();

		//add subrecord
		Iterator it = subRecords.iterator();
		while(it.hasNext()) {
			Record rec = (Record)it.next();
			reg.store(rec.getName(), rec);
		}
		//add columns
		it = columns.iterator();
		while(it.hasNext()) {
			Column col = (Column)it.next();
			reg.store(col.getName(), col);
		}
		return reg;
	}

	/**
	 * 
	 * @see Element#defaultFlush(OutputStream)
	 */
	public void defaultFlush(OutputStream out) throws IOException {
		//write each included subrecord to stream
		Iterator it = subRecords.iterator();
		// Default output writes all sub-records before the columns.
		while(it.hasNext()) {
			Element el = (Element)it.next();
			el.defaultFlush(out);
		}
		//write each included column to stream
		it = columns.iterator();
		while(it.hasNext()) {
			Element el = (Element)it.next();
			el.defaultFlush(out);
		}
	}
	
}
