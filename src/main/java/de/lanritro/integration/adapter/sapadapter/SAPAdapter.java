/*
 * Builds the SAP connection settings from an optional properties file or resource plus the
 * caller's parameter table, then passes them to RequestExecutor to run the calls in the parsed
 * "input" document. Any Throwable is caught and turned into a document holding the exception text,
 * with status set to ERROR. getStatus reports the outcome of the most recent execute call, since
 * status is an instance field shared across calls.
 */
package de.lanritro.integration.adapter.sapadapter;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class SAPAdapter implements XadManInterface
{
	private int status = OK;

	private static final int OK = 1;

	private static final int ERROR = -1;

	public void init()
	{
	}

	public X4Document execute(Hashtable params)
	{
		// Reset on every call so an error from an earlier call does not carry over.
		status = OK;
		try
		{
			// Konfiguration
			Properties sapSettings = new Properties();

			// Zuerst Wert aus der Konfiguration holen...
			String propertiesUrl = X4ConfigFactory.get().getValue("x4.sapadapter.propertiesURL");
			// Wenns geklappt hat...
			if ((propertiesUrl != null) && !(propertiesUrl.trim().equalsIgnoreCase("")))
			{
				InputStream propertiesStream = null;
				try
				{
					// ...die Properties laden.
					if (propertiesUrl.startsWith("res://"))
					{
						propertiesStream = SAPAdapter.class.getClassLoader().getResourceAsStream(propertiesUrl.substring("res://".length()));
					}
					else
					{
						propertiesStream = (new URL(propertiesUrl)).openStream();
					}

					if (propertiesStream != null)
					{
						// eventuelle Sonderbehandlung für die Stream-URL
						String propertiesUrlStreamHandler = X4ConfigFactory.get().getValue("x4.sapadapter.streamHandlerClass");
						if (propertiesUrlStreamHandler != null)
						{
							propertiesStream = X4ConfigFactory.wrapStreamRequired(propertiesStream, propertiesUrlStreamHandler);
						}

						sapSettings.load(propertiesStream);

						// Überschreibt die Einstellungen in den Properties mit
						// anderen Werten, falls diese ins
						// Hashtable übergeben wurden.
						Iterator it = params.keySet().iterator();
						// Parameter values override file values, but empty values are skipped, so
						// "{EMPTY}" is the only way to force an empty setting; for example
						// x4.transactionEnabled="{EMPTY}" becomes "", which RequestExecutor reads
						// as not TRUE and so runs without a transaction.
						while (it.hasNext())
						{
							String name = (String) it.next();
							Object value = params.get(name);
							if ((value != null) && (value.toString().length() > 0))
							{
								if (value.toString().equals("{EMPTY}"))
								{
									value = new String("");
								}
								sapSettings.put(name, value);
							}
						}
					}
					else
					{
						// Es wird keine Properties-Datei benutzt - alle
						// Einstellungen kommen aus
						// dem Hashtable
						sapSettings.putAll(params);
					}
				}
				finally
				{
					// Closed in finally so the stream is released even when load or a later step
					// throws.
					if (propertiesStream != null)
					{
						propertiesStream.close();
					}
				}
			}
			else
			{
				// Es wird keine Properties-Datei benutzt - alle Einstellungen
				// kommen aus dem Hashtable.
				sapSettings.putAll(params);
			}

			// Anfrage ausführen
			RequestExecutor e = new RequestExecutor(sapSettings);
			// params must hold an X4Document under "input"; if it is absent, the cast or call
			// fails and is handled by the catch below.
			return X4DocumentFactory.createX4Document(e.execute(readDocument(((X4Document) params.get("input")).getAsInputStream())));
		}
		catch (Throwable t)
		{
			LogHelper.generalError(t);
			status = ERROR;

			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}

	public int getStatus()
	{
		return status;
	}

	public boolean Activate()
	{
		return true;
	}

	public boolean Passivate()
	{
		return true;
	}

    private static Document readDocument(java.io.InputStream is) throws DocumentException
    {
        SAXReader sx = X4XMLReaderFactory.createSAXReader();
        return sx.read(is);
    }

}
