/*
 * Reads the tag directories of a TIFF image with Java Advanced Imaging and reports them as XML
 * under a tiff_properties root. The output holds a page count, then one imageN_properties element
 * per directory with height, width and a fixed set of tags. Directories are visited by following
 * each directory's next-IFD offset. That offset is written into the shared TIFFDecodeParam, which
 * the next JAI tiff operation reads through the parameter block. Coded tag values are mapped to
 * text through properties files beside the class, falling back to the number, and any exception
 * sets an error status and returns the message as plain text.
 */
package de.lanritro.integration.adapter.tiff;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.image.renderable.ParameterBlock;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TIFFDescriptor;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class TIFFproperties implements Adapter {
	
	private static final Logger logger = Logger.getLogger(TIFFproperties.class);
	
	private Status status;
	
	/**
	 * The adapter has no settings, so it offers no configuration bean.
	 */
	public Object getConfigurationBean() {
		return null;
	}

	public void cleanup() throws AdapterException {
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	/**
	 * This Method reads out the adapter properties of TIFF image
	 * and write it into a XML document
	 * e.g.	number of pages, width, height, compression...
	 * @param input
	 * @return xml
	 */
	public X4Document doReadFromImage(X4Document input) {
		System.out.println("fff");
		DocumentFactory factory = DocumentFactory.getInstance();
	    Document document = factory.createDocument();
	    Element root = factory.createElement("tiff_properties");
//		get InputStream out of X4Document
		
		try {
			// Backward seeking is enabled so the TIFF decoder can jump to directory offsets
			// anywhere in the stream.
			SeekableStream image = SeekableStream.wrapInputStream(input.getAsInputStream(), true);
			image.read();
			RenderedOp tiffproperties;
			ParameterBlock paraBlock = new ParameterBlock();
			paraBlock.add(image);
			TIFFDecodeParam tiffparam = new TIFFDecodeParam();
			// The parameter block holds the same tiffparam object the loop updates later, so each
			// JAI.create call sees the newest IFD offset.
			paraBlock.add(tiffparam);
			// get properties out of TIFF image
			tiffproperties = TIFFDescriptor.create(image,tiffparam ,0 , null);
			// create TIFFDirectory with properties to read out the IFD properties
			TIFFDirectory tiffDir = (TIFFDirectory)tiffproperties.getProperty("tiff_directory");
			// if more than 1 image in TIFF
			long nextOffset = 0;
			Element numberDir = factory.createElement("number_of_pages");
			// The page count is the number of directories in the file, counted separately from the
			// loop below.
			numberDir.setText(String.valueOf(TIFFDirectory.getNumDirectories(image)));
			root.add(numberDir);
			// There is no fixed bound: the loop ends only when a directory reports a next offset
			// of 0.
			for (int imageIndex = 1; true; imageIndex++) {
				// parse whole tiff document
				RenderedOp imageProps = JAI.create("tiff", paraBlock);
				// create TIFFDirectory with properties of each single image
				TIFFDirectory dir = (TIFFDirectory)imageProps.getProperty("tiff_directory");
				//new element
				Element elem = factory.createElement("image"+imageIndex+"_properties");
				// write out height of image
				elem.addElement("height").addText(String.valueOf(imageProps.getHeight()));
				// write out width of image
				elem.addElement("width").addText(String.valueOf(imageProps.getWidth()));
				
				// get all TIFFFields of this IFD and parse it for a specific tag
				TIFFField[] tiffFields = dir.getFields();
				// Tags that none of the branches below match are skipped.
				for (int i = 0; i < tiffFields.length; i++) {
					if (tiffFields[i].getTag() == 259) { // compression
						Element com1 = factory.createElement("compression");
						int val = tiffFields[i].getAsInt(0);
						com1.addAttribute("value", String.valueOf(val));
						Properties compressionProperties = new Properties();
						// The properties file is loaded from the class's own package. The coded
						// value is kept as the value attribute and also used as the lookup key,
						// e.g. value 5 gives the text stored under key 5, or just 5 if that key is
						// absent. A missing resource makes load throw, which ends in the error
						// document.
						compressionProperties.load(TIFFproperties.class.getResourceAsStream("Compression.properties"));
						com1.addText(compressionProperties.getProperty((String.valueOf(val)), String.valueOf(val)));
						elem.add(com1);
					} else if (tiffFields[i].getTag() == 254) { // new subfile type
						Element sub = factory.createElement("new_subfile_type");
						// The field is a bit mask tested with 1, 2 and 4; e.g. 3 sets first_bit
						// and second_bit to 1 and third_bit to 0, and a clear bit still gets an
						// element with empty text.
						long val = tiffFields[i].getAsLong(0);
						long reducedResolutionVersion = 1;
						long pageOfMultipage = 2;
						long transparencyMaskDefinition = 4;
						Element bit1 = factory.createElement("first_bit");
						Element bit2 = factory.createElement("second_bit");
						Element bit3 = factory.createElement("third_bit");
						// parse bit value for each property
						if ((reducedResolutionVersion & val) == reducedResolutionVersion) {
							bit1.addAttribute("value", "1");
							bit1.addText("reduced resolution version of another image in this TIFF file");
						} else { 
							bit1.addAttribute("value", "0"); 
							bit1.addText(""); 
						}	sub.add(bit1);
						if ((pageOfMultipage & val) == pageOfMultipage) {
							bit2.addAttribute("value", "1");
							bit2.addText("single page of a multi-page image"); 
						} else { 
							bit2.addAttribute("value", "0");
							bit2.addText(""); 
							} sub.add(bit2);
						if ((transparencyMaskDefinition & val) == transparencyMaskDefinition) { 
							bit3.addAttribute("value", "1");
							bit3.addText("image defines a transparency mask for another image in this TIFF file");
						} else { 
							bit3.addAttribute("value", "0");
							bit3.addText("");
						} sub.add(bit3);
						elem.add(sub);
					}	else if (tiffFields[i].getTag() == 258) { // bits per sample
						// Only the first value of the field is reported, via getAsInt(0).
						elem.addElement("bits_per_sample").addText(String.valueOf(tiffFields[i].getAsInt(0)));
					} else if (tiffFields[i].getTag() == 262) { // photometric interpretation
						Element photo = factory.createElement("photometric_interpretation");
						int val = tiffFields[i].getAsInt(0);
						photo.addAttribute("value", String.valueOf(val));
						Properties photoProperties = new Properties();
						photoProperties.load(TIFFproperties.class.getResourceAsStream("PhotometricInterpretation.properties"));
						photo.addText(photoProperties.getProperty((String.valueOf(val)), String.valueOf(val)));
						elem.add(photo);
					} else if (tiffFields[i].getTag() == 263) { // threshholding
						Element threshholding = factory.createElement("threshholding");
						int val = tiffFields[i].getAsInt(0);
						threshholding.addAttribute("value", String.valueOf(val));
						Properties threshholdingProperties = new Properties();
						threshholdingProperties.load(TIFFproperties.class.getResourceAsStream("Threshholding.properties"));
						threshholding.addText(threshholdingProperties.getProperty((String.valueOf(val)), String.valueOf(val)));
						elem.add(threshholding);
					} else if (tiffFields[i].getTag() == 264) { // cell width
						elem.addElement("cell_width").addText(String.valueOf(tiffFields[i].getAsInt(0)));
					} else if (tiffFields[i].getTag() == 265) { // cell length
						elem.addElement("cell_length").addText(String.valueOf(tiffFields[i].getAsInt(0)));
					} else if (tiffFields[i].getTag() == 270) { // image description
						// String-valued tags report only their first string.
						elem.addElement("description").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 271) { // make
						elem.addElement("make").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 272) { // model
						elem.addElement("model").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 274) { // orientation
						Element orientation = factory.createElement("orientation");
						int val = tiffFields[i].getAsInt(0);
						orientation.addAttribute("value", String.valueOf(val));
						Properties oProperties = new Properties();
						oProperties.load(TIFFproperties.class.getResourceAsStream("Orientation.properties"));
						orientation.addText(oProperties.getProperty((String.valueOf(val)), String.valueOf(val)));
						elem.add(orientation);
					} else if (tiffFields[i].getTag() == 284) { // planar configuration
						Element planar = factory.createElement("planar_configuration");
						int val = tiffFields[i].getAsInt(0);
						planar.addAttribute("value", String.valueOf(val));
						// Mapped inline rather than through a properties file; other values fall
						// back to the number itself.
						if (val == 1) { planar.addText("chunky");
						} else if (val == 2) { planar.addText("planar");
						} else { planar.addText(String.valueOf(val));}
						elem.add(planar);
					}	else if (tiffFields[i].getTag() == 296) { // resolution unit
						Element unit = factory.createElement("resolution_unit");
						int val = tiffFields[i].getAsInt(0);
						unit.addAttribute("value", String.valueOf(val));
						Properties resProperties = new Properties();
						resProperties.load(TIFFproperties.class.getResourceAsStream("ResolutionUnit.properties"));
						unit.addText(resProperties.getProperty((String.valueOf(val)), String.valueOf(val)));
						elem.add(unit);
					}	else if (tiffFields[i].getTag() == 305) { // software
						elem.addElement("software").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 306) { // date time
						elem.addElement("date_time").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 315) { // artist
						elem.addElement("artist").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 316) { // host computer
						elem.addElement("hostcomputer").addText(tiffFields[i].getAsString(0));
					} else if (tiffFields[i].getTag() == 320) { // color map
						// All entries are joined with commas and no trailing comma, e.g.
						// 0,128,255.
						int[] map = tiffFields[i].getAsInts();
						StringBuffer colors = new StringBuffer("");
						for (int j = 0; j < map.length; j++) {
							if (j < map.length-1) {
								colors.append(String.valueOf(String.valueOf(map[j]))+ ",");
							} else {
								colors.append(String.valueOf(map[j]));}
						}
						elem.addElement("color_map").addText(String.valueOf(colors));
					} else if (tiffFields[i].getTag() == 33432) { // copyright
						elem.addElement("copyright").addText(tiffFields[i].getAsString(0));
					}  
				}
				// if more than 1 image existing, please proceed by getting next offset
				nextOffset = dir.getNextIFDOffset();
				
				if (nextOffset != 0) { 
					// The offset goes into tiffparam, which the parameter block references, so the
					// next JAI.create decodes the following directory.
					tiffparam.setIFDOffset(nextOffset);
				}
				
				// Added before the exit check so the last directory is included.
				root.add(elem);

				if (nextOffset == 0) {
					break;
				}
			}
			document.add(root);
			image.close();
		} catch (Exception exception) {
			logger.error(exception);
			{status.setError();
			// The error result is plain text carrying the exception message, not XML.
			return X4DocumentFactory.createX4Document(exception.getMessage(), "UTF-8", "text/plain"); }
		}
		return X4DocumentFactory.createX4Document(document, "UTF-8", "text/xml");
	}

}
