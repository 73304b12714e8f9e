/*
 * Passes an encoding conversion to one of three command objects, chosen by the conversiontype
 * parameter: bin2bin, xml2bin or bin2xml. The command receives the input document and the full
 * parameter table, and its result is returned as it is. A missing or unknown type, or any failure
 * inside the command, yields an error document and status -1.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.encodeadapter.BinaryEncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.BinaryToXMLEncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.EncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.XMLEncodeCommand;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Hashtable;
import java.util.Map;

public class EncodeAdapter implements XadManInterface
{

    private static final String CONVERSIONTYPE = "conversiontype";

    private int status = OK;

    /**
     * Static, so every adapter instance shares the same three command objects; keys are matched
     * case-sensitively.
     */
    private static Map commands = new Hashtable();
    
    static {
        commands.put("bin2bin" , new BinaryEncodeCommand());
        commands.put("xml2bin" , new XMLEncodeCommand());
        commands.put("bin2xml" , new BinaryToXMLEncodeCommand());
    }
    
    public X4Document execute(Hashtable params) 
    {
        try
        {
            String commandId = (String)params.get( CONVERSIONTYPE );

            // Thrown explicitly so that the error document names the missing parameter.
            if( commandId == null )
                throw new NullPointerException( CONVERSIONTYPE + " is null" );
            
            EncodeCommand command = (EncodeCommand)commands.get( commandId );
            
            if ( command == null)
            	throw new RuntimeException("unknown conversion command");
            	
            X4Document x4Doc = DocumentUtil.getInputDocument(params);
            // The command receives every parameter, so options specific to a command travel in the
            // same table.
            return command.execute(x4Doc, params);
            
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
            // status is never set back to OK, so it stays -1 after a failure.
            this.status = ERROR;
            return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
        }
    	
    }
    
	public int getStatus() {
		return status;
	}

    public void init()
    {

    }

    public boolean Activate()
    {

        return true;
    }

    public boolean Passivate()
    {
        return true;
    }

    private static final int OK = 1;

    private static final int ERROR = -1;

}
