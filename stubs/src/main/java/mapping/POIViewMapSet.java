/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class POIViewMapSet extends POIViewSet {

	private Icon defaultSymbol;

	public void setDefaultSymbol(Icon defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}
}
