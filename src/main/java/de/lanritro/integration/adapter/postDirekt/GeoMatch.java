/*
 * Answers batches of address queries by sending each one to an external address service and
 * turning each reply into XML. init must run after the config file is set through the
 * configuration bean, because it builds the AfdLib client from that path; cleanup logs it off.
 * doLookUp reads an "anfragen" root, turns each "anfrage" child into a "~"-joined query via
 * createQueryString and readElement, sends it, and addResult maps each ";"-separated reply to an
 * "ergebnis" element under an "ergebnisse" root. The shared Status ends as error, ok or -3.
 */
package de.lanritro.integration.adapter.postDirekt;

import de.doubleslash.post.eaa.AfdLib;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * X4 Adpater zur Integration der Post-Direkt DLL Adressprüfung
 * 
 *
 */
public class GeoMatch implements Adapter {
	/**
	 * Transaction code sent with every request.
	 */
	private static final String AFD_TRANSACTION = "1120";
	private static Logger logger = Logger.getLogger(GeoMatch.class);
	/**
	 * The last tag acts as a catch-all for reply fields beyond the named positions.
	 */
	private static final String OUT_DATA_TAGS[] = new String[]{"plz","ort","strasse","hausnummer",
		"ortsteil","kreisgemeindeschluessel","bundesland","geolaenge","geobreite","fallbackcode",
		"frachtleitcode","klassifikator","andere_daten"};
	private static final String OUT_RESULT_TAG = "ergebnis";
	private static final String OUT_ROOT_TAG = "ergebnisse";
	
	private static final String IN_QUERY_TAG = "anfrage";
	private static final String IN_ROOT_TAG = "anfragen";
	
	private final Configuration configuration = new Configuration();
	private AfdLib requester;
	private Status status;
	
	public static class Configuration{
		private String configFile;
		public String getConfigFile() {
			return configFile;
		}
		public void setConfigFile(String configFile) {
			this.configFile = configFile;
		}
	}
	
	private void addResult(Element outRoot, String lookUpResult){
		Element result = outRoot.addElement(OUT_RESULT_TAG);
		
		// The -1 limit keeps trailing empty fields, so the positions stay stable when the last
		// values are blank.
		String parts[] = lookUpResult.split(";",-1);
		
		result.addElement("treffer").addText(parts[0]);
		result.addElement("tid").addText(parts[1]);
		// StringTokenizer drops empty tokens, so "a~~b" yields only two status elements.
		StringTokenizer tok = new StringTokenizer(parts[2],"~");
		while(tok.hasMoreElements()){
			result.addElement("status").addText(tok.nextToken());
		}
		parts = parts[3].split("~",-1);
		for(int i = 0;i < parts.length;i++){
			// Index is capped at the last tag: a fourth part with 15 fields fills indexes 0 to 11
			// with the named tags and writes fields 12, 13 and 14 all as "andere_daten".
			String tag = OUT_DATA_TAGS[Math.min(i,OUT_DATA_TAGS.length-1)];
			result.addElement(tag).addText(parts[i]);
		}
	}
	
	public void cleanup() throws AdapterException {
		try{
			requester.logoff();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
			throw new AdapterException("Error while cleaning up: ",ex);
		}
	}
	
	/**
	 * Field order is fixed; a query with only plz 12345 and ort Bonn becomes "12345~Bonn~~".
	 */
	private String createQueryString(Element queryElement){
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append(readElement(queryElement,"plz"));
		queryBuffer.append("~");
		queryBuffer.append(readElement(queryElement,"ort"));
		queryBuffer.append("~");
		queryBuffer.append(readElement(queryElement,"strasse"));
		queryBuffer.append("~");
		queryBuffer.append(readElement(queryElement,"hausnummer"));
		
		return queryBuffer.toString();
	}
	
	/**
	 * A missing child makes element() return null, and the resulting NullPointerException is
	 * turned into an empty field.
	 */
	private String readElement(Element element, String childName){
		try{
			return element.element(childName).getTextTrim();
		} catch(NullPointerException ex){
			return "";
		}
	}
	
	public X4Document doLookUp(X4Document input) {
		status.setOk();
		
		final String tid = "\0"; // stellt die Transaktions-Id dar (keine)
		
		/**********************************************************************************************
		 * Hier wird die inMessage geparst.
		 **********************************************************************************************/
		Document inputData = null;
		// Status stays error unless the root element matches below, so a wrong root gives an empty
		// "ergebnisse" document flagged as error.
		status.setError();
		try{
			inputData = input.getAsDocument();
		} catch(DocumentException ex){
			ex.printStackTrace();
			logger.error(ex);
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8",null);
		}
		Element inputElement = inputData.getRootElement();
		
		/*************************************************************************************
		 * Verarbeitung des Koerpers. Dabei mag nicht unbedingt der Status auf Ok gesetzt
		 * werden, falls ein TID-Konflikt bzw. weitere Fehler auftraten, deshalb wird er
		 * an entsprechender Stelle geaendert
		 *************************************************************************************/
		Document outputData = DocumentFactory.getInstance().createDocument();
		Element outRoot = outputData.addElement(OUT_ROOT_TAG);
		
		if(inputElement.getName().equals(IN_ROOT_TAG)){
			List lookups = inputElement.elements(IN_QUERY_TAG);
			status.setOk();
			Iterator iter = lookups.iterator();
			while(iter.hasNext()){
				Element lookUpElement = (Element) iter.next();
				String query = createQueryString(lookUpElement);
				String lookUpResult = "";
				try{
					lookUpResult = requester.request(AFD_TRANSACTION,tid,query,null);
				} catch(Exception ex){
					ex.printStackTrace();
					logger.error(ex);
					// A failed request still adds an empty "ergebnis" so the results keep their
					// positions relative to the queries.
					status.setStatus(-3);
					outRoot.addElement(OUT_RESULT_TAG);
					continue;
				}
				addResult(outRoot,lookUpResult);
			}
		}
		
		return X4DocumentFactory.createX4Document(outputData);
	}
   
	public Object getConfigurationBean() {
		return configuration;
	}

	public void init(Status status, long arg0) throws AdapterException {
		this.status = status;
		try{
			// Auto-connect is turned on here, so request is not preceded by an explicit connect
			// anywhere in this class.
			requester = new AfdLib(configuration.getConfigFile());
			requester.setAutoConnect(true);
		} catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex);
			throw new AdapterException("Error while initializing external components: ", ex);
		}
	}
}
