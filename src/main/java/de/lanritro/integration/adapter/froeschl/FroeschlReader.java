/*
 * Turns semicolon-separated text into a Data XML document with one Record element per line that
 * has at least one semicolon. doRead splits each line and hands the fields to createDom, which
 * consumes them from the front: first the 18 row header fields, then, depending on the channel
 * type suffix, either the profile header and five-field profile entries or the meter header and
 * seven-field meter entries. Every step removes from the same shared list, so the column order in
 * the line must match these arrays exactly. init must run before doRead so the error path has a
 * status to flag.
 */
package de.lanritro.integration.adapter.froeschl;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Parses semicolon separated meter records into XML. Profile records get a list of
 * entries, meter records get a simple section for unnumbered readings and an array
 * section with the current reading, the readings of the last two resets and their delta.
 */

public class FroeschlReader implements Adapter {
	/**
	 * Names of the first 18 fields of every line, in column order; each becomes a child element of
	 * Record.
	 */
	private static final String[] rowHeaderElements = {
			"DeviceNumber",
			"PropertyNumber",
			"DeviceDescription",
			"DeviceType",
			"DataChannelNumber",
			"DataChannelId",
			"DataChannelDescription",
			"DataChannelType",
			"DataChannelProperties",
			"DataChannelSource",
			"DataChannelKind",
			"ProcessingLayer",
			"Medium",
			"CustomerNumber",
			"CustomerName",
			"DST",
			"Timestamp",
			"UniqueId",
	};
	
	/**
	 * Six fields that follow the row header when DataChannelType ends with PRF.
	 */
	private static final String[] profileHeaderElements = {
			"Unit",
			"TimeInterval",
			"VoltageConversionConstant",
			"CurrentConversionConstant",
			"ImpulsConstant",
			"GeneralAdaptationConstant"
	};
	
	/**
	 * Five fields that follow the row header when DataChannelType ends with MET.
	 */
	private static final String[] meterHeaderElements = {
			"UnitId",
			"VoltageConversionConstant",
			"CurrentConversionConstant",
			"ImpulsConstant",
			"GeneralAdaptationConstant"
	};
	
