package de.lanritro.integration.adapter.xml;

import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.FSUtils;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.XstoreURLHelper;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * This action reads xml documents from repository and writes xml documents into repository.
 */
public class Xxml extends X4ModuleImpl implements Serializable, X4ModuleStates
{
	private static final long serialVersionUID = -8220267354132111043L;

	
	// Logger
	private final static Logger logger = Logger.getLogger(Xxml.class);
	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	//action
	private String action = null; 
	
	//document name
	private String doc_name = null;
	
	//is document binary
	private boolean isBinary = false;
	
	//Repository mediator
	private Xstore xstore = new XstoreClient();
	
	/**
	 * Sets the parameters for this action from the map <b><i>paramsMap</i></b>: <br>
	 * 		"file_name" - name of the document - a <b>required</b> parameter<br>
	 * 		"action"	- action, which has to be performed - a <b>required</b> parameter <br>
	 * 
	 * The parameters <b><i>input</i></b> and <b><i>inputDynParams</i></b> derive from field variables of the super-class.
	 * 
	 * @param paramsMap the map with all parameters. The indexes of this parameters are from 0 to n;
	 * @return always true
	 */
	public boolean setParameters (final Map paramsMap)
	{
		//inheritance
		super.setParameters(paramsMap);
		return true;
	}
 
	/**
	 * Executes the action.
	 */
	public void executeAction () throws iXconException
	{
		// status starts at 1, and every failure path below sets it to -1.
		status = 1;
		
		try
		{
			//Get parameters
			//check: parameters for this action are send by 0-param
			if (ports != null && ports.get(new Integer(0)) != null)
			{
				// A value on port 0 replaces any configured "action" parameter.
				params.put("action", ports.get(new Integer(0)));
			}
			
			//get dynamic parameters			
			addDynParams();
			
			//action
			if (params.containsKey("action") && (((String)params.get("action")).trim().length() > 0))
			{
				action = (String)params.get("action");
			}
			else
			{
				status = -1;
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[]{MDC.getActionLabel(), "action"}));
				return;
			}
			
			//binary
			isBinary = false;
			if (params.containsKey("binary") && ((String)params.get("binary")).equalsIgnoreCase("true"))
			{
				// Only "true", in any case, selects binary mode. Every other run uses text
				// mode, since isBinary is reset above.
				isBinary = true;
			}			
			
			//filename
			if (params.containsKey("file_name") && (((String)params.get("file_name")).trim().length() > 0))
			{
				doc_name = (String)params.get("file_name");
			}
			else
			{
				status = -1;
				logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"), new Object[]{"setParameters", "file_name"}));
				return;
			}			

			//for reading
			if (action.equalsIgnoreCase("read"))
			{
				logger.debug("Reading document: " + doc_name);
				InputStream stream = null;
				try
				{
					// Non-binary data is parsed as XML. Binary data is passed on unparsed, tagged
					// with the IANA name of the platform file.encoding.
					if (!isBinary)
					{
						// read *.xml document ..

						//get data from repository by xstore
						stream =  xstore.selectBinary(getUserId(), doc_name);
						//get correct systemId
						String systemId =  getSystemId(doc_name);
						// The system id is the document's folder, so relative references in the
						// document resolve inside the same repository folder.
						logger.debug("SystemId: " + systemId);
			
						// generate a saxreader
						SAXReader reader = X4XMLReaderFactory.createSAXReader();

						//read xml document
						Document doc = reader.read(stream, systemId);
						
						//get XML encoding
						String encoding = doc.getXMLEncoding();
						
						logger.debug("Document encoding: " + encoding);
						
						//default encoding
						if (encoding == null)
						{
							// When the document declares no encoding, UTF-8 is assumed.
							encoding = "UTF-8";
						}
						
						result = X4DocumentFactory.createX4Document(doc, encoding, FSUtils.getMimeType(doc_name));
					}
					else
					{
						// read binary data
						result = X4DocumentFactory.createX4Document(xstore.selectBinary(getUserId(), doc_name), 
						MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), FSUtils.getMimeType(doc_name));
					}
				}
				catch (Exception e)
				{
					// A read failure is logged and sets status -1 but is not rethrown.
					LogHelper.generalError(e);
					status = -1;
				}
			}
			
			//for writing
			if (action.equalsIgnoreCase("write"))
			{
				logger.debug("Writing document: " + doc_name);
				//input document is available
				if (input != null)
				{
					if (!isBinary)
					{
						//try to write a *.xml document
						try
						{
							// In text mode the input must be readable as a dom4j document. It is
							// stored as serialized XML text.
							xstore.updateDocument(getUserId(), doc_name, input.getAsDocument().asXML());
							// After a successful write the input itself is passed on as the
							// result.
							result = input;
						}
						catch (Exception e)
						{
							LogHelper.generalError(e);
							status = -1;
							return;
						}
					}
					else
					{
						try
						{
							//write data
							xstore.updateData(getUserId(), doc_name, input);
							result = input;
						}
						catch (Exception e)
						{
							LogHelper.generalError(e);
							status = -1;
							return;
						}
					}
				}
				else
				{
					logger.error(bundle.getString("general_no_input"));
					status = -1;
					return;
				}
			}
		}
		//general exception case
		catch(Exception e) 
		{ 
			LogHelper.generalError(e);
			status = -1;
			throw new iXconException(e.toString(), e);
		}
	}
	
	/**
	 * This method generates the systemId out
	 * of the correct path.
	 * 
	 * This systemId is important for validation
	 * within sub-folder of the repository.
	 * 
	 * @param docName	path of the document within the repository
	 * @return	encoded systemId for validation
	 */
	private String getSystemId(String docName)
	{
		// separate xstore file path from file name and set 
		// a new name that original file path supports			
		String filePath = docName.substring(0,docName.lastIndexOf("/")+1);
		// For "a/b/c.xml" the path is "a/b/", and the trailing slash is kept. A name without a
		// slash gives an empty path.
		logger.debug("filePath: " + filePath);
		
		//encode correct system Id		
		return XstoreURLHelper.encodeXstoreUrl(filePath);
	}
	
	/**
	 * Activates the action.
	 * @return always true
	 */
	public boolean Activate ()
	{
		return true;
	}

	/**
	 * Deactivates the action.
	 * @return always true
	 */
	public boolean Passivate ()
	{
		return true;
	}
	
	/** Cleans up the action */
	public void cleanUp ()
	{}
	
	/**
	 * This method adds all dynamic parameters to this 
	 * action.
	 */
	private void addDynParams ()
	{
		//dynamic parameters are available
		if (inputDynParams != null)
		{
			//iterate all dynamic parameters
			Iterator it = inputDynParams.keySet().iterator();
			// Dynamic values overwrite parameters that have the same key.
			while (it.hasNext())
			{
				//key
				Object key = it.next();
				//value for key
				Object val = inputDynParams.get(key);
				//put parameter
				params.put(key, val);
			}
		}
		else
		{
			return;
		}
	}
}
