/* Stand-in for com.sun.media.jai.codec.TIFFDirectory of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls (and getFieldAsLong for the stand-in's RenderedOp); the fields come from javax.imageio's TIFF reader. */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * An image file directory (IFD) of a TIFF stream: the tags of one image. The directories of a
 * stream form a chain; the header names the offset of the first, each names the next (0 after the
 * last).
 */
public class TIFFDirectory {

	private final TIFFField[] fields;

	private final long nextIFDOffset;

	/**
	 * Reads directory number directory (from 0) of the stream.
	 */
	public TIFFDirectory(SeekableStream stream, int directory) throws IOException {
		this(stream, ((Long) offsets(stream.bytes()).get(0)).longValue(), directory);
	}

	/**
	 * Reads the directory that comes directory places after the one at the offset ifd_offset.
	 */
	public TIFFDirectory(SeekableStream stream, long ifd_offset, int directory) throws IOException {
		List offsets = offsets(stream.bytes());
		// Unlike JAI, which reads a directory at any offset it is given, this stub accepts only
		// offsets in the chain walked from the header; any other offset throws
		// IllegalArgumentException.
		int index = offsets.indexOf(new Long(ifd_offset));
		if (index < 0)
			throw new IllegalArgumentException("No image file directory at offset " + ifd_offset + ".");
		index += directory;
		if (directory < 0 || index >= offsets.size())
			throw new IllegalArgumentException("Directory number " + directory + " does not exist.");
		nextIFDOffset = index + 1 < offsets.size() ? ((Long) offsets.get(index + 1)).longValue() : 0;

		// The tags come from the JDK's TIFF reader, which rereads the whole stream for each
		// directory. JAI instead parses the 12-byte entries at the offset itself.
		Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
		ImageReader reader = (ImageReader) readers.next();
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.bytes()));
		try {
			reader.setInput(in);
			javax.imageio.plugins.tiff.TIFFField[] tiffFields = javax.imageio.plugins.tiff.TIFFDirectory
					.createFromMetadata(reader.getImageMetadata(index)).getTIFFFields();
			fields = new TIFFField[tiffFields.length];
			for (int i = 0; i < tiffFields.length; i++)
				fields[i] = new TIFFField(tiffFields[i]);
		} finally {
			reader.dispose();
			in.close();
		}
	}

	/**
	 * @return the number of directories (images) of the stream
	 */
	public static int getNumDirectories(SeekableStream stream) throws IOException {
		return offsets(stream.bytes()).size();
	}

	public TIFFField[] getFields() {
		return fields;
	}

	/**
	 * @return the first value of the tag
	 */
	public long getFieldAsLong(int tag) {
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getTag() == tag)
				return fields[i].getAsLong(0);
		throw new IllegalArgumentException("The directory has no tag " + tag + ".");
	}

	/**
	 * @return the offset of the next directory, 0 after the last
	 */
	public long getNextIFDOffset() {
		return nextIFDOffset;
	}

	/**
	 * Follows the chain of directories from the header: "II" (little endian) or "MM" (big endian),
	 * 42, the offset of the first directory; a directory is a count n, n entries of 12 bytes and the
	 * offset of the next.
	 */
	private static List offsets(byte[] data) throws IOException {
		boolean little;
		if (data.length >= 8 && data[0] == 'I' && data[1] == 'I')
			little = true;
		else if (data.length >= 8 && data[0] == 'M' && data[1] == 'M')
			little = false;
		else
			throw new IOException("Not a TIFF stream: no byte order mark II or MM.");
		if (unsigned(data, 2, 2, little) != 42)
			throw new IOException("Not a TIFF stream: no 42 after the byte order mark.");
		List offsets = new ArrayList();
		for (long offset = unsigned(data, 4, 4, little); offset != 0; ) {
			if (offsets.contains(new Long(offset)))
				throw new IOException("The image file directories form a loop at offset " + offset + ".");
			offsets.add(new Long(offset));
			long count = unsigned(data, offset, 2, little);
			offset = unsigned(data, offset + 2 + 12 * count, 4, little);
		}
		return offsets;
	}

	private static long unsigned(byte[] data, long offset, int length, boolean little) throws IOException {
		if (offset < 0 || offset + length > data.length)
			throw new IOException("The TIFF stream ends before offset " + (offset + length) + ".");
		long value = 0;
		for (int i = 0; i < length; i++) {
			int b = data[(int) offset + (little ? length - 1 - i : i)] & 0xff;
			value = (value << 8) | b;
		}
		return value;
	}
}
