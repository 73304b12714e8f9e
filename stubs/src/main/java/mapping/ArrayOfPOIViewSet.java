/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class ArrayOfPOIViewSet {

	private POIViewSet[] sets;

	public POIViewSet[] getArrayOfPOIViewSet() {
		return sets;
	}

	public void setArrayOfPOIViewSet(POIViewSet[] sets) {
		this.sets = sets;
	}
}
