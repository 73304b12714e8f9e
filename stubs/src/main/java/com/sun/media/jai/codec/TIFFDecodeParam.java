/* Stand-in for com.sun.media.jai.codec.TIFFDecodeParam of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package com.sun.media.jai.codec;

/**
 * How the "tiff" operation decodes: an IFD offset set here makes it read the image whose
 * directory starts there instead of the page the operation names.
 */
public class TIFFDecodeParam {

	private Long ifdOffset;

	public void setIFDOffset(long offset) {
		ifdOffset = new Long(offset);
	}

	/** @return the offset set, or null */
	public Long getIFDOffset() {
		return ifdOffset;
	}
}
