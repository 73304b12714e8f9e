/*
 * Converts between ZIP archive bytes and an XML description of the archive, in both directions.
 * doUnzip reads every entry into one "Archiv" element, with "File" children carrying Base64
 * content and "Directory" children carrying only names. doUnzipIterator returns one entry per call
 * and keeps the open stream in ProcessContext between calls. doZip turns that same XML format back
 * into archive bytes. init has to run first, because every method reports through the stored
 * status, and the iterator's key uses the stored action id. Failures set the status to error and
 * return a document holding only the exception text.
 */
package de.lanritro.integration.adapter.zipinmemory;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;

public class ZipInMemory implements Adapter {
    private static final Logger logger = Logger.getLogger(ZipInMemory.class);
    private Status status;
    private Configuration configuration;
    /**
     * Counter appended to "unnamed" for elements that lack a name; init and cleanup reset it to 1,
     * so the first nameless entry of a run becomes "unnamed1".
     */
    private int unnamed = 1;
    private long actionID;
    
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
        this.actionID = actionId;
        unnamed=1;
    }

    public Object getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {
        unnamed=1;
    }
    
    /**
     * Reads the entries in stream order and builds the whole archive, content included, as one
     * in-memory document.
     */
    public X4Document doUnzip(X4Document input) {
        Document ret = DocumentFactory.getInstance().createDocument();
        Element root = ret.addElement("Archiv");
        ZipInputStream zi = new ZipInputStream(input.getAsInputStream());
            ZipEntry entry;
            try {
                entry = zi.getNextEntry();
            
            while (entry != null) {
                // prepare
                Element file = elementFromZipEntry(zi, entry);
                root.add(file);
                // The newline text between entries is only for readability; doZip skips it because
                // it looks at Element nodes only.
                root.addText("\n");
                entry = zi.getNextEntry();
            }
        } catch (IOException e) {
            logger.error("Some Problems during Unzipping",e);
            status.setError();
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
        
        return X4DocumentFactory.createX4Document(ret);
    }

    /**
     * Returns one archive entry per call.
     * On the first call a ZipInputStream over the input is created and stored in the
     * ProcessContext under a key built from the action id; following calls continue
     * reading from that stream.
     * When no entries are left, the status is set to timeout exceeded, the stream is
     * removed from the ProcessContext and null is returned.
     */
    public X4Document doUnzipIterator(X4Document input) {
      // Including the action id keeps the streams of different actions apart; while a stream
      // exists for this key, the input of later calls is ignored.
      String key = "UnzipIterator" + actionID;
      Object obj = ProcessContext.get(key);
      if (obj == null) {
    	  obj = new ZipInputStream(input.getAsInputStream());
          ProcessContext.set(key, obj);
      }
      X4Document result;
      if(obj instanceof ZipInputStream) {
		  try {
			ZipInputStream zi = (ZipInputStream) obj;
			ZipEntry entry = zi.getNextEntry();
			if (entry == null) {
				// Behandlung: Keine Einträge mehr
				status.setTimeoutExceed();
				ProcessContext.remove(key);
				result = null;
			} else {
				// Set on every entry, so a status left by an earlier call is overwritten.
				status.setOk();
				// prepare
				Document ret = DocumentFactory.getInstance().createDocument();
				// The single File or Directory element becomes the document root, without the
				// "Archiv" wrapper that doUnzip uses.
				ret.add(elementFromZipEntry(zi, entry));
				result = X4DocumentFactory.createX4Document(ret);
			}
		  } catch (Exception e) {
			  logger.error("Some Problems during Unzipping",e);
			  status.setError();
			  result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		  }
      } else {
    	  logger.error("Context >" + key + "< points to something that is not a ZipInputStream");
    	  status.setError();
    	  result = null;
      }
      return result;
    }
    
    /**
     * ZipInputStream.read returns -1 at the end of the current entry only, so the loop consumes
     * exactly this entry and leaves the stream ready for getNextEntry.
     */
    private Element elementFromZipEntry(ZipInputStream zi, ZipEntry entry)
			throws IOException, UnsupportedEncodingException {
		Element file;
		if (!entry.isDirectory()) {
		    file = DocumentFactory.getInstance().createElement("File");
		    // A size of -1 means the size is unknown from the entry header, and then the attribute
		    // is left out.
		    if (entry.getSize()!=-1) {
		        file.addAttribute("size", Long.toString(entry.getSize()));
		    }
		    // content
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] buf = new byte[2048];
		    int count = 0;
		    while ((count=zi.read(buf))!=-1) {
		        baos.write(buf,0,count);
		    }
		    // Base64 turns binary content into ASCII text, so it can be stored as XML element
		    // text.
		    byte[] encoded = Base64.encodeBase64(baos.toByteArray());
		    file.addText(new String(encoded,"US-ASCII"));
		} else {
		    file = DocumentFactory.getInstance().createElement("Directory");
		}
		file.addAttribute("name", entry.getName());
		if (entry.getComment() != null) {
		    file.addAttribute("comment", entry.getComment());
		}
		return file;
	}
	
	/**
	 * Only direct File and Directory children of the root are turned into entries, in document
	 * order; other elements and nested elements are skipped.
	 */
	@SuppressWarnings("unchecked")
    public X4Document doZip(X4Document input) {
	    // input -> Format wie beim unzip
        // output
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            Document doc = input.getAsDocument();
            Element root = doc.getRootElement();
            
            ZipOutputStream zo = new ZipOutputStream(baos);            
            for (Iterator<Node> nodes = root.nodeIterator();nodes.hasNext();) {
                Node node = nodes.next();
                if (node instanceof Element) {
                    Element element = (Element)node;
                    String name = element.getName();
                    if ("File".equals(name)) {
                        ZipEntry entry = new ZipEntry(getName(element));
                        addComment(element, entry);
                        // Trimming removes the layout whitespace around the Base64 text before it
                        // is decoded.
                        String content = element.getTextTrim();
                        zo.putNextEntry(entry);
                        zo.write(Base64.decodeBase64(content.getBytes()));
                        zo.closeEntry();                        
                    }
                    if ("Directory".equals(name)) {
                        String dirname = getName(element);
                        // ZipEntry treats names ending in "/" as directories, so doUnzip reads the
                        // entry back as a Directory element.
                        if (!dirname.endsWith("/")) {
                            dirname += "/";
                        }
                        ZipEntry entry = new ZipEntry(dirname);
                        addComment(element, entry);
                        zo.putNextEntry(entry);
                        zo.closeEntry();
                    }
                }
            }
            // Closing writes the archive's central directory, so baos holds a complete archive
            // only after this call.
            zo.close();
        } catch (Exception e) {
            logger.error("Some Problems during zipping",e);
            status.setError();
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
        
        return X4DocumentFactory.createX4Document(baos.toByteArray(), null, "application/zip");
	}
	
	private void addComment(Element element, ZipEntry entry) {
	    Attribute attrib = element.attribute("comment");
	    if (attrib!=null) {
	        entry.setComment(attrib.getText());
	    }
	}
	
	/**
	 * Missing or empty names become "unnamed" plus the counter. For example, two nameless elements
	 * in one run get "unnamed1" and "unnamed2". The counter is instance state and keeps counting
	 * across calls until init or cleanup.
	 */
	private String getName(Element element) {
	    Attribute nameattrib = element.attribute("name");
	    String name = null;
	    if (nameattrib!=null) {
	        name = nameattrib.getText();
	    } 
	    if (name == null || name.length()==0) {
	        name = "unnamed"+unnamed;
	        unnamed++;
	        logger.warn("entry with no name found, using >"+name+"< for name");
	    }
	    return name;	    
	}
	
	public static class Configuration {
	}
}
