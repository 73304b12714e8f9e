package de.lanritro.integration.util.lwserial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This serialization interface is meant for lightweght 
 * objects with arbitrary nesting and a predetermined but not set length
 * of data streams.  All classes implementing LwSerializable have to
 * implement the write and the read method.
 *  
 *
 */
public interface LwSerializable  {

    /**
     * Writes the object info to the DataOUtputStream
     * 
     * @param out output ot which the object info has to be written
     * @throws IOException if write of the data has failed 
     */
    public void write(DataOutputStream out) throws IOException;
        
    
    /**
     * Read the object info from then DataInoutStream 
     * and constructs the object from the stream
     *  
     * @param in input in inplace the object will be constructed
     * @throws IOException if read of data has failed
     */
    public void read(DataInputStream in) throws IOException;
   

}
