/*
 * Forwards an XML document as an HTTP POST to the web service address held in its own
 * ConfigurationBean, by delegating to an HttpAdapter. On each call, doCall splits the service URL
 * into host, port and path and writes them, plus a SOAPAction header, into the HttpAdapter's own
 * configuration bean. init creates that HttpAdapter from whatever bean is current at the time, so
 * settings must be made before init.
 */
package de.lanritro.integration.adapter.httpws;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.httpadapter.HttpAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.URL;

/**
 * 
 * This adapter uses the installed {@link HttpAdapter} for call.
 * 
 */
public class HttpWSAdapter implements Adapter
{
  private Status status;

  private ConfigurationBean confBean = new ConfigurationBean();

  private HttpAdapter adapter;

  public void cleanup() throws AdapterException
  {
  }

  public Object getConfigurationBean()
  {
    // A fresh bean replaces the current one on every call, so values set on an earlier returned
    // bean are lost.
    confBean = new ConfigurationBean();
    return confBean;
  }

  public void init(final Status status, final long actionId) throws AdapterException
  {

    adapter = new HttpAdapter(confBean);
    adapter.init(status, actionId);
    this.status = status;
  }

  public void setConfigurationBean(final ConfigurationBean confBean)
  {
    this.confBean = confBean;
  }
  
  public X4Document doCall(final X4Document inputDoc)
  {
    X4Document output = null;
    // Covers callers that skip init; in that case status stays unset.
    if (adapter == null)
      adapter = new HttpAdapter(confBean);

    try
    {
      if (inputDoc.getMimeType().equals("application/xml"))
      {
    	  inputDoc.setMimeType("text/xml");
      }
      de.lanritro.integration.adapter.httpadapter.ConfigurationBean httpBean = (de.lanritro.integration.adapter.httpadapter.ConfigurationBean)adapter.getConfigurationBean();
 
      URL url = new URL(confBean.getWsURL());

      if (url != null)
      {
    	  String protocol = url.getProtocol();
          if (protocol == null || protocol.length() == 0)
          {
        	  protocol = "http";
          }
          
          httpBean.setHost(protocol + "://" + url.getHost());
          // getPort returns -1 when the URL names no port, and then the HttpAdapter's port setting
          // is left unchanged.
          if (url.getPort() != -1)
          {
        	  httpBean.setPort("" + url.getPort());
          }
        
          httpBean.setDocumentName(url.getPath());

          httpBean.setHeaders("SOAPAction=\"" + confBean.getSoapAction() + "\"");
         

    	  output = adapter.doPost(inputDoc);
      }

      return output;
    } catch (Exception e)
    {
      LogHelper.generalError(e);
      status.setError();
      // Errors are returned as a document holding the exception text rather than thrown.
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
      
    }

  }

}
