/*
 * Builds a ZIP archive from an XML input document whose /data/documents/document elements each
 * carry a filename and base64 content. execute creates the archive file, sets up a SAX reader with
 * external entities turned off and parses the input with MySAXHandler. The handler shares the open
 * ZipOutputStream and writes one entry for each document element while parsing, using decode to
 * turn the base64 text into bytes. The result is an "ok" document with status 1, or the exception
 * text with status -1.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class creates a ZIP-File on given directory and with given ZIP-filename.
 * @linked XadManInterface
 * @implements X4ModuleStates
 */
public class ZipAdapter implements XadManInterface, Serializable, X4ModuleStates
{
    private static final long serialVersionUID = 85192396270394068L;
    private static final Logger logger = Logger.getLogger(ZipAdapter.class);
    private int status = 1;
    private static final String MODULE_NAME = "iXadMan[ZipAdapter]";

    public ZipAdapter()
    {
    }

    public boolean Activate(){return true;}
    public boolean Passivate(){return true;}
    public void init(){}

    //Testmethode
    public static void main(String[] args)
    {
        // Stand-alone test run with fixed local paths; the archive goes to directory + zipName.
        ZipAdapter za = new ZipAdapter();
        Hashtable param = new Hashtable();
        param.put("file","e:/old/bak/in.xml");
        param.put("directory", "e:/old/bak/");
        param.put("zipName", "zipAdapterOutputX.zip");
        za.execute(param);

    }

    public int getStatus()
    {
        return this.status;
    }

    /**
     * The archive is written while the input is being parsed, so if parsing fails partway, entries
     * already written stay in the closed partial file.
     */
    public X4Document execute(Hashtable parameters)
    {

        String directory = null;
        String zipName = null;
        ZipOutputStream zos = null;
        try
        {
            //schaue nach directory und zipName, in denen die Datei kommen soll!
            directory = (String)parameters.get("directory");
            zipName = (String)parameters.get("zipName");
            //Erzeuge Zipfile
            zos = new ZipOutputStream( new FileOutputStream( directory+zipName ) );
            // Benutze SAX Parser Handler um die Datei zu bearbeiten
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // keine externen Entities aufloesen
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // With both entity features off, the parser does not load external files or URLs that
            // the input document refers to.
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(new MySAXHandler(parameters, zos));
            X4Document x4doc = DocumentUtil.getInputDocument(parameters);
            // The parse drives all entry writing through the handler's callbacks.
            reader.parse(new InputSource(x4doc.getAsInputStream()));
            //Schliesse ZIP-File
            try
            {
                zos.flush();
                // Closing the stream writes the ZIP central directory; the archive is not a
                // readable ZIP until this has run.
                zos.close();
            }
            catch (Exception e)
            {
                throw e;
            }
            this.status = 1;
        }
        catch (Exception e)
        {
            // Any failure (bad path, parse error, or write error wrapped in SAXException) is
            // logged, the stream is closed, and the exception text is returned instead of "ok".
            LogHelper.generalError(e);
            try
            {
                zos.close();
                zos = null;
            }
            catch (Exception ex)
            {}

            this.status = -1;
            return X4DocumentFactory.createX4Document(e.toString(),"UTF-8", null);
        }
        return X4DocumentFactory.createX4Document("ok","UTF-8", null);
    }


    /**decode , decodiert einen string mit Base64-kodierten Daten
    *@param data - kodierte Daten
    *@return - dekodierte Daten
    */
    private byte[] decode(String data)
    {
        try
        {
            logger.debug(MODULE_NAME+"decoding data");
            //entferne alle \n
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<data.length(); i++) {if (data.charAt(i)!='\n') sb.append(data.charAt(i));}
            data = sb.toString();
            byte[] output = Base64.getMimeDecoder().decode(data);
            if (output==null)
            {
                logger.debug(MODULE_NAME+"data not decoded!");
            }
            else
            {
                logger.debug(MODULE_NAME+"data decoded.");
            }

            return output;
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
        }
        return null;
    }


    //helper class to process SAX events and to put file data in the ZIP-archive
    protected class MySAXHandler extends DefaultHandler
    {
        /**
         * Names of the open elements from the root down to the current one.
         */
        private Vector stack = new Vector();
        private ZipOutputStream zos = null;
        /**
         * True once an entry has been opened for a filename whose content has not been written
         * yet.
         */
        private boolean isEntry = false;
        /**
         * Collects content text across several characters() callbacks, because a parser may split
         * one text node.
         */
        private StringBuffer data = null;

        public MySAXHandler(Hashtable parameters, ZipOutputStream zosx)
        {
            this.zos = zosx;
        }


        /**
         * Builds a path such as "/data/documents/document/filename" from the stack.
         */
        private String getStackPath()
        {
            String path = "";
            for (int i=0; i<this.stack.size(); i++)
            {
                path+="/"+this.stack.get(i);
            }
            return path;
        }

        public void characters(char[] ch,int start,int length) throws org.xml.sax.SAXException
        {
            String path = this.getStackPath();
            // Only exact paths match, so the root element must be named data.
            if (path.equals("/data/documents/document/filename")) {
                try
                {
                    // Works in either element order. Filename first: the entry is opened, data is
                    // still null, isEntry becomes true, and the content is written when the
                    // content element ends. Content first: data is already filled, so the entry is
                    // opened, written and closed right here.
                    if (!this.isEntry) this.zos.putNextEntry(new ZipEntry(new String(ch,start,length)));
                    if (this.data!=null) {
                        this.zos.write(decode(new String(this.data)));
                        zos.closeEntry();
                        this.isEntry = false;
                        this.data = null;
                    } else
                        this.isEntry = true;
                }
                catch (IOException e)
                {
                    // Wrapped so the IOException can pass through the SAX interface and abort the
                    // parse.
                    throw new SAXException(e);
                }
            } else if (path.equals("/data/documents/document/content")) {
                if (this.data==null) this.data = new StringBuffer();
                this.data.append(new String(ch,start,length));
            }
        }


        // Ende des aktuellen XML Elements
        public void endElement(String namespaceURI, String localName,String qName) throws org.xml.sax.SAXException
        {
            // Pops the element that is ending, so the stack path stays in step with the nesting.
            String elem = (String)this.stack.remove(stack.size()-1);
            try{
                if ("content".equals(elem)) {
                    // If isEntry is false, the content came before its filename, and it is written
                    // when the filename arrives.
                    if (this.isEntry) {
                        this.zos.write(decode(new String(this.data)));
                        zos.closeEntry();
                        this.isEntry = false;
                        data = null;
                    }
                }
            }
            catch (Exception e){ throw new SAXException(e); }
        }


        public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws org.xml.sax.SAXException
        {
            // When localName is empty the element name is taken from qName.
            this.stack.add(("".equals(localName)) ? qName : localName);
        }
    }

}
