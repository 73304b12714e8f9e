package de.lanritro.integration.adapter.multipart;

/**
 * Settings for MultipartReader. toXML selects the XML wrapping of a body part; index is the
 * zero-based part that doGetDocument returns.
 */
public class ConfigurationBean {
	/**
	 * This boolean describes if XML in dom4j Format is to be transfered.
	 */
	private boolean toXML;
	
	/**
	 * This integer gives the position of the bodypart of interest.
	 */
	private int index;
	
	
	/**
	 * This gives the value of toXML
	 * @return
	 */
	public boolean isToXML() {
		return toXML;
	}
	
	/**
	 * This sets the value of toXML.
	 * @param b
	 */
	public void setToXML(boolean b) {
		toXML = b;
	}

	/**
	 * This gives the value index.
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * This sets the value of index.
	 * @param i
	 */
	public void setIndex(int i) {
		index = i;
	}

}
