/*
 * Plain mutable bean with two independent string properties, encoding and mimeType; the setters
 * store values as given and the getters return them unchecked.
 */
package de.lanritro.integration.adapter.documentproperties;

/**
 * Settings for DocumentPropertiesAdapter: the new encoding and MIME type of
 * the document; an empty value keeps the old one.
 */
public class ConfigurationBean {
	private String encoding;
	private String mimeType;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
