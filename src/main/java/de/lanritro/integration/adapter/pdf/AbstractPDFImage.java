/*
 * Sizes, rotates and places an iText Image using the attributes of a dom4j element, for subclasses
 * that stamp pictures or barcodes onto PDF pages. setImageProperties is the single entry point. It
 * scales first, then applies rotation in radians, then rotation in degrees, and finally sets the
 * absolute position, so every element needs xPos and yPos. Pictures may omit width or height and
 * keep their aspect ratio, while barcodes must give both.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Image;

import org.dom4j.Element;

public abstract class AbstractPDFImage {
	
	/**
	 * Turns an empty attribute string into null, so it is handled like a missing attribute.
	 */
	private String getValue(String value) {
		if (value == null)
			return null;
		if (value.length() == 0)
			return null;
		return value;
	}
	
	private void scaleImageAbsolute(String height, String width, Image img) throws IllegalArgumentException {
		height = getValue(height);
		width = getValue(width);
		float pHeight = Tool.valueInPoints(height);
		float pWidth = Tool.valueInPoints(width);
		// A result of -1 from Tool.valueInPoints is taken as "not given". With both dimensions
		// given, the image is fitted inside that box and keeps its ratio.
		if (pHeight != -1 && pWidth != -1) {
			img.scaleToFit(pWidth, pHeight);
		} else if (pHeight != -1 && pWidth == -1){
			float newWidth = calculateWidth(img, pHeight);
			img.scaleToFit(newWidth, pHeight);
		} else if (pHeight == -1 && pWidth != -1){
			float newHeight = calculateHeight(img, pWidth);
			img.scaleToFit(pWidth, newHeight);
		} else {
			// With neither dimension given, the image is shown at its natural size for its
			// resolution. For example, 300 dpi gives 72/300*100 = 24 percent, and a dpi of 0 keeps
			// 100 percent.
			img.scalePercent(img.getDpiX() == 0 ? 100 : 72f / img.getDpiX() * 100); 
		}
	}
	
	private void scaleBarcodeAbsolute(String height, String width, Image bar) {
		height = getValue(height);
		width = getValue(width);
		float pHeight = Tool.valueInPoints(height);
		float pWidth = Tool.valueInPoints(width);
		if (pHeight != -1 && pWidth != -1) {
			bar.scaleToFit(pWidth, pHeight);
		} else {
			throw new IllegalArgumentException("Barcodes must have proper values for height and width attributes.");
		}
	}
	
	/**
	 * Scales the image to its resolution-based size, then returns the width that keeps the ratio
	 * for the given height. For example, a natural size of 200x100 pt with height 50 gives factor
	 * 0.5 and width 100. The caller's scaleToFit replaces the scale set here.
	 */
	private float calculateWidth(Image img, float height) {
		img.scalePercent(img.getDpiY() == 0 ? 100 : 72f / img.getDpiY() * 100);
		float originalHeight = img.getScaledHeight();
		double fac = height / originalHeight;
		return (float) (img.getScaledWidth()*fac);
	}
	
	/**
	 * Mirror of calculateWidth: it uses the horizontal dpi and returns the height that matches the
	 * given width.
	 */
	private float calculateHeight(Image img, float width) {
		img.scalePercent(img.getDpiX() == 0 ? 100 : 72f / img.getDpiX() * 100);
		float originalWidth = img.getScaledWidth();
		double fac = width / originalWidth;
		return (float) (img.getScaledHeight()*fac);
	}
	
	private void setRotation(String r, Image img) {
		if (r != null && r.length() > 0) {
			img.setRotation(Float.parseFloat(r));
		}
	}
	
	private void setRotationDegrees(String d, Image img) {
		if (d != null && d.length() > 0) {
			img.setRotationDegrees(Float.parseFloat(d));
		}
	}
	
	private void setAbsolutePosition(String xPos, String yPos, Image img) {
		xPos = getValue(xPos);
		yPos = getValue(yPos);
		// The cast truncates fractional points before the -1 check, and both coordinates must be
		// present.
		int x = (int)Tool.valueInPoints(xPos);
		int y = (int)Tool.valueInPoints(yPos);
		if (x != -1 && y != -1) {
			img.setAbsolutePosition(x, y);
		} else {
			throw new IllegalArgumentException("The values for the arguments xPos and yPos must be specified.");
		}
	}
	
	protected void setImageProperties(Image img, Element e, boolean isImage) throws IllegalArgumentException {
		if (isImage) {
			scaleImageAbsolute(e.attributeValue("height"), e.attributeValue("width"), img);
		} else {
			scaleBarcodeAbsolute(e.attributeValue("height"), e.attributeValue("width"), img);
		}
		// degree is applied after rad, so when both are present the degree value is the one set
		// last.
		setRotation(e.attributeValue("rad"), img);
		setRotationDegrees(e.attributeValue("degree"), img);
		setAbsolutePosition(e.attributeValue("xPos"), e.attributeValue("yPos"), img);
	}
}
