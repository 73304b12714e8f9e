package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Element;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * <p>
 * object class for RecordInstance 
 * during the parsing of the xml file
 * </p> 
 */
public class RecordInstance implements Holder, Writeable {
	/**
	 * Private, so the subclass keeps its own record and overrides getRecord.
	 */
	private Record record;
	
	private List records = new Vector();
	private List columns = new Vector();
	
	/**
	 * <p>
	 * no-arg constructor for sub-classes
	 * </p>
	 */
	protected RecordInstance() {
		//protected constructor to allow subclassing
	}
	

	public RecordInstance(final Record record) {
		this.record = record;
	}
	
	/**
	 * Objects of any other type are ignored.
	 */
	public void add(final Object obj) {
		if (obj instanceof ColumnInstance) 
			columns.add((ColumnInstance)obj);
		if (obj instanceof RecordInstance) 
			records.add((RecordInstance)obj);
	}
	
	public ElementRegistry toElementRegistry() {
		return record.toElementRegistry();
	}
	
	/**
	 * <p>
	 * returns coming from a name of the Record in the format"Record [name]"
	 * </p>
	 * @return String
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer(new StringBuilder("Record: [").append(record.getName()).append("]").toString());
		Iterator it = records.iterator();
		while(it.hasNext()) 
			buff.append(new StringBuilder(" \n").append(it.next().toString()).toString());
		it = columns.iterator();
		while (it.hasNext())
			buff.append(new StringBuilder(" \n").append(it.next().toString()).toString());
		return buff.toString();
	}
	
	/**
	 * <p>
	 * column data are cycled through the entire data list,
	 * </p>
	 * @param out data
	 */  
	public void writeIt(final OutputStream out) throws IOException{	
		// Writes in definition order. Every instance matching a sub-record or column is written,
		// duplicates included. A column with no instance writes its default, so later fields keep
		// their fixed positions.
		final ElementRegistry reg = getRecord().toElementRegistry();
		final Iterator metait = reg.iterator();
		while(metait.hasNext()) {
			boolean flushed = false;
			final Element metaObj = (Element)metait.next();
			// A sub-record counts as flushed even when it has no instance, so a missing sub-record
			// writes nothing instead of default content.
			if (ElementRegistry.isRecord(metaObj)) {
				Iterator it = records.iterator();
				while (it.hasNext()) {
					RecordInstance recInstance = (RecordInstance)it.next();
					if (metaObj.getName().equalsIgnoreCase(recInstance.getRecord().getName()))
						recInstance.writeIt(out); 
				} flushed = true;
			} else {
				Iterator it = columns.iterator();
				while (it.hasNext()) {
					ColumnInstance colInstance = (ColumnInstance)it.next();
					if(metaObj.getName().equalsIgnoreCase(colInstance.getColumn().getName())) {
						colInstance.writeIt(out);
						flushed = true;
					}
				}
			}
			if(!flushed) {
			    metaObj.defaultFlush(out);
			}
		} 
	}
	  
	/**
	 * <p>
	 * returns access to the binded Record metadata
	 * </p>
	 * @return Record
	 */
	public Record getRecord() {
	    return record;
	}
	  
}
