/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class ArrayOfPOIView {

	private POIView[] views;

	public POIView[] getArrayOfPOIView() {
		return views;
	}

	public void setArrayOfPOIView(POIView[] views) {
		this.views = views;
	}
}
