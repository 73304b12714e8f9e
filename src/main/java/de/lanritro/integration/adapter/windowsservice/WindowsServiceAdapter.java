/*
 * Lists the Windows services of one host and returns them as an XML document with a `services`
 * root, optionally filtered down to a single service. The host comes from the configuration bean,
 * or the local machine when none is set. `getConfigurationBean` creates that bean and `init`
 * stores the status, so both must run before `doExecute`, which reads both. Any failure sets the
 * status to error and returns the exception text as the output document in place of XML.
 */
package de.lanritro.integration.adapter.windowsservice;

import com.jniwrapper.win32.service.Service;
import com.jniwrapper.win32.service.ServiceManager;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Ein Adapter zur Abfrage von Windows Diensten (Services). Entwickelt mit Hilfe
 * der Java-Windows-Bridge JniWrapper.
 * 
 */
public class WindowsServiceAdapter implements Adapter {
	private Status status;
	private ConfigurationBean confBean;

	private static final Logger logger=Logger.getLogger(WindowsServiceAdapter.class);
	private static final ResourceBundle bundle=
		ResourceBundle.getInstance(
			"de/lanritro/integration/general_bundle");
	
    public void cleanup() throws AdapterException 
    {	
    }
    
    public Object getConfigurationBean()
    {
    	// Each call replaces the bean, so `doExecute` reads whichever instance was returned last.
    	// Before the first call `confBean` is null.
    	confBean=new ConfigurationBean();
    	return confBean;
    }

    public void init(Status status,long actionId) throws AdapterException 
    {
    	this.status=status;
    }

	public X4Document doExecute(X4Document input)
	{
		X4Document output=null;
		ServiceManager serviceManager = new ServiceManager();
		Service[] services=null;
		Document doc=null;
		Element root=null;
		
		// A null host means the local machine, addressed by its loopback address.
		if(confBean.getHost()!=null)
		{
			serviceManager.setComputerName(confBean.getHost());
		}
		else
		{
			serviceManager.setComputerName("127.0.0.1"); // localhost
		}
		
		try
		{
			// If listing fails, the call ends here with the error text as output. No element is
			// built in that case.
			services = serviceManager.getServices();
		}
		catch (Exception e)
		{
			logger.error(MessageFormat.format(bundle.getString("unable_to_list_servicess"),
					e.getMessage()));
			logger.debug(e.getMessage(),e);
			status.setError(); 
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);			
		}
		
		try 
		{
			doc = DocumentHelper.parseText("<services/>");
			root = doc.getRootElement();
			
			int len=services.length;
			String selectedServiceName=confBean.getService();
			
			for (int i = 0; i < len; i++) 
			{
				Service service = services[i];
				String displayName = service.getDisplayName();
				
				// A null service name selects every service. Otherwise only services whose display
				// name equals it exactly and case-sensitively are kept, and all of them are kept
				// if several share that name.
				if(((selectedServiceName==null) || selectedServiceName.equals(displayName)))
				{
					Service.CurrentState state = service.getCurrentState();
					String currentState=state.toString();
					String logOnAs=service.getStartAccount();
					String startup_type = service.getStartupType().toString();
					// Name, display name, startup type and logon account become attributes, and
					// the `toString` of the current state becomes the element text.
					root.addElement("service")
					    .addAttribute("name",service.getName())
					    .addAttribute("dispalyName",displayName)
					    .addAttribute("startupType",startup_type)
					    .addAttribute("logOnAs",logOnAs)
					    .setText(currentState);
				}
			}
			
			output=X4DocumentFactory.createX4Document(doc);
		}
		catch (Exception e) 
		{
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);			
		}
		finally 
		{
			// Every returned Service is closed whether or not building the XML succeeded. Errors
			// while closing are swallowed, so they never replace the result.
			try
			{
				if(services!=null)
				{
					for (int i = 0; i < services.length; i++) 
					{
						Service service = services[i];
						service.close();
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		
		serviceManager.close();
		// The status is set to ok only after the document was built and every handle was released.
		status.setOk();
		return output;
	}   
}
