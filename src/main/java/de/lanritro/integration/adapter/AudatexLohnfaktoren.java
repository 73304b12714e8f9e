/*
 * Reads a plain-text report line by line and builds an XML tree from two blocks. The first block
 * headed by the spaced-out A R B E I T S L O H N marker becomes an Arbeitslohn element with
 * numbered Klasse prices. The first L A C K I E R U N G block after it becomes a Lackierung
 * element with Preis entries. Each block's ZEITBASIS line yields a factor that converts prices
 * quoted in other units into prices per STD. doGetLohn reports to the Status passed to init, so
 * init must run first.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class AudatexLohnfaktoren implements de.lanritro.integration.adapter.core.Adapter, Serializable {
	private static final long serialVersionUID = 7039752669040364459L;
	private static final Logger logger = Logger.getLogger(AudatexLohnfaktoren.class);

	public X4Document doGetLohn(X4Document input) {
		try {
			// No charset is given, so the input bytes are decoded with the platform default.
			BufferedReader in = new BufferedReader(new InputStreamReader(input.getAsInputStream()));
			Document retDoc=DocumentFactory.getInstance().createDocument();
			Element root=retDoc.addElement("Audatex");

			String line = "";
			
			while ((line = in.readLine()) != null) {
				if (line.indexOf("A R B E I T S L O H N") != -1) {
					Element lohn = root.addElement("Arbeitslohn");
					Element zeitbasis =  lohn.addElement("Zeitbasis");
					// Groups 2 and 3 are the optional original amount and unit, and group 4 is the
					// number of hours they equal. For "ZEITBASIS 100 AW = 10 STD" the factor
					// becomes 100 / 10 = 10.0.
					Pattern pat = Pattern.compile("ZEITBASIS\\s*((\\d+)\\s*(\\S+)\\s*)?=\\s*(\\d+)\\s*STD");
					Matcher match = pat.matcher(line);
					double zeitwert = 1.0;
					if (match.find()) {
						// groupCount is the fixed number of groups in the pattern, 4, so this
						// branch always runs. When the optional part is absent, parsing the null
						// group 2 throws, the factor falls back to 1.0, and 1.0 is still written
						// as Wert.
						if (match.groupCount() > 1) {
						  Element org =  zeitbasis.addElement("Original");
						  try {
							zeitwert= Double.parseDouble(match.group(2));
						  }
						  catch(Exception ex) {zeitwert = 1.0; }
						  org.addElement("Wert").addText(String.valueOf(zeitwert));
						  if (match.group(3) != null) {
							  org.addElement("Einheit").addText(match.group(3));
						  }
						}
						Element std = zeitbasis.addElement("Stunde");
						// group(groupCount()) is group 4, the hour count.
						std.addElement("Wert").addText(match.group(match.groupCount()));
						zeitwert /= Double.parseDouble(match.group(match.groupCount()));
					    std.addElement("Einheit").addText("STD");
					}

					Element klassen = lohn.addElement("Klassen");
					// The first PREIS must be on the header line, and the following price lines
					// must come one after another. The first line without a match, or the Lackierung
					// header, ends the block and is passed on to the Lackierung search. Only the first PREIS on each line is read, and (\d)* keeps
					// just the last digit as the class number.
					Pattern pat2 = Pattern.compile("PREIS(/KL)*\\s*(\\d)*\\s*=\\s*(\\d+(?:\\.\\d+)?)\\s*EUR/(\\S+)");
					Matcher match2 = pat2.matcher(line);
					while (match2.find() && line.indexOf("L A C K I E R U N G") == -1) {
						Element klasse=klassen.addElement("Klasse");
						klasse.addAttribute("nr", match2.group(2));
						Element org = klasse.addElement("Original");
						org.addElement("Wert").addText(match2.group(3));
                        String einheit=match2.group(4);
						org.addElement("Einheit").addText(einheit);

						Element std = klasse.addElement("Stunde");

						double wert = 1.0;
						try {
						  wert = Double.parseDouble(match2.group(3));
						}
						catch(Exception ex) {wert = 1.0; }
                        // Prices quoted per STD are copied as is, and all others are multiplied by
                        // the factor, so "PREIS/KL 1 = 12.50 EUR/AW" with factor 10.0 gives 125.0
                        // per STD and class number 1.
                        if (einheit.indexOf("STD")<0){
						   std.addElement("Wert").addText(String.valueOf(wert*zeitwert));}
                        else
	                       std.addElement("Wert").addText(String.valueOf(wert));
						std.addElement("Einheit").addText("STD");
						// The next line is read here, bypassing the outer loop's readLine, so the
						// line that ends the block is still in line for the search below.
						line = in.readLine();
						if (line == null) break;
						match2 = pat2.matcher(line);
					}

					// Only the first such block is processed. If the marker never occurs, line is
					// null here, the second search is skipped, and the result is an empty root.
					break;
				}
			}

			// A line that already holds the marker is examined without reading; otherwise the next
			// line is read, so a leftover line without the marker is skipped.
			while (line != null && (line.indexOf("L A C K I E R U N G") != -1 || (line = in.readLine()) != null)) {
				if (line.indexOf("L A C K I E R U N G") != -1) {
					Element lohn = root.addElement("Lackierung");
					Element zeitbasis =  lohn.addElement("Zeitbasis");
					Pattern pat = Pattern.compile("ZEITBASIS\\s*((\\d+)\\s*(\\S+)\\s*)?=\\s*(\\d+)\\s*STD");
					Matcher match = pat.matcher(line);
					double zeitwert = 1.0;
					if (match.find()) {
						if (match.groupCount() > 1) {
						  Element org =  zeitbasis.addElement("Original");
						  try {
							zeitwert = Double.parseDouble(match.group(2));
						  }
						  catch(Exception ex) {zeitwert = 1.0; }
						  org.addElement("Wert").addText(String.valueOf(zeitwert));
						  if (match.group(3) != null) {
							  org.addElement("Einheit").addText(match.group(3));
						  }
						}
						Element std = zeitbasis.addElement("Stunde");
						std.addElement("Wert").addText(match.group(match.groupCount()));
						zeitwert /= Double.parseDouble(match.group(match.groupCount()));
					    std.addElement("Einheit").addText("STD");
					}

					// This pattern has no class part, so each matching line adds a Preis directly
					// under Lackierung.
					Pattern pat2 = Pattern.compile("PREIS\\s*=\\s*(\\d+(?:\\.\\d+)?)\\s*EUR/(\\S+)");
					Matcher match2 = pat2.matcher(line);
					while (match2.find()) {
						Element klasse=lohn.addElement("Preis");
						Element org = klasse.addElement("Original");
						org.addElement("Wert").addText(match2.group(1));
                        String einheit=match2.group(2);
						org.addElement("Einheit").addText(einheit);

						Element std = klasse.addElement("Stunde");

						double wert = 1.0;
						try {
						  wert = Double.parseDouble(match2.group(1));
						}
						catch(Exception ex) {wert = 1.0; }
                        if (einheit.indexOf("STD")<0){
						   std.addElement("Wert").addText(String.valueOf(wert*zeitwert));}
                        else
	                       std.addElement("Wert").addText(String.valueOf(wert));
						std.addElement("Einheit").addText("STD");
						// As in the first block, matching stops at the first line without a PREIS
						// match or at the end of input.
						line = in.readLine();
						if (line == null) break;
						match2 = pat2.matcher(line);
					}

					// Only the first Lackierung block is read.
					break;
				}
			}
            status.setOk();
			return X4DocumentFactory.createX4Document(retDoc);
		}
		catch(Exception ex) {
            ex.printStackTrace();
			logger.error(ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}

	private Status status;
	private Configuration configuration = new Configuration();
	
	public static class Configuration { }

	public Object getConfigurationBean() {
		return configuration;
	}

	/**
	 * Stores the Status to which doGetLohn reports success or failure.
	 */
	public void init(Status status, long adapterId) throws AdapterException {
			  this.status = status;
	}

	public void cleanup() throws AdapterException {
	}
}
