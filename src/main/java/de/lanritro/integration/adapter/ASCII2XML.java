package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Adapter fuer die Transformation ASCII --> XML
 */
public class ASCII2XML implements de.lanritro.integration.adapter.core.Adapter
{

	private Status status; // Status-Objekt zwecks Rueckgabe an iXEngine
	private Configuration configuration = new Configuration();

	/**
	 * Wrapped die Daten als CDATA in einen XML-Container &lt;Data/&gt;.
	 */
	public X4Document doWrapData( X4Document input ) {
		X4Document output = null;

		try {
			// da Input und Output im gleichen Enconding gespeichert
			// wird, benutzen wir das Input Encoding als Ausgabe-Encoding
			// Mapping nach IANA Namen
			String encoding = input.getEncoding ();

			// Encoding wurde nicht uebergeben
			// nimm "plattformabhaengiges" Encoding fuer die Input Daten
			if( encoding == null )
				encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
			// Wir wrappen immer die Daten aus dem Object Data, nicht aus den Attributes
			Document doc_output = DocumentHelper.parseText( "<Data/>" );
			// The XML declaration and the document passed to the factory use the same encoding
			// value, so the two always agree.
			doc_output.setXMLEncoding(encoding);
			doc_output.getRootElement().addCDATA(input.getAsString());

			output = X4DocumentFactory.createX4Document( doc_output, encoding, "text/xml" );
			status.setOk();

		} catch(Exception e) {
			LogHelper.generalError (e);
			status.setError();

			// On any failure the caller gets the exception text as a UTF-8 document with no MIME
			// type instead of an exception; only the status object tells the two outcomes apart.
			output = X4DocumentFactory.createX4Document( e.toString(), "UTF-8", null );

		}
		return output;
	}


	/**
	 * Methode, wird zur Initialisierungszeit aufgerufen.
	 */
	public void init(Status status, long adapterId) throws AdapterException
	{
		// Must run before doWrapData, because both its success path and its error path call
		// methods on this status.
		this.status = status;
	}

	public Object getConfigurationBean() {
		return configuration;
	}


	public void cleanup() throws AdapterException
	{

	}


	/**
	 * Konfigurations-Bean (ohne Parameter)
	 */
	public static class Configuration
	{

	}



}
