/* Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls, for the result of the "tiff" operation. */
package javax.media.jai;

import com.sun.media.jai.codec.TIFFDirectory;

import java.awt.Image;

/**
 * The image a "tiff" operation read: its size and, as property "tiff_directory", its image file
 * directory.
 */
public class RenderedOp {

	private final TIFFDirectory directory;

	RenderedOp(TIFFDirectory directory) {
		this.directory = directory;
	}

	/**
	 * @return the TIFFDirectory for "tiff_directory", else Image.UndefinedProperty
	 */
	public Object getProperty(String name) {
		return "tiff_directory".equalsIgnoreCase(name) ? directory : Image.UndefinedProperty;
	}

	/** @return the ImageWidth tag (256) */
	public int getWidth() {
		return (int) directory.getFieldAsLong(256);
	}

	/** @return the ImageLength tag (257) */
	public int getHeight() {
		return (int) directory.getFieldAsLong(257);
	}
}
