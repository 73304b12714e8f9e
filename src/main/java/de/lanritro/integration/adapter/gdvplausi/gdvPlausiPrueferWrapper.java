/*
 * Adapter that runs an SN_Plausipruefung check on the input bytes, using file names from the
 * PLAUSIPRUEFUNG section of an INI file named by the configuration bean. init must be called
 * before doExecute, because doExecute writes results to the Status that init stores. doExecute
 * reads STRUKTUR, DATENSAETZE, WERTE and SG and puts the input bytes into an SN_Nachrichteninfo
 * message. It then runs pruefe on it. When errors are found, it returns their descriptions as
 * text/plain, one per CRLF-terminated line, and calls setTimeoutExceed on the status. Otherwise it
 * returns the input unchanged with its original encoding and MIME type. Any exception is logged,
 * marks the status as error, and yields a document holding the exception text.
 */
package de.lanritro.integration.adapter.gdvplausi;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.Serializable;

import org.apache.log4j.Logger;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Plausipruefung;

public class gdvPlausiPrueferWrapper implements Adapter, Serializable {
	private static final long serialVersionUID = -2554694481022564064L;
	private static final Logger logger = Logger.getLogger(gdvPlausiPrueferWrapper.class);
	private Status status;
	/**
	 * The caller sets iniFile on this bean, reached through getConfigurationBean, before
	 * doExecute; a null path makes new File throw, which doExecute catches.
	 */
	private Configuration cbean = new Configuration();
	
	public gdvPlausiPrueferWrapper() {
	}	

	public static class Configuration {
		private String iniFile;
		private static final Logger logger = Logger.getLogger(Configuration.class);
		
		public String getIniFile() {
			return iniFile;
		}
		public void setIniFile(String iniFile) {
			this.iniFile = iniFile;
		}		
	}	

	public X4Document doExecute(X4Document input) {
		try {
			X4Document inputDocument = input;
			byte inputBytes[] = inputDocument.getAsByteArray();
			
			String iniPath = cbean.getIniFile();
			File iniFile = new File(iniPath);
			// A missing INI file, like every failed check below, ends in the catch block and
			// returns an error document.
			if (!iniFile.exists()) throw new Exception("Ini File not found!");	
			
			IniFile inifile = new IniFile(iniPath, false);
			String variables[] = inifile.getVariables("PLAUSIPRUEFUNG");
			if (variables.length == 0) {
				throw new Exception("Kein Feld fuer Plausipruefung!");
			}
			
			String structure  = inifile.getValue("PLAUSIPRUEFUNG", "STRUKTUR");
			String dataSets   = inifile.getValue("PLAUSIPRUEFUNG", "DATENSAETZE");
			String values     = inifile.getValue("PLAUSIPRUEFUNG", "WERTE");
			String messageName= inifile.getValue("PLAUSIPRUEFUNG", "SG");
			
			// An empty SG value is only logged and does not stop the check.
			if(messageName.length() == 0){
				logger.debug("Parameterfehler s3");
			}
			
			//=== Falls ein Parameter fehlt, wird eine Fehlernachricht generiert
			if (structure.equals("")) { throw new Exception("keine Strukturdef-datei"); }
			if (dataSets.equals("")) { throw new Exception("keine Datenstazdefinition"); }
			if (values.equals("")) { throw new Exception("keine Wertedefinition"); }
			
			SN_Nachrichteninfo sn_nachrichteninfo = new SN_Nachrichteninfo(messageName);

			//=== Schreibe Nutzdaten in ein Bytearray
			SN_Data_Bytearray sn_data_bytearray = (SN_Data_Bytearray)sn_nachrichteninfo.gibNachricht();
			// The message receives the input array itself, and the same inputBytes are returned on
			// success.
			sn_data_bytearray.bytearray = inputBytes;
			
			SN_Plausipruefung sn_plausipruefung = new SN_Plausipruefung(structure, dataSets, values, sn_nachrichteninfo.gibUFabrik());
			SN_FehlerListe sn_fehlerliste = sn_plausipruefung.pruefe(sn_nachrichteninfo);

			if(sn_fehlerliste.gibGroesse() > 0){
				String errorText = "";

				for(int i=0; i<sn_fehlerliste.gibGroesse(); i++){
					errorText += sn_fehlerliste.gibFehler(i).gibBeschreibung();
					errorText += "\r\n";
				}
				// Check failures call setTimeoutExceed, not setError, so their status differs from
				// the exception path below.
				status.setTimeoutExceed();
				logger.debug(errorText);				
				// getBytes uses the platform default charset, and the encoding label is taken from
				// the same file.encoding property, so the label matches the bytes.
				return X4DocumentFactory.createX4Document(errorText.getBytes(), MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), "text/plain");
			}
			return X4DocumentFactory.createX4Document(inputBytes, inputDocument.getEncoding(), inputDocument.getMimeType());
		} catch(Exception e) {
			LogHelper.generalError(e);
			status.setError();
			// The error document carries no MIME type.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 * Nothing is held between calls, since doExecute creates its INI reader and checker locally.
	 */
	public void cleanup() throws AdapterException {

	}

	public Object getConfigurationBean() {return cbean;}

	/**
	 * doExecute uses this stored Status on both the error path and the failed-check path, so this
	 * call must come first.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

}
