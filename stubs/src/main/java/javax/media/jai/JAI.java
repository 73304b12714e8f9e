/* Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls; it knows the operation "tiff" only. */
package javax.media.jai;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;

/**
 * Runs image operations by name.
 */
public class JAI {

	/**
	 * Runs the operation "tiff": parameters SeekableStream, optional TIFFDecodeParam, optional page
	 * (Integer, default 0). The page counts from the directory at the decode parameter's IFD offset
	 * when one is set, else from the first.
	 */
	public static RenderedOp create(String opName, ParameterBlock args) {
		if (!"tiff".equalsIgnoreCase(opName))
			throw new IllegalArgumentException("Unknown operation " + opName + ".");
		SeekableStream stream = (SeekableStream) args.getObjectParameter(0);
		TIFFDecodeParam param = args.getNumParameters() > 1 ? (TIFFDecodeParam) args.getObjectParameter(1) : null;
		int page = args.getNumParameters() > 2 && args.getObjectParameter(2) != null
				? ((Integer) args.getObjectParameter(2)).intValue() : 0;
		try {
			if (param == null || param.getIFDOffset() == null)
				return new RenderedOp(new TIFFDirectory(stream, page));
			return new RenderedOp(new TIFFDirectory(stream, param.getIFDOffset().longValue(), page));
		} catch (IOException e) {
			throw new IllegalArgumentException("TIFF decoding failed: " + e.getMessage());
		}
	}
}
