/*
 * Extracts the text of a binary Word document with POI's HWPF reader and returns it as a UTF-8
 * text/plain document. doConvert needs the Status given to init, sets it ok on success, and on
 * failure sets it to error and returns the exception text.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.TextPiece;

public class Word2XML implements de.lanritro.integration.adapter.core.Adapter, Serializable {

    private static final long serialVersionUID = 7039752669040364459L;
    private static final Logger logger = Logger.getLogger(Word2XML.class);

    private Status status;

    private Configuration configuration = new Configuration();
    public static class Configuration {
    }

    /**
     * Extracts the plain text of a Word document.
     */
    public X4Document doConvert(X4Document input) {
        try {
            HWPFDocument doc = new HWPFDocument(input.getAsInputStream());
            // Takes the document's text pieces in table order; their contents are joined below
            // without any other formatting.
            Object[] textStack = doc.getTextTable().getTextPieces().toArray();
            String returnData = "";
            for(int i = 0 ; i<textStack.length;i++){
                // Each piece is prefixed with a newline, so the result always begins with "\n",
                // and an empty piece list yields an empty string.
                returnData += "\n" + ((TextPiece)textStack[i]).getStringBuffer().toString();
            }
            status.setOk();
            return X4DocumentFactory.createX4Document(returnData, "UTF-8", "text/plain");
        }catch(Exception ex){
            ex.printStackTrace();
            logger.error(ex);
            status.setError();
            // No content type is passed on failure, unlike the text/plain success result.
            return X4DocumentFactory.createX4Document(ex.toString(),"UTF-8", null);
        }
    }

    /*
     * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status,
     *      long)
     */
    public void init(Status status, long adapterId) throws AdapterException {
        this.status = status;
    }

    /*
     * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
     */
    public Object getConfigurationBean() {
        return this.configuration;
    }

    /*
     * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
     */
    public void cleanup() throws AdapterException {}
}
