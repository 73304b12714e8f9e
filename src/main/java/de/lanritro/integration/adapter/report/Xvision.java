/*
 * Report module that turns its XML input into a report. The input is serialized and run through
 * the stylesheet named by the report parameter. The stylesheet output then goes to a processor
 * class that report.properties maps to the type parameter, with pdf as the default. Parameters
 * come from an XML Parameter list, a map, or dynamic input parameters merged just before
 * execution, and every parameter except report and type is passed to the stylesheet. executeAction
 * leaves status at 1 on success or -1 on failure, and result holds the processor's document, an
 * error text or null.
 */
package de.lanritro.integration.adapter.report;

import de.lanritro.integration.adapter.report.process.Xvision_process;
import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.XstoreURLHelper;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Xvision extends X4ModuleImpl implements Serializable, X4Module
{
	
	private static final long serialVersionUID = -2460235445717548734L;
	private static final Logger logger = Logger.getLogger(Xvision.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    //Specific class variables
    private String report_type = null;

	/**
	 * Loaded once per class; keys are report types and values are class names of Xvision_process
	 * implementations. An IOException while reading is only logged, which leaves the map empty so
	 * every type lookup fails.
	 */
	private static Properties foProcessors = new Properties(); 
	
	 static
	 {
	    // Maps report types to the processor class names
	    try {
            foProcessors.load(Xvision.class.getClassLoader().getResourceAsStream("de/lanritro/integration/adapter/report/report.properties"));
        } catch (IOException e) {            
            logger.error(e);
        }
	 }


	public boolean Activate()
	{		
		return true;

	}

	public boolean Passivate()
	{
		return true;
	}

	public Xvision() 
	{
		super();
	}


	public void cleanUp() 
	{
		
	}

	/**
	 * Returns a CharArrayWriter holding the transformed text, or null when the stylesheet cannot
	 * be compiled or the transformation fails. A new factory and transformer are built on every
	 * call.
	 */
	public Writer transform(Reader in, String XSL) {
		Writer out = new CharArrayWriter();
	
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			
			logger.debug("new transformer ["+(tFactory!=null?tFactory.getClass().toString():"null")+"]");
			
			// The XSL location passes through encodeXstoreUrl before it is used as the
			// stylesheet's system id.
			Transformer transformer = tFactory.newTransformer( new StreamSource( XstoreURLHelper.encodeXstoreUrl(XSL) ) ); 
		
			for(Iterator keys=this.params.keySet().iterator(); keys.hasNext();){
				String name = (String) keys.next();
				// Each value passes through replacePlaceholders first. Report and type are skipped
				// in any letter case because they select the stylesheet and processor rather than
				// feed them.
				String value = replacePlaceholders((String)this.params.get(name));
				if (!name.equalsIgnoreCase("report")&&!name.equalsIgnoreCase("type")){
					((Transformer) transformer).setParameter(name,value);
					logger.debug("User parameter name:'"+name+"' value:'"+value+"'");
				}
			}

			// Source und Result sind fuer alle
			// Transformer-Anwendungen gleich
			Source src;
			
			// With an entity resolver configured, the input is parsed by the factory's XMLReader
			// through a SAXSource; otherwise a plain StreamSource is parsed.
			if(X4XMLReaderFactory.hasEntityResolver()){
				InputSource inputSrc = new InputSource(in);
				XMLReader reader = X4XMLReaderFactory.createXMLReader();
				src = new SAXSource(reader, inputSrc);
			} else
				src = new StreamSource(in);
			
			if(X4XMLReaderFactory.hasURIResolver())
				transformer.setURIResolver(X4XMLReaderFactory.getURIResolver());
			
			transformer.transform(src, new StreamResult(out));
		} catch (TransformerConfigurationException e) {
			logger.error(MessageFormat.format(bundle.getString("general_transformer_config_error"),e.getMessage()),e);
			return null;			
		} catch (TransformerException e) {
			logger.error(MessageFormat.format(bundle.getString("general_transformation_error"),e.getMessage()),e);
			return null;
		} catch (SAXException e) {
			logger.error(MessageFormat.format(bundle.getString("general_transformation_error"),e.getMessage()),e);
			return null;
		}
		return out;
	}
	


	/**
	 * Copies each Parameter child's name and value texts into params, creating params if absent.
	 * If a Parameter lacks either child, selectSingleNode returns null and getText throws; status
	 * then becomes -1 and false is returned, while entries read before that one stay in params.
	 */
	public boolean setParameters(Element a_elem) 
	{
		logger.debug("setParameters - entry["+(a_elem != null ? a_elem.asXML() : "null")+"]");
		
		if(a_elem == null)
			return false;
		
		if(this.params == null)
			this.params = new Hashtable();
		
		try 
		{
			List ndlist 		= a_elem.selectNodes("./Parameter");
			Iterator it 		= ndlist.iterator();
			
			while (it.hasNext()) 
			{
				Node tmpNd 	 		= (Node) it.next();
				String paramName 	= tmpNd.selectSingleNode("./name").getText();
				String paramValue 	= tmpNd.selectSingleNode("./value").getText();
				
				if(paramName != null && paramValue != null)
					params.put(paramName, paramValue);
			}		  
		} 
		catch (Exception e) 
		{
			LogHelper.generalError(e);
			status = -1;
			logger.debug("setParameters - exit");
			return false;
		}
		
		logger.debug("setParameters - exit");
		return true;
	}
	
	@Override
	public boolean setParameters(Map params)
	{
		super.setParameters(params);
		return true;
	}
	
	/**
	 * Copies every inputDynParams entry into params, overwriting entries with the same key.
	 */
	private void addDynParams()
	{
		logger.debug("addDynParams - entry");
		
		if(inputDynParams != null)
		{
			Iterator it = inputDynParams.keySet().iterator();
			
			while(it.hasNext())
			{
				Object key = it.next();
				Object val = inputDynParams.get(key);
				this.params.put(key,val);
			}			
		}
		
		logger.debug("addDynParams - exit");
	}
	
	public void executeAction() {
		logger.debug("executeAction - entry");
		
		// Dynamic parameters are merged first, so they can override report and type for this run.
		addDynParams();
      
		logger.debug("params.containsKey(\"report\") ["+params.containsKey("report")+"]");
		
		if (params.containsKey("report")){
			String XSL = (String) params.get("report");			
			
			logger.debug("params.containsKey(\"type\") ["+params.containsKey("type")+"]");
			
			if (params.containsKey("type"))
				report_type = (String) params.get("type");
			else
				report_type = "pdf"; 
			
			try {
				//add user parameters
				params.put("user_id", getUserId());				
				params.put("pid", Long.toString(getPID()));
								
				CharArrayReader in = new CharArrayReader(input.getAsDocument().asXML().toCharArray());
				CharArrayWriter cw = (CharArrayWriter) transform(in , XSL );
				
				// A null writer means transform has already logged its failure; status then
				// becomes -1.
				CharArrayReader out = cw != null ? new CharArrayReader(cw.toCharArray()) : null;
				
				if (out!=null){
		  		    String processor_class_name = (String) foProcessors.getProperty(report_type);
				  		
					// An unmapped type ends here with result null and status -1, so the "No
					// result." fallback below is skipped.
					if (processor_class_name==null){
						result = null;
						this.status = -1;
		            	logger.error("There is no class configured for report type " + report_type + ".");
		            	return;
					}
		        	
					logger.debug("iXvision: for type '"+report_type+"' found class: '"+processor_class_name+"'");
		        	
					// A new processor instance is created on each run through its no-argument
					// constructor.
					Xvision_process process = (Xvision_process) Class.forName(processor_class_name).newInstance();
	
					try {
		               result= process.process(out,report_type,params);
					}catch (Exception e){
		               status = -1;
		               result = null;
		               logger.error(MessageFormat.format(bundle.getString("xvision_xsl-fo_processor_error"),processor_class_name,e.getMessage()),e);	
		            }
				} else {
					status = -1;
					result = null;
				}
				
				// Any null result from a failed transform or processor is replaced by a "No
				// result." document, and status becomes -1.
				if(result!=null){
					status = 1;
				} else {
				  	status = -1;
				  	result = X4DocumentFactory.createX4Document("No result.","UTF-8",null);
				}					
			} catch (ClassNotFoundException e) {
				// For reflection and other failures the exception text becomes the result, so the
				// caller must read status to tell it apart from a report.
				status = -1;
				result = X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);				
				logger.error(MessageFormat.format(bundle.getString("xvision_class_load_failed"),report_type,e.getMessage()),e);	

			} catch (IllegalAccessException e) {
				status = -1;
				result = X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);				
				logger.error(MessageFormat.format(bundle.getString("xvision_class_access_error"),report_type,e.getMessage()),e);
				
			} catch (InstantiationException e) {
				status = -1;
				result = X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);				
				logger.error(MessageFormat.format(bundle.getString("xvision_instance_creation_error"),report_type,e.getMessage()),e);
			}	catch (Exception e){
				status = -1;
				result = X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);				
				LogHelper.generalError(e);
				
			}	
			
		} else {
			// Without a report parameter nothing runs; the action label and the missing parameter
			// name are logged.
			status = -1;
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),MDC.getActionLabel(),"report"));
			result = null;
			return;
		}
	}


	
	
}
