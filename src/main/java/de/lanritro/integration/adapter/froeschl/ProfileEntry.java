/*
 * Holds the five text fields of one profile reading in the order FroeschlReader reads them: time,
 * value, state, energy tariff and power tariff. FroeschlReader.createProfileEntryXml appends the
 * element from toXmlElement under the Profile element.
 */
package de.lanritro.integration.adapter.froeschl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ProfileEntry {
	private String time;
	private String value;
	private String state;
	private String tarifEnergy;
	private String tarifPower;
	
	public String toXML(){
		Element element = toXmlElement();
		return element.asXML();
	}
	/**
	 * Adds a child only for each non-null field, in declaration order, so an entry filled by the
	 * reader has all five children, possibly with empty text.
	 */
	public Element toXmlElement() {
		Element root =DocumentHelper.createElement("Entry");
		if(time != null) {
			Element timeEle = root.addElement("time");
			timeEle.addText(time.toString());
		}
		if(value != null) {
			Element unitEle = root.addElement("value");
			unitEle.addText(value.toString());
		}
		if(state != null) {
			Element unitEle = root.addElement("state");
			unitEle.addText(state.toString());
		}
		if(tarifEnergy != null) {
			Element unitEle = root.addElement("tarifEnergy");
			unitEle.addText(tarifEnergy.toString());
		}
		if(tarifPower != null) {
			Element unitEle = root.addElement("tarifPower");
			unitEle.addText(tarifPower.toString());
		}
		return root;
	}

	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTarifEnergy() {
		return tarifEnergy;
	}

	public void setTarifEnergy(String tarifEnergy) {
		this.tarifEnergy = tarifEnergy;
	}

	public String getTarifPower() {
		return tarifPower;
	}

	public void setTarifPower(String tarifPower) {
		this.tarifPower = tarifPower;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
