/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class Coordinate {

	private long x, y;

	private CoordTypeEnum coordinateType;

	public long getX() {
		return x;
	}

	public void setX(long x) {
		this.x = x;
	}

	public long getY() {
		return y;
	}

	public void setY(long y) {
		this.y = y;
	}

	public void setCoordinateType(CoordTypeEnum coordinateType) {
		this.coordinateType = coordinateType;
	}
}
