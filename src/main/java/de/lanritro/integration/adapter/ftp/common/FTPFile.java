/*
 * Holds one remote file's name, size, date text and transfer time, and converts it to and from a
 * dom4j file element. That element has name, size, date and transferTime children. toElement
 * writes exactly the layout that the Element constructor reads, so a round trip keeps all four
 * fields. FTPResponse uses both directions when it writes and parses its transfer section.
 */
package de.lanritro.integration.adapter.ftp.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class FTPFile {
	private static final String TRANSFER_TIME = "transferTime";
	private static final String DATE = "date";
	private static final String SIZE = "size";
	private static final String NAME = "name";
	private static final String FILE = "file";
	
	private static final String DATE_PATTERN = "dd.MM.yyyy";
	
	private static final DocumentFactory factory = DocumentFactory.getInstance();
		
	public String name;
	public long size;
	public String date;
	public long transferTime;
	
	/**
	 * The date is stored as day.month.year text, so the time of day is lost; transferTime stays 0
	 * until it is assigned.
	 */
	public FTPFile(String name, long size, Date date) {
		this.name = name;
		this.size = size;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		this.date = dateFormat.format(date);
	}
	
	/**
	 * Only an element named file is read; otherwise every field keeps its default (null or 0). A
	 * missing child leaves its field at the default, and non-numeric size or transferTime text
	 * throws NumberFormatException.
	 */
	public FTPFile(Element e) {
		if (e.getName().equals(FILE)) {
			Element el = (Element)e.selectSingleNode(NAME);
			if (el!=null) name = el.getText();
			el = (Element)e.selectSingleNode(SIZE);
			if (el!=null) size = Long.parseLong(el.getText());
			el = (Element)e.selectSingleNode(DATE);
			if (el!=null) date = el.getText();
			el = (Element)e.selectSingleNode(TRANSFER_TIME);
			if (el!=null) transferTime = Long.parseLong(el.getText());
		}
	}
	
	/**
	 * Every child is always written, so a file with no transfer yet serializes transferTime as 0.
	 */
	public Element toElement() {
		Element file = factory.createElement(FILE);
		
		Element name = factory.createElement(NAME);
		name.setText(this.name);
		file.add(name);
		
		Element size = factory.createElement(SIZE);
		size.setText(Long.toString(this.size));
		file.add(size);
		
		Element date = factory.createElement(DATE);
		date.setText(this.date);
		file.add(date);
		
		Element transferTime = factory.createElement(TRANSFER_TIME);
		transferTime.setText(Long.toString(this.transferTime));
		file.add(transferTime);
		
		return file;
	}
	
	public String toString() {
		return "name: '" + this.name + "' size: '" + this.size + "' date: '" + this.date + "' transferTime: '" + 
		this.transferTime + "'";
	}
}
