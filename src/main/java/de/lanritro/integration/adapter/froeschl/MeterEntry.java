/*
 * Holds the seven text fields of one meter reading as FroeschlReader reads them; the reader uses
 * the value, unit and OBIS code to place readings in the simple and array sections. setObis,
 * setUnit and setZvei trim their argument and so need a non-null string, while the other setters
 * store the value as given.
 */
package de.lanritro.integration.adapter.froeschl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MeterEntry {
	private String time;
	private String unit;
	private String value;
	private String state;
	private String original;
	private String obis;
	private String zvei;
	
	
	public String getObis() {
		return obis;
	}
	public void setObis(String obis) {
		this.obis = obis.trim();
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit.trim();
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getZvei() {
		return zvei;
	}
	public void setZvei(String zvei) {
		this.zvei = zvei.trim();
	}
	
	public String toXML(){
		Element element = toXmlElement();
		return element.asXML();
	}
	/**
	 * Builds a detached Entry element with one child per non-null field, in the fixed order time,
	 * unit, value, state, original, obis, zvei; unset fields are left out rather than written
	 * empty. toXML serializes this same element.
	 */
	public Element toXmlElement() {
		Element root =DocumentHelper.createElement("Entry");
		if(time != null) {
			Element timeEle = root.addElement("time");
			timeEle.addText(time.toString());
		}
		if(unit != null) {
			Element unitEle = root.addElement("unit");
			unitEle.addText(unit.toString());
		}
		if(value != null) {
			Element unitEle = root.addElement("value");
			unitEle.addText(value.toString());
		}
		if(state != null) {
			Element unitEle = root.addElement("state");
			unitEle.addText(state.toString());
		}
		if(original != null) {
			Element unitEle = root.addElement("original");
			unitEle.addText(original.toString());
		}
		if(obis != null) {
			Element unitEle = root.addElement("obis");
			unitEle.addText(obis.toString());
		}
		if(zvei != null) {
			Element unitEle = root.addElement("zvei");
			unitEle.addText(zvei.toString());
		}
		return root;
	}
	
}
