package de.lanritro.integration.util.ixcommon;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Class containing helper functions to build iX infrastructure classes or commands
 */
public class iXcommon {
    
    private final static String c_strParameters = "<Params></Params>";
    private final static String c_strCommand =      "<Command ";
    private final static String c_strModule =       "module ";
    private final static String c_strClass =        "class ";
    private final static String c_strMethod =       "method ";
    private final static String c_strUserID =       "userID ";
    private final static String c_strSessionID =    "sessionID ";
    private final static String c_strEnd =          ">";
    private final static String c_strInput =        "<Input/>";
    private final static String c_strOutput =       "<Output/>";
    private final static String c_strCommandEnd =   "</Command>";

    private iXcommon() {
    }

   // returns the text of the named element below Input, if any
    public final static String parameter( org.dom4j.Document command, String name ) {
        // The root must have an Input child, as prepareCommand builds; a missing named child
        // returns null.
        org.dom4j.Element param = command.getRootElement().element("Input").element(name);
        if ( param!= null)
            return param.getText() ;
        return null ;
    }

    // adds an element with the given name and value below Output
    public final static void output( org.dom4j.Document command, String elementName, String elementValue ) {
          // Each call adds a new element, so writing the same name twice produces two elements.
          command.getRootElement().element("Output").addElement(elementName).setText(elementValue);
    }
    
   /**
    * colParam alternates element name and value; the bound size()-1 ignores a trailing name
    * without a value, so [a, 1, b] adds only a. The node must be an Element.
    */
   public final static void addCommandParameters(Node oXMLCmdInputNode, ArrayList colParam){
        for ( int index = 0 ; index < colParam.size() -1 ; index = index + 2){
            Object vntPar = colParam.get(index);
            Element oXmlElement = ((Element) oXMLCmdInputNode).addElement((String) vntPar);
            // A null value becomes an empty element rather than being skipped.
            if (colParam.get(index +1) != null)
                    oXmlElement.setText((String) colParam.get(index +1));
            else
                    oXmlElement.setText("");
        }
        
        
    }
    
    
 
    public final static Document prepareCommand(int appID, int moduleID,int methodID, String userID, int sessionID)
    {
        Document XMLCommand = null;
        try
        {
            // Only userID is escaped because the other attributes are ints; the result reads
            // <Command module ='1' class ='2' ...><Input/><Output/></Command>. On a parse error it
            // is logged and null is returned.
            XMLCommand = parse(c_strCommand + c_strModule + "=\'" + String.valueOf(appID) + "\' " + c_strClass + "=\'" + String.valueOf(moduleID)+ "\' " + c_strMethod + "=\'" + String.valueOf(methodID)+ "\' " + c_strUserID + "=\'" + escapeAttribute(userID)+ "\' " + c_strSessionID + "=\'" + String.valueOf(sessionID)+ "\' " + c_strEnd + c_strInput + c_strOutput + c_strCommandEnd);
            
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
        }
        return XMLCommand;

    }

    // escapes a value for use inside an XML attribute
    private static String escapeAttribute(String value) {
        // String.valueOf turns a null user id into the text "null". '&' is replaced first so the
        // entities added afterwards are not escaped again.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Returns an empty <Params> document, or null if parsing fails.
     */
    public final static Document prepareParams()
    {
        Document XMLCommand = null;
        try
        {
            XMLCommand = iXcommon.parse(c_strParameters);
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
        }
        return XMLCommand;

    }
   
 
    /**
     * Parse the given XML data and create a new XML
     * document 
     *
     * @param string String containing XML data
     * @return Document the created XML document
     * 
     * @throws Exception if the data does not conform
     *                   to XML specification
     */
    public static Document parse(String string) throws Exception {
        StringReader sReader = new StringReader(string);
        SAXReader reader = X4XMLReaderFactory.createSAXReader();
        Document document = reader.read(sReader);
        return document;
    }

    /**
     * Parse the given XML data contained in a file
     * and create a new XML document 
     * 
     * @param file File containing XML code
     * @return Document the created XML document
     * 
     * @throws Exception if the file does not conform
     *                   to XML specification
     */
    public Document parse(File file) throws Exception {        
        SAXReader reader = X4XMLReaderFactory.createSAXReader();
        Document document = reader.read(file);
        return document;
    }

}
