package de.lanritro.integration.util.config;

import de.lanritro.integration.util.sax.ValidationErrorHandler;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * This is a simple X4 config implementation which uses the DOM to coordinate the config requests.
 * The config file is read from the file named by the system property <b>x4.config.file</b> or,
 * if that is not set, as X4config.xml from the classpath. The config parameters are 
 * referenced by their element path, using '.' as separator:
 * 
 * <pre>
 * X4Configuration config = X4ConfigFactory.get();
 * String someParameter = config.getValue("someGroupOfParameters . someParameter");
 * </pre>
 */
public class X4ConfigDOMBasedImpl implements X4Configuration
{
    private static final String X4_WEB_CONTAINER_URL = "/x4/webContainerURL";
    private static final String X4_URL = "x4.url";
    private static final Logger logger = Logger.getLogger(X4ConfigFactory.class);
    private static final String configFile = System.getProperty("x4.config.file");
    /**
     * Parsed once during class initialisation and shared by every instance. A failure here makes
     * class initialisation fail, so the class cannot be used afterwards. configFile must stay
     * declared above this line, or it would still be null when parseConfig runs.
     */
    private static final X4Document config = parseConfig();
    
    private static final X4Document parseConfig()
    {
        logger.info("Loading X4config.xml from " + ((configFile != null)?configFile:"ClassPath"));
        
        try
        {
            // Validation consumes its stream, so the document is read from a second, freshly
            // opened stream.
            validate(getConfigStream());
            X4Document document = X4DocumentFactory.createX4Document(new SAXReader().read(getConfigStream())); 
           
            // overwrite X4 url on system property "x4.url"
            String systemUrl = System.getProperty(X4_URL);        
    		// A missing, empty or blank x4.url keeps the file's value. If the document has no such
    		// node, the override is silently skipped.
    		if(systemUrl!=null && systemUrl.trim().length()>0)
    		{
    			logger.info(X4_URL  +" is set to: "+ systemUrl +". Overwriting "+ X4_WEB_CONTAINER_URL +" parameter.");
    			final Element node = (Element)document.getAsDocument().selectSingleNode(X4_WEB_CONTAINER_URL);
    			
                if (node != null)
                    node.setText(systemUrl);
    		}
            
            return document;       
        }
        catch (X4ConfigurationException e)
        {
            // Rethrown unchanged so it is not wrapped a second time below.
            throw e;
        }
        catch (Exception e)
        {
            throw new X4ConfigurationException(e);
        }    
    }
    
	/**
	 * The file named by x4.config.file wins; otherwise the resource is taken from the context
	 * class loader. This never returns null; it throws instead.
	 */
	private static final InputStream getConfigStream()
	{
		InputStream stream = null;
		if(configFile != null)
		{
			try
			{
				stream = new FileInputStream(configFile);
			}
			catch (FileNotFoundException e)
			{
				throw new X4ConfigurationException(e);
			}
		}
		else
		{
			// default location is the class path based location
			stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("X4config.xml");
		}
		
		if(stream == null)
			throw new X4ConfigurationException("Could not locate X4config.xml.");
		
		return stream;		
	}

	private static final void validate(final InputStream config)
	{	
	    
		// The schema comes from this class's own loader, not the context loader. A missing schema
		// makes newSchema fail, and that failure is wrapped below.
		final InputStream schemaStream = X4ConfigDOMBasedImpl.class.getClassLoader().getResourceAsStream("de/lanritro/integration/util/config/X4Config.xsd");
		final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		final ValidationErrorHandler validationHandler = new ValidationErrorHandler(X4ConfigFactory.class);
		
		try
		{
			final Schema scheduleSchema = factory.newSchema(new StreamSource(schemaStream));
			final Validator validator = scheduleSchema.newValidator();
			validator.setErrorHandler(validationHandler);
			final InputSource inputSource = new InputSource(config);
			// The system id labels the source as file or classpath in validation messages.
			inputSource.setSystemId(configFile != null ? ":X4config.xml" : "res://X4config.xml");
			validator.validate(new SAXSource(inputSource));
		}
		catch (Exception e)
		{
			throw new X4ConfigurationException(e);
		}
		
		// The handler collects problems instead of throwing, so validity is only known after
		// validate returns.
		if(!validationHandler.isValid())
			throw new X4ConfigurationException("Invalid X4config.xml");
	
	}
	
	/**
	 * Sets a value into a paramter. Nothing happens if the parameter
	 * does not exist.
	 * 
	 * @param name a simple parameter name or a path
	 * @param value value of last param object
	 */
	public void setValue(String name, String value)
	{
		// Any dot becomes a slash, so "root.group.param" is looked up as the path
		// "root/group/param" from the document, starting at the root element.
		name = name.replaceAll("\\.","/");
		
		try
		{
		    // Changes only the shared in-memory document, so every caller sees them; the file
		    // itself is not written.
		    Element param = (Element) config.getAsDocument().selectSingleNode(name);
		    
		    if (param != null)
		        param.setText(value);
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the value of the named param
	 * @param name the name must be a xpath expression. No property expansion is done. If you 
	 *  want some fancy stuff, sub class and implement property expansion by yourself ;-)
	 * @return
	 * 	null if the param could not be found or the params value
	 */
	public String getValue(String name)
	{
		name = name.replaceAll("\\.","/");
		
		try
		{
		    Element param = (Element) config.getAsDocument().selectSingleNode(name);		    
		    
		    // return null if param does not exist
		    if(param == null)
		        return null;
			
			return param.getText();
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The iterator iterates over all nodes with "elements().size() == 0"
	 */
	public Iterator getIterator()
	{
		Vector names = new Vector();
		
		try
		{
		    Element root = config.getAsDocument().getRootElement();
		    
			traverseDom(root,"",names);
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
			// Returns null, not an empty iterator, when the document cannot be obtained.
			return null;
		}
		
		return names.iterator();
	}
	
	/**
	 * return the boolean value of a configuration entry. The field contents
	 * "true", "on" (case insensitive) or "1" are interpreted as true, the
	 * rest are interpreted as false
	 */
	public boolean getBoolean(String name)
	{
		name = name.replaceAll("\\.","/");
		
		try
		{
			Element param = (Element) config.getAsDocument().selectSingleNode(name);
			
			if (param == null)
			    return false;
		    
		    final String val = param.getText();
		    
			// Values are trimmed and compared case-insensitively, so " ON " is true while "yes"
			// and "2" are false.
			if (val != null && 
			    (val.trim().equalsIgnoreCase("true")||
			     val.trim().equalsIgnoreCase("on")  ||
			     val.trim().equals("1")))
			    return true;
			
			return false;
		} 
		catch (DocumentException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Collects leaf element paths in document order, joined by '.'. For example, root > group > a,
	 * b yields "root.group.a" and "root.group.b". Attributes are ignored.
	 */
	private void traverseDom(Element element, String prefix, Vector names)
	{
		String newPrefix = prefix + element.getName();
		
		List elements = element.elements();
		
		if (elements.size() == 0)
		{
			names.add(newPrefix);
		}
		else
			for (int i = 0; i < elements.size(); i++)
			{
				Element child = (Element) elements.get(i);
				
				traverseDom(child, newPrefix + ".", names);				
			}
	}	
}
