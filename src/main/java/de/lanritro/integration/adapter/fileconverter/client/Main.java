package de.lanritro.integration.adapter.fileconverter.client;

import de.lanritro.integration.adapter.fileconverter.client.sax.ConversionXMLFilter;
import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;

import gnu.xml.util.XMLWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Main {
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
        System.setProperty("org.xml.sax.driver", "gnu.xml.aelfred2.SAXDriver");
        
        Main main = new Main();
        XMLReader producer = main.getConverterReader("http://www.lanritro.de/xmlns/binarydata", "http://203.0.113.10:8080/fileconverter-server/convert", "/home/user/temp");
        XMLWriter writer = getXMLWriter("/home/user/temp/output.xml");
        producer.setContentHandler(writer);
        producer.parse("file:///home/user/workspace/fileconversion/digid_input.xml");
    }

    // helper
    public static XMLWriter getXMLWriter(String fileName) throws IOException {
        File file = new File(fileName);
        Writer writer = new BufferedWriter(new FileWriter(file));
        XMLWriter xmlwriter = new XMLWriter(writer, "UTF-8");
        return xmlwriter;
    }
}
