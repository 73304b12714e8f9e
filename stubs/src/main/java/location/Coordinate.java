/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

/**
 * The coordinate of a found address.
 */
public class Coordinate {

	private final long x, y;

	private final String coordinateType;

	Coordinate(long x, long y, String coordinateType) {
		this.x = x;
		this.y = y;
		this.coordinateType = coordinateType;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public String getCoordinateType() {
		return coordinateType;
	}
}
