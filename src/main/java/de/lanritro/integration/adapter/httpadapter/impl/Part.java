/*
 * Pairs a file name and byte content fixed at construction with three optional strings, encoding,
 * mimeType and partId, which stay null until set.
 */
package de.lanritro.integration.adapter.httpadapter.impl;

/**
 * One file part of a multipart POST: its content and file name, the form field (part id) it is
 * sent under, its mime type and charset.
 */
public class Part {

	private String fileName;

	private byte[] content;

	private String encoding;

	private String mimeType;

	private String partId;

	public Part(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getContent() {
		// Returns the same array that was passed in, so changes to it after construction also
		// change the part.
		return content;
	}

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

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}
}
