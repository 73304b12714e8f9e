/* Stand-in for javax.media.jai.operator.TIFFDescriptor of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package javax.media.jai.operator;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The "tiff" operation.
 */
public class TIFFDescriptor {

	/**
	 * Reads page (from 0) of the TIFF stream; the hints are not used.
	 */
	public static RenderedOp create(SeekableStream stream, TIFFDecodeParam param, Integer page, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.add(stream);
		args.add(param);
		args.add(page);
		return JAI.create("tiff", args);
	}
}
