/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

/**
 * The image formats of a map, each with the name javax.imageio writes it under.
 */
public enum FileFormatEnum {
	PNG("png"), GIF("gif"), JPG("jpg"), BMP("bmp");

	final String imageIOName;

	FileFormatEnum(String imageIOName) {
		this.imageIOName = imageIOName;
	}

	/** @throws IllegalArgumentException for a name that is none of these */
	public static FileFormatEnum fromString(String value) {
		return valueOf(value);
	}
}
