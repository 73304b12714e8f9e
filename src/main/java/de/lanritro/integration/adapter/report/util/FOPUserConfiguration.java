/*
 * Loads fopuserconfig.xml from repository container "0" and keeps the parsed Avalon Configuration
 * in static fields, so later calls reuse it without contacting the repository.
 */
package de.lanritro.integration.adapter.report.util;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.Logger;

public class FOPUserConfiguration
{
  /** flag if fopuserconfig is loaded */
  private static boolean isConfLoaded = false;

  /** repository ixstore */
  private static final Xstore ixstore = new XstoreClient();

  /** category */
  private static final Logger logger = Logger.getLogger(FOPUserConfiguration.class);

  /** configuration */
  private static Configuration cfg = null;

  /**
   * load the fop user configuration
   * 
   * @return Configuration
   */
  public static Configuration loadFOPUserConfiguration()
  {
    // The flag is set only after a successful parse. A missing document, a null stream or a parse
    // error therefore leaves it false, returns null, and the next call tries again.
    if (!isConfLoaded)
    {
      InputStream configStream = null;
      try
      {
        if (ixstore.existDocument("0", "fopuserconfig.xml")) //$NON-NLS-1$ //$NON-NLS-2$
        {
          configStream = ixstore.selectBinary("0", "fopuserconfig.xml"); //$NON-NLS-1$ //$NON-NLS-2$
          if (configStream != null)
          {
            DefaultConfigurationBuilder b = new DefaultConfigurationBuilder();
            cfg = b.build(configStream);
            isConfLoaded = true;
          }
        }
      }
      catch (Exception e)
      {
        logger.error("Can't apply FOP configuration. See exception for details.", e); //$NON-NLS-1$
      }
      finally
      {
        // The stream is closed whether or not parsing succeeded; a failure to close is only
        // logged.
        try
        {
          if(configStream != null)
          {
            configStream.close();
          }
        }
        catch (IOException e)
        {
          logger.error(e);
        }
      }
    }
    return cfg;
  }
}
