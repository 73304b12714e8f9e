/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public enum CoordTypeEnum {
	PTV_MERCATOR, PTV_GEOMINSEC, PTV_GEODECIMAL, PTV_CONFORM, PTV_SUPERCONFORM, PTV_SMARTUNITS, OG_GEODECIMAL;

	/** @throws IllegalArgumentException for a name that is none of these */
	public static CoordTypeEnum fromString(String value) {
		return valueOf(value);
	}
}
