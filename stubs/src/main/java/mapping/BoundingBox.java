/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class BoundingBox {

	private final Coordinate leftUpper, rightLower;

	BoundingBox(Coordinate leftUpper, Coordinate rightLower) {
		this.leftUpper = leftUpper;
		this.rightLower = rightLower;
	}

	public Coordinate getLeftUpper() {
		return leftUpper;
	}

	public Coordinate getRightLower() {
		return rightLower;
	}
}
