/*
 * Writes the files described in an XML input document into a target directory. execute selects
 * every /data/documents/document element and resolves its filename against the directory through
 * targetFile. It then writes the Base64-decoded text of the element's content child to that file.
 * targetFile rejects any name that resolves outside the directory, and decode falls back to the
 * raw UTF-8 text when the content cannot be decoded. A successful run returns null; any failure
 * returns an error document and sets the status to -1.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.Base64;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class DocAdapter implements XadManInterface
{

    private static final Logger logger = Logger.getLogger( DocAdapter.class );

    private int status = 1;

    public DocAdapter()
    {
        super();
    }

    public void init()
    {

    }
    public static void main(String args[]) {
        DocAdapter da = new DocAdapter();
        Hashtable param = new Hashtable();
        param.put("file", "C:/iXcon/iXconDB/docAdapterInput.xml");
        param.put("directory", "C:/iXcon/iXconDB/");
        da.execute(param);
    }
    /**
     * A missing input entry throws here, and execute turns that into an error result.
     */
    private X4Document getInputDocument(Hashtable params) {
        X4Document doc = (X4Document)params.get("input");
        if (doc == null) {
            throw new RuntimeException("Missing input document");
        }
        return doc;
    }
    public X4Document execute(Hashtable parameters)
    {
        String directory = null;
        try {
            Document doc = getInputDocument(parameters).getAsDocument();
            directory = (String)parameters.get("directory");
            // A missing directory parameter throws NullPointerException here. Otherwise a
            // separator is appended when there is none, so "out" becomes "out" plus File.separator
            // before file names are joined to it.
            if (!directory.endsWith("/") && !directory.endsWith("\\")) {
                directory += File.separator;
            }
            // Absolute XPath, so elements under any other root path are ignored. An empty list
            // writes nothing and the call still returns null.
            List docList = doc.selectNodes("/data/documents/document");
            Iterator itr = docList.iterator();
            
            while (itr.hasNext()) {
                Element docEle = (Element)itr.next();
                // If a document element has no filename or content child, selectSingleNode returns
                // null and the call fails; files written before that point stay on disk.
                FileOutputStream fos = new FileOutputStream(targetFile(directory, docEle.selectSingleNode("./filename").getText()));
                fos.write(decode(docEle.selectSingleNode("./content").getText()));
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
     * Keeps a file name inside the directory. The base is the directory itself, found as the
     * parent of a dummy child "x", and the canonical target must start with the base path plus a
     * separator. For directory "/out/" and name "../etc/p", the target canonicalises to "/etc/p",
     * which fails the check and throws IOException.
     */
    private static File targetFile(String directory, String fileName) throws IOException
    {
        File base = new File(directory + "x").getAbsoluteFile().getParentFile();
        File target = new File(directory + fileName);
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as "/outdir" from matching the prefix
        // "/out".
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
     * Removes line feeds before decoding; carriage returns and other whitespace stay in the
     * string.
     */
    private byte[] decode( String data )
    {
        byte[] output = (byte[]) null;
        try
        {
            logger.debug("iXadMan[DocAdapter]decoding data");
            StringBuffer sb = new StringBuffer();
            for ( int i = 0; i < data.length(); i++ ) {
                if ( data.charAt( i ) == '\n' )
                    continue;
                sb.append( data.charAt( i ) );
            }
            output = Base64.decode( sb.toString() );
            // When Base64.decode returns null, or throws, the original text is returned as UTF-8
            // bytes, so the content is written unchanged.
            if (output == null)
            {
                logger.debug("iXadMan[DocAdapter]data not decoded, returning input!");
                output = data.getBytes( "UTF-8" );
            }
            else {
                logger.debug("iXadMan[DocAdapter]data decoded.");
            }
        }
        catch ( Exception e )
        {
            logger.debug("iXadMan[DocAdapter]data not decoded, returning input!");
            try {
                output = data.getBytes( "UTF-8" );
            } catch (UnsupportedEncodingException ex2) {
                // Every JVM supports UTF-8, so this platform-default branch is only a last resort.
                output = data.getBytes();
            }
        }

        return output;
    }
}
