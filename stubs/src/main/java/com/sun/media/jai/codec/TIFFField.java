/* Stand-in for com.sun.media.jai.codec.TIFFField of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls, over a field of javax.imageio's TIFF metadata. */
package com.sun.media.jai.codec;

/**
 * A tag of an image file directory with its values.
 */
public class TIFFField {

	private final javax.imageio.plugins.tiff.TIFFField field;

	TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
		this.field = field;
	}

	public int getTag() {
		return field.getTagNumber();
	}

	public int getAsInt(int index) {
		return field.getAsInt(index);
	}

	public long getAsLong(int index) {
		return field.getAsLong(index);
	}

	public String getAsString(int index) {
		return field.getAsString(index);
	}

	/** @return all values as ints */
	public int[] getAsInts() {
		// JAI returns this array only for LONG and SLONG fields, but the stub converts values of
		// any type through getAsInt.
		int[] values = new int[field.getCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = field.getAsInt(i);
		return values;
	}
}
