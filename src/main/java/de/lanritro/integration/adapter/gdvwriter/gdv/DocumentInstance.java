package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Element;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * <p/>
 * object class for DocumentInstance 
 * during the parsing of the xml file, 
 * which represents a single GDV document 
 * with GDV - datas
 * </p> 
 */
public class DocumentInstance implements Holder, Writeable {
	private DocumentDescriptor descriptor;
	private List records = new Vector();

    /**
     * Constructor
     * @param descriptor, DocumentDescriptor
     */
	public DocumentInstance(final DocumentDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
    /**
     * @see Holder#add(Object)
     */
	public void add(final Object rec) {
	    // Only the first Record4990Instance is kept in records. Every later one becomes a follower
	    // of it, so all of them are written together at the first one's position.
	    if (rec instanceof Record4990Instance) {
	        final Iterator it = records.iterator();
	        while(it.hasNext()) {
	            final RecordInstance recInstance = (RecordInstance)it.next();
	            if (recInstance instanceof Record4990Instance) {
	                final Record4990Instance rec49instance = (Record4990Instance)recInstance;
	                rec49instance.addNewRecord((Record4990Instance)rec);
	                return;
	            }
	        }
	     	records.add((RecordInstance)rec);
	    }
	    else {
	    	// Anything that is not a RecordInstance throws ClassCastException.
	    	records.add((RecordInstance)rec);
	    }
	}

    /**
     * @see Holder#toElementRegistry()
     */
	public ElementRegistry toElementRegistry() {
		return descriptor.toElementRegistry();
	}

    /**
     * @see Object#toString()
     */
	public String toString() {
		StringBuffer buff = new StringBuffer("Descriptor");
		Iterator it = records.iterator();
		while(it.hasNext())
			buff.append(new StringBuilder(" \n").append(it.next().toString()).toString());
		return buff.toString();
	}

	/**
	 * <p/>
	 * Flush all included records to OutputStream.
	 * <strong>IMPORTANT:</strong> the descriptor defines the sequence
	 * of the records: the element registry of the descriptor is traversed
	 * and every record instance whose name matches the current element
	 * is written to the output.
	 */
	public void writeIt(final OutputStream out) throws IOException {
		
		// Order comes from the descriptor, not the input. For example, descriptor A,B and input
		// B1,A1,B2 give A1,B1,B2. Instances with no matching descriptor record are never written,
		// and descriptor records with no instance write nothing.
		final ElementRegistry reg = descriptor.toElementRegistry();
		final Iterator metait = reg.iterator();
		
		while(metait.hasNext()) {
			final Iterator it = records.iterator();
			final Element el = (Element)metait.next();
			while(it.hasNext()) {
				final RecordInstance recInstance = (RecordInstance)it.next();
				if(el.getName().equalsIgnoreCase( recInstance.getRecord().getName() ))
					recInstance.writeIt(out);
			}
		}

	}
}
