package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * Extended Record-Insitanz specially for flushing binary data for 4990 record 
 * following by other records.
 * The BLOB will be represented in base64 encoded format in XML and will be written as binary data to GDV file.
 * </p>
 * <p>
 * Also, some values from 4990er record will be calculated before flushing(Offset, Length values).
 * </p>
 */
public class Record4990Instance extends RecordInstance{

	/**
	 * A separate field from the superclass's private one. getRecord is overridden so callers see
	 * this one.
	 */
	private Record record;
	
	/**
	 * A separate column list. add is overridden, so the superclass lists stay empty.
	 */
	private List columns = new Vector();
	private List newRecords = new Vector();
	
	public Record4990Instance(final Record record) {
		this.record = record;
	}
	
	/**
	 * <p>
	 * adds the record that comes after the current record to the data list
	 * </p>
	 * @param rec
	 */
	public void addNewRecord(final Record4990Instance rec) {
		newRecords.add(rec);
	}
	
	public void add(final Object obj) {
		if (obj instanceof ColumnInstance) 
			columns.add((ColumnInstance)obj);

	}
	
	public ElementRegistry toElementRegistry() {
		return record.toElementRegistry();
	}

	public String toString() {
		final StringBuffer buff = new StringBuffer(new StringBuilder("Record: [").append(record.getName()).append("]").toString());
		return buff.toString();
	}

	/**
	 * <p>
	 * Method for setting the attribute <code>Offset</code> from 4990er record
	 * </p>
	 * @param offset
	 */
	public void setOffset(final long offset) {
		final Iterator it = columns.iterator();
		
		while (it.hasNext()) {
			final ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Offset")) {
				// Written through the column definition, so the offset is padded or cut to the
				// column length.
				colInstance.addValue(String.valueOf(offset));
				return;
			}
		}
		
	}
	
	/**
	 * <p>
	 * Method for setting the attribute <code>Laenge</code> from 4990er record
	 * </p>
	 * @param length
	 */
	public void setLength(final long length) {
		final Iterator it = columns.iterator();
		
		while (it.hasNext()) {
			final ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Laenge")) {
				// Sets every column named Laenge, whereas setOffset stops at the first Offset
				// column.
				colInstance.addValue(String.valueOf(length));
			}
		}
		
	}
	
	/**
	 * <p>
	 * column data are cycled through the entire data list,
	 * </p>
	 * @param out data
	 */  
	public void writeIt(final OutputStream out) throws IOException{	
	    //1) write current 4900 Satz
	    //plus Offset and Length values if available
	    
	    //OFFSET for next record 4900 = length current + 1
	    long offset = flushInstance(out, this, 1L); 
	    
	    //offset add for next 4900 Satz
	    offset++;
	    
	    // Offsets are 1-based positions in the binary area written after all headers. The first
	    // record gets offset 1, and each follower gets the previous offset plus the previous
	    // length. For example, lengths 10 and 4 give offsets 1 and 11.
	    Iterator rec49Iterator = newRecords.iterator();
	    
	    //2) if we have others Record4900 2 - n
	    //we write it first without binary data in form
	    while (rec49Iterator.hasNext()) {
	        Record4990Instance rec49Instance = (Record4990Instance) rec49Iterator.next();
	        offset += flushInstance(out, rec49Instance, offset); 
	    }
	    
	    //1) write binary data from current 4900 Satz
	    flushBinaryData(out, this); 
	    
	    //2) write binary data from other 4900 Satz
	    rec49Iterator = newRecords.iterator();
	    // Binary data must follow the same order as the headers, or the offsets would point at the
	    // wrong data.
	    while (rec49Iterator.hasNext()) {
	        Record4990Instance rec49Instance = (Record4990Instance) rec49Iterator.next();
	        flushBinaryData(out, rec49Instance);
	    }
	}
	   
	/**
	 * Decodes first so that Laenge is known before writing. Columns are written in this record's
	 * definition order, and every registry entry is cast to Column. Binary_Data is left out here.
	 */
	private long flushInstance(OutputStream out, Record4990Instance recInstance, long offset) throws IOException {
	    //write one 4900 Satz without binary data, with Offset and Length values if available
	    
	    //to find out binary data length of 4900 Satz
	    long length = prepareBinaryData(recInstance);
	    //set Offset and Laenge values
	    recInstance.setOffset(offset);
	    recInstance.setLength(length);     
	    
	    final Iterator recIterator = record.toElementRegistry().iterator();	   
	    while (recIterator.hasNext()) {
	        final Column col = (Column)recIterator.next();  
	               
	        final Iterator it = recInstance.columns.iterator();
		    while  (it.hasNext()) {
		        final ColumnInstance colInstance = (ColumnInstance)it.next();
		        //write it into output stream, if it not binary data
		        if  (!colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
		            if (col.getName().equalsIgnoreCase(colInstance.getColumn().getName())) { 
		                colInstance.writeIt(out); 
		            }
		        } 
		    } 
		}  
	    return length;
	}
	
	/**
	* <p>
	* Method for preparation binary data of the <code>Binary_Data</code> 
	* atribute from 4990er record
	* </p>
	* @param rec 4900 record
	*/
	private static long prepareBinaryData(final Record4990Instance rec) {
		final Iterator it = rec.columns.iterator();
		
		while (it.hasNext()) {
			final ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
			    //decode base64 data and set it
			   final byte[] buff = Base64.decodeBase64(colInstance.getValue().getBytes());
			   colInstance.setValue(buff);
			   // The length is the decoded byte count: every 4 Base64 characters give 3 bytes.
			   return buff.length;
			}
		}
		// With no Binary_Data column the length is 0, so the next offset moves by 0.
		return 0;
	}
	
	/**
	 * <p>
	 * Method for flushing binary data into stream
	 * </p>
	 */
	private void flushBinaryData(final OutputStream out, Record4990Instance rec) throws IOException{

		final Iterator it = rec.columns.iterator();

		while (it.hasNext()) {
			final ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
				// Writes the decoded bytes raw, without padding.
				colInstance.writeIt(out);
				return;
			}
		}  	
	}
	
	/**
	 * just expose to use in Writeable.writeIt
	 * @see RecordInstance#getRecord()
	 */
	public Record getRecord() {
	    return record;
	}
	  
}
