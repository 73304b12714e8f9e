/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.plausipruefung;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * The GDV plausibility check over the records (lines) of a message. Its three definition files
 * (lines starting with # are comments):
 * <ul>
 * <li>structure: the record length, then one allowed record type (the first 4 characters of a
 * record) a line;</li>
 * <li>records: one field a line, "record type;name;start (from 1);length;N (digits) or A";</li>
 * <li>values: the allowed values of a field, "record type;name;value,value,..." (compared
 * trimmed).</li>
 * </ul>
 */
public class SN_Plausipruefung {

	private final int recordLength;

	private final List recordTypes;

	private final List fields, values;

	private final Charset charset;

	public SN_Plausipruefung(String structure, String records, String values, Charset charset) throws IOException {
		List s = lines(structure);
		recordLength = Integer.parseInt((String) s.remove(0));
		recordTypes = s;
		fields = lines(records);
		this.values = lines(values);
		this.charset = charset;
	}

	private static List lines(String file) throws IOException {
		List lines = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (line.trim().length() > 0 && !line.startsWith("#"))
					lines.add(line.trim());
		} finally {
			in.close();
		}
		return lines;
	}

	public SN_FehlerListe pruefe(SN_Nachrichteninfo nachricht) {
		SN_FehlerListe errors = new SN_FehlerListe();
		String[] records = new String(nachricht.gibNachricht().bytearray, charset).split("\\r?\\n");
		for (int r = 0; r < records.length; r++) {
			String record = records[r];
			String at = "Satz " + (r + 1);
			if (record.length() != recordLength) {
				errors.add(at + ": Satzlaenge " + record.length() + " statt " + recordLength);
				continue;
			}
			String type = record.substring(0, 4);
			if (!recordTypes.contains(type)) {
				errors.add(at + ": Satzart " + type + " unbekannt");
				continue;
			}
			for (int f = 0; f < fields.size(); f++) {
				String[] def = ((String) fields.get(f)).split(";");
				if (!def[0].equals(type))
					continue;
				int start = Integer.parseInt(def[2]) - 1;
				String value = record.substring(start, start + Integer.parseInt(def[3]));
				if (def[4].equals("N") && !value.matches("[0-9]*"))
					errors.add(at + " (" + type + "): Feld " + def[1] + " nicht numerisch: '" + value + "'");
				for (int v = 0; v < values.size(); v++) {
					String[] allowed = ((String) values.get(v)).split(";");
					if (allowed[0].equals(type) && allowed[1].equals(def[1])
							&& !Arrays.asList(allowed[2].split(",")).contains(value.trim()))
						errors.add(at + " (" + type + "): Feld " + def[1] + " Wert '" + value.trim() + "' nicht zulaessig");
				}
			}
		}
		return errors;
	}
}
