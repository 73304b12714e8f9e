/*
 * Wires a SAX parser to a ConversionXMLFilter and streams a document through it into a file.
 * getConverterReader configures the filter with a parameter map that ParameterHandler builds from
 * the namespace URI, servlet URI and temp directory, wrapping either a new parser or a given one.
 * main takes the input, output and temp paths from the arguments, derives the servlet URI from
 * configuration, and sends every event the filter emits to an XMLWriter that writes UTF-8 to the
 * output file.
 */
package de.lanritro.integration.adapter.fileconverter.client;

import de.lanritro.integration.adapter.fileconverter.client.sax.ConversionXMLFilter;
import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigFactory;

import gnu.xml.util.XMLWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Main {
    /**
     * Uses XMLReaderFactory, so the parser class comes from the org.xml.sax.driver system property
     * that main sets; without that property the platform default reader is used.
     */
    public XMLReader getConverterReader(String nameSpaceURI, String servletURI, String tempDir)
            throws SAXException {

        XMLReader parent = XMLReaderFactory.createXMLReader();
        Map map = ParameterHandler.getMap(nameSpaceURI, servletURI, tempDir);
        ConversionXMLFilter filter = new ConversionXMLFilter(parent, map);
        
        return filter;
    }

    public XMLReader getConverterReader(XMLReader parent, String nameSpaceURI, String servletURI, String tempDir) {

        Map map = ParameterHandler.getMap(nameSpaceURI, servletURI, tempDir);
        ConversionXMLFilter filter = new ConversionXMLFilter(parent, map);
        
        return filter;
    }
    
    
    // ! ---- main ---- !
    
    public static void main(String[] args) throws Exception {
        // Must be set before getConverterReader runs, because that method creates its parser
        // through XMLReaderFactory.
        System.setProperty("org.xml.sax.driver", "gnu.xml.aelfred2.SAXDriver");
        
        // args: [input URL [output file [temp dir]]]; the servlet is the one of this X4's web container
        String input = args.length > 0 ? args[0] : "file:///home/user/workspace/fileconversion/digid_input.xml";
        String output = args.length > 1 ? args[1] : "/home/user/temp/output.xml";
        String tempDir = args.length > 2 ? args[2] : "/home/user/temp";
        // Joins the configured web container URL, the instance name and a fixed path with slashes;
        // the configuration value is used as it stands.
        String servletURI = X4ConfigFactory.get().getValue("x4.webContainerURL") + "/" + Keywords.INSTANCENAME + "/fileconverter-server/convert";

        Main main = new Main();
        XMLReader producer = main.getConverterReader("http://www.lanritro.de/xmlns/binarydata", servletURI, tempDir);
        XMLWriter writer = getXMLWriter(output);
        producer.setContentHandler(writer);
        producer.parse(input);
    }

    // helper
    public static XMLWriter getXMLWriter(String fileName) throws IOException {
        File file = new File(fileName);
        // The same encoding name goes to the stream writer and to XMLWriter so both agree; the
        // file is created or truncated at once, and nothing here closes it.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        XMLWriter xmlwriter = new XMLWriter(writer, "UTF-8");
        return xmlwriter;
    }
}