	private Configuration config = new Configuration();
	/**
	 * Stays null until init is called.
	 */
	private Status status;

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		
		this.status = status;
	}

	/**
	 * Runtime exceptions from createDom, for example a line shorter than the header arrays need,
	 * are not caught here and leave doRead.
	 */
	public X4Document doRead(X4Document input) {
		String data = input.getAsString();
		Document doc = DocumentFactory.getInstance().createDocument();
		Element root = doc.addElement("Data");
		BufferedReader reader = new BufferedReader(new StringReader(data));
		try {
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
				// The negative limit keeps trailing empty fields, so empty columns at the end of a
				// line still count.
				List elements = Arrays.asList(line.split("\\;", -1));
				// A line without any semicolon, such as an empty line, splits into a single
				// element and is skipped.
				if(elements.size() > 1) {
					root.add(createDom(elements));
				}
			}
		} catch (IOException e) {
			//should never happen
			e.printStackTrace();
			// On a read failure the shared status is flagged and the exception text is returned as
			// the document instead of the XML.
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}		
		return X4DocumentFactory.createX4Document(doc);
	}

	protected Element createDom(List input) {
		// Arrays.asList gives a fixed-size list, so it is copied into a LinkedList, which allows
		// remove(0) and does it in constant time.
		List elements = new LinkedList(input);
		Element root = DocumentFactory.getInstance().createElement("Record");
		Map headerValues = new HashMap();
		for(int i = 0; i < rowHeaderElements.length; i++) {
			String name = rowHeaderElements[i];
			String value = ((String)elements.remove(0)).trim();
			
			headerValues.put(name, value);
			root.addElement(name).addText(value);
		}
		// Only the suffix is checked; a type ending in neither PRF nor MET yields a Record with
		// just the header fields, and the rest of the line is ignored.
		String type = ((String)headerValues.get("DataChannelType")).trim();

		if(type.endsWith("PRF")) {
			createProfileEntryXml(root, elements);
		} else if(type.endsWith("MET")) {
			createMeterEntryXml(root, elements);
		}
				
		return root;
	}

	/**
	 * After the five header fields the rest is read as seven-field entries keyed by OBIS code; a
	 * key such as 1.8.0*12 holds the reading of reset 12, while 1.8.0 holds the current reading.
	 */
	protected void createMeterEntryXml(Element parent, List elements) {
		Element root = parent.addElement("Meter");
		for(int i = 0; i < meterHeaderElements.length; i++) {
			String name = meterHeaderElements[i];
			String value = ((String)elements.remove(0)).trim();
			root.addElement(name).addText(value);

		}
		Map entries = parseMeterEntries(elements);
		// zaehlwerk obis liste holen
		// suche eintraege fuer zaehlwerke * .. die werte. also deltas
		// array setzen

		Set unnumbered = new HashSet();
		Set numbered = new HashSet();
		// Starred keys go into numbered by their part before the star, so 1.8.0*12 adds 1.8.0; all
		// other keys go into unnumbered.
		for(Iterator iter = entries.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			int i = key.indexOf('*');
			if(i != -1) {
				String text = key.substring(0, i);
				numbered.add(text);
			} else {
				unnumbered.add(key);
			}
		}
		// A plain key that also has starred variants, like 1.8.0, appears as the current value in
		// the array section, so it is dropped from the simple section. Both sets are HashSets, so
		// values come out in hash order, not line order.
		unnumbered.removeAll(numbered);
		Element container = root.addElement("simple");
		for(Iterator iter = unnumbered.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			MeterEntry entry = (MeterEntry)entries.get(key);
			if(entry != null) {
				Element value = container.addElement("value");
				value.addAttribute("key", entry.getObis());
				if(entry.getUnit().trim().length() > 0) {
					value.addAttribute("unit", entry.getUnit());
				}
				value.addText(entry.getValue());
			}
		}
		// The entry with OBIS 0.1.0 must be present and hold an integer, taken as the number of
		// the last reset; with 12, the readings 1.8.0*12 and 1.8.0*11 are looked up.
		MeterEntry rueckstellungen = (MeterEntry)entries.get("0.1.0");
		String lastRueck = rueckstellungen.getValue().trim();
		String secondLastRueck = Integer.toString(Integer.parseInt(lastRueck) - 1);
		container = root.addElement("array");
		for(Iterator iter = numbered.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			MeterEntry current = (MeterEntry)entries.get(key);
			MeterEntry rueck1 = (MeterEntry)entries.get(key + "*" +lastRueck);
			MeterEntry rueck2 = (MeterEntry)entries.get(key + "*" +secondLastRueck);
			// The unit attribute comes from the first of current, lastRueck and secondLastRueck
			// that has a non-empty unit.
			boolean addUnit = true;
			Element value = container.addElement("value");
			value.addAttribute("key", key);
			if(current != null) {
				Element currentEle = value.addElement("current");
				currentEle.addText(current.getValue());
				if(addUnit && current.getUnit().trim().length() > 0) {
					value.addAttribute("unit", current.getUnit());
					addUnit = false;
				}
			}
			if(rueck1 != null) {
				Element currentEle = value.addElement("lastRueck");
				currentEle.addText(rueck1.getValue());
				if(addUnit && rueck1.getUnit().trim().length() > 0) {
					value.addAttribute("unit", rueck1.getUnit());
					addUnit = false;
				}
			}
			if(rueck2 != null) {
				Element currentEle = value.addElement("secondLastRueck");
				currentEle.addText(rueck2.getValue());
				if(addUnit && rueck2.getUnit().trim().length() > 0) {
					value.addAttribute("unit", rueck2.getUnit());
					addUnit = false;
				}
			}
			if(rueck1 != null && rueck2 != null) {
				try {
					double currentValue = Double.parseDouble(rueck1.getValue());
					double previousValue = Double.parseDouble(rueck2.getValue());
					double deltaValue = currentValue - previousValue;
					// A negative difference is read as the counter wrapping: with lastRueck 0005
					// and secondLastRueck 9990 the difference is -9985, so 10005 minus 9990 gives
					// a delta of 15.
					if(deltaValue < 0) {
						// counter overflow: prefix a leading 1 to the newer reading
						double overflow = Double.parseDouble("1" + rueck1.getValue());
						deltaValue = overflow - previousValue;
					}
					Element deltaEle = value.addElement("delta");
					deltaEle.addText(Double.toString(deltaValue));
				} catch(NumberFormatException e) {
					//no doubles. dont need a delta then
				}
			}
		}		
	}

	/**
	 * Reads the six profile header fields, then turns the rest into five-field entries, each
	 * appended as an Entry element in line order.
	 */
	protected void createProfileEntryXml(Element parent, List elements) {
		Element root = parent.addElement("Profile");
		for(int i = 0; i < profileHeaderElements.length; i++) {
			String name = profileHeaderElements[i];
			String value = ((String)elements.remove(0)).trim();
			root.addElement(name).addText(value);
		}
		List entries = parseProfileEntries(elements);
		for(Iterator iter = entries.iterator(); iter.hasNext();) {
			ProfileEntry entry = (ProfileEntry)iter.next();
			root.add(entry.toXmlElement());
		}
	}
	
	
	/**
	 * Consumes the list seven fields at a time; a field count that is not a multiple of seven ends
	 * in an IndexOutOfBoundsException. A repeated OBIS code keeps only the last entry.
	 */
	protected Map parseMeterEntries(List elements) {
		Map ret = new HashMap();
		while(!elements.isEmpty()) {
			MeterEntry entry = createMeterEntry(elements);
			ret.put(entry.getObis(), entry);
		}
		return ret;
	}

	/**
	 * Consumes the list five fields at a time, keeping input order and duplicates.
	 */
	protected List parseProfileEntries(List elements) {
		List ret = new ArrayList();
		
		while(!elements.isEmpty()) {
			ProfileEntry entry = createProfileEntry(elements);
			ret.add(entry);
		}
		return ret;
	}

	/**
	 * Field order within a meter entry: time, unit, value, state, original, OBIS code, ZVEI code.
	 */
	protected MeterEntry createMeterEntry(List elements) {
		MeterEntry ret = new MeterEntry();
		ret.setTime(((String)elements.remove(0)).trim());
		ret.setUnit(((String)elements.remove(0)).trim());
		ret.setValue(((String)elements.remove(0)).trim());
		ret.setState(((String)elements.remove(0)).trim());
		ret.setOriginal(((String)elements.remove(0)).trim());
		ret.setObis(((String)elements.remove(0)).trim());
		ret.setZvei(((String)elements.remove(0)).trim());
		return ret;
	}

	protected ProfileEntry createProfileEntry(List elements) {
		ProfileEntry ret = new ProfileEntry();
		ret.setTime(((String)elements.remove(0)).trim());
		ret.setValue(((String)elements.remove(0)).trim());
		ret.setState(((String)elements.remove(0)).trim());
		ret.setTarifEnergy(((String)elements.remove(0)).trim());
		ret.setTarifPower(((String)elements.remove(0)).trim());
		return ret;
	}

	@Override
	public void cleanup() throws AdapterException {
		
	}

	@Override
	public Object getConfigurationBean() {
		return config;
	}
	
	public static class Configuration {
		//no config yet
	}
}
