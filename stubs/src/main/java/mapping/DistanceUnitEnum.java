/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public enum DistanceUnitEnum {
	METER, KILOMETER, MILE, YARD, FOOT, INCH, CENTIMETER, MILLIMETER;

	/** @throws IllegalArgumentException for a name that is none of these */
	public static DistanceUnitEnum fromString(String value) {
		return valueOf(value);
	}
}
