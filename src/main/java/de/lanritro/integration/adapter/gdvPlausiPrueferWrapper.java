/*
 * Runs a GDV plausibility check from the sn library on the input document's bytes, configured by
 * the ini file named in the "iniFile" parameter. execute reads the STRUKTUR, DATENSAETZE, WERTE
 * and SG values from the ini section PLAUSIPRUEFUNG, builds the message info from SG, puts the
 * input bytes into its message and calls pruefe. The status and the result report the outcome: 1
 * returns the input unchanged, 0 returns the error descriptions as plain text, and -1 (any
 * exception) returns the exception text.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Plausipruefung;

public class gdvPlausiPrueferWrapper implements XadManInterface, Serializable
{
  private static final long        serialVersionUID = -2554694481022564064L;
  private static final Logger logger    = Logger.getLogger(gdvPlausiPrueferWrapper.class);
  private int status              = 1;

  public void init(){}

  private X4Document getInputDocument(Hashtable params)
  {
    // The input document is read directly from the "input" key of the parameter table.
    X4Document doc = (X4Document)params.get("input");
    return doc;
  }

  public X4Document execute(Hashtable params)
  {
    try
    {
      X4Document inputDocument = this.getInputDocument(params);
      byte[] inputBytes = inputDocument.getAsByteArray();
      String iniPath = (String)params.get("iniFile");
      File iniFile = new File(iniPath);
      // A missing ini file ends the call with status -1 through the catch block below.
      if (iniFile.exists()) {
        ;
      }
      else throw new Exception("Ini File not found!");

      IniFile ini = new IniFile(iniPath, false);
      String[] variables = ini.getVariables("PLAUSIPRUEFUNG");
      // An empty or missing PLAUSIPRUEFUNG section is rejected before any value is read.
      if (variables.length == 0) {
          throw new Exception("Kein Feld fuer Plausipruefung!");
      }
      String structure = ini.getValue("PLAUSIPRUEFUNG","STRUKTUR");
      String records = ini.getValue("PLAUSIPRUEFUNG","DATENSAETZE");
      String values = ini.getValue("PLAUSIPRUEFUNG","WERTE");
      String sg = ini.getValue("PLAUSIPRUEFUNG","SG");
      // An empty SG value is only logged at debug level, and the check continues with it.
      if (sg.length()==0){
        logger.debug("Parameterfehler s3");
      }

      // Structure, record and value definitions are required; each one missing aborts with its own
      // message.
      if (structure.equals("")) throw new Exception("keine Strukturdef-datei");
      if (records.equals("")) throw new Exception("keine Datenstazdefinition");
      if (values.equals("")) throw new Exception("keine Wertedefinition");



      SN_Nachrichteninfo sn_nachrichteninfo = new SN_Nachrichteninfo(sg);
      SN_Data_Bytearray sn_data_bytearray = sn_nachrichteninfo.gibNachricht();

      // The input is placed into the message object that the check later reads; this has to happen
      // before pruefe runs.
      sn_data_bytearray.bytearray = inputBytes;

      SN_Plausipruefung sn_plausipruefung = new SN_Plausipruefung(structure,records,values,sn_nachrichteninfo.gibUFabrik());

      SN_FehlerListe sn_fehlerliste = sn_plausipruefung.pruefe(sn_nachrichteninfo);

      String errorText = "";
      if (sn_fehlerliste.gibGroesse()>0)
      {
          // Each description ends with CRLF, so errors "A" and "B" give "A\r\nB\r\n".
          for (int i = 0; i < sn_fehlerliste.gibGroesse(); i ++ ) {
              errorText += sn_fehlerliste.gibFehler(i).gibBeschreibung();
              errorText += "\r\n";
          }
          this.status = 0;
          logger.debug(errorText);
          // getBytes() uses the platform default charset, so the declared encoding is derived from
          // file.encoding to match it.
          return X4DocumentFactory.createX4Document(errorText.getBytes(), MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), "text/plain");
      } else {
          this.status = 1;
          // The document passes through unchanged, keeping its original encoding and MIME type.
          return X4DocumentFactory.createX4Document(inputBytes, inputDocument.getEncoding(), inputDocument.getMimeType());
      }
    }
    catch(Exception ex)
    {
      LogHelper.generalError(ex);
      this.status = -1;
      return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
    }
  }

  public boolean Activate() {return true;}
  public boolean Passivate() {return true;}

  public int getStatus() {return this.status;}
}
