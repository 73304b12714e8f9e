/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.hilfsklassen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Windows ini file: [section] lines and key=value lines; ; starts a comment line.
 */
public class IniFile {

	private final Map sections = new LinkedHashMap();

	private final boolean caseSensitive;

	public IniFile(String path, boolean caseSensitive) throws IOException {
		this.caseSensitive = caseSensitive;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
		try {
			Map section = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new LinkedHashMap();
					sections.put(name(line.substring(1, line.length() - 1).trim()), section);
				} else if (section != null && line.indexOf('=') > 0) {
					section.put(name(line.substring(0, line.indexOf('=')).trim()), line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} finally {
			in.close();
		}
	}

	private String name(String name) {
		return caseSensitive ? name : name.toUpperCase();
	}

	/** @return the keys of the section, none for a missing section */
	public String[] getVariables(String section) {
		Map s = (Map) sections.get(name(section));
		List keys = s == null ? new ArrayList() : new ArrayList(s.keySet());
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	/** @return the value, "" when the key or the section is missing */
	public String getValue(String section, String key) {
		Map s = (Map) sections.get(name(section));
		String value = s == null ? null : (String) s.get(name(key));
		return value == null ? "" : value;
	}
}
