/*
 * Writes the files listed in an XML input document to a directory, decoding each content element
 * from Base64. execute walks every /data/documents/document element, checks its file name with
 * targetFile and writes the decoded bytes. Success returns null; any failure returns an error
 * document and sets the status to -1, and files already written remain.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class FileExtractor implements XadManInterface, Serializable
{

    private static final long serialVersionUID = -1609528755478752572L;

    private static final Logger logger = Logger.getLogger( ASCIIGDV.class );
    
    private int status = 1;

    public FileExtractor()
    {
        super();
    }
    public FileExtractor(Integer moduleID)
    {
        super();
    }
    
    /**
     * Returns null when there is no input entry; execute then fails on the null and reports an
     * error.
     */
    private X4Document getInputDocument(Hashtable params) {
        X4Document doc = (X4Document)params.get("input");
        return doc;
    }
    public X4Document execute(Hashtable parameters)
    {
        String directory = null;
        try {
            X4Document inputDocument=getInputDocument(parameters);
            // The directory is used as a plain string prefix of each file name; no separator is
            // added here.
            directory = (String)parameters.get("directory");
            
            // This dom4j document supplies both the elements to write and the declared XML
            // encoding that decode uses.
            Document doc = inputDocument.getAsDocument().getDocument();
            
            List docList = doc.selectNodes("/data/documents/document");
            Iterator itr = docList.iterator();
            
            while (itr.hasNext()) {
                Element docEle = (Element)itr.next();
                // A document element without a filename or content child fails here through a null
                // node.
                FileOutputStream fos = new FileOutputStream(targetFile(directory, docEle.selectSingleNode("./filename").getText()));
                fos.write(decode(docEle.selectSingleNode("./content").getText(),doc.getXMLEncoding()));
                fos.close();
            }
        } catch (Exception e) {
            LogHelper.generalError(e);
            this.status = -1;
            return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
        }
        return null;
    }

    /**
     * Rejects names that resolve outside the directory. The base is the parent of directory plus a
     * dummy "x", and the canonical target must start with the base path and a separator. With
     * directory "/out/", the name "../x" resolves to "/x" and throws IOException.
     */
    private static File targetFile(String directory, String fileName) throws IOException
    {
        File base = new File(directory + "x").getAbsoluteFile().getParentFile();
        File target = new File(directory + fileName);
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name outside target directory: " + fileName);
        }
        return target;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean Activate()
    {

        return true;
    }

    public boolean Passivate()
    {
        return true;
    }

    /**
     * The text is turned back into bytes in the document's XML encoding, or in UTF-8 when none is
     * declared, and then Base64-decoded. commons-codec skips characters outside the Base64
     * alphabet, so line breaks in the content do no harm.
     */
    private byte[] decode( String data ,String encoding) throws IOException
    {
            logger.debug("iXadMan[FileExtractor]decoding data");
            byte[] output=Base64.decodeBase64(encoding!=null?data.getBytes(encoding): data.getBytes( "UTF-8" ));
            if (output == null)
            {
                logger.debug("iXadMan[FileExtractor]data not decoded!");
            }
            else {
                logger.debug("iXadMan[FileExtractor]data decoded.");
            }
        return output;
    }
    public void init() {
    }
}
