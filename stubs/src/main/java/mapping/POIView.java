/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class POIView {

	private String poiID;

	private Coordinate coordinate;

	public void setPoiID(String poiID) {
		this.poiID = poiID;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	Coordinate getCoordinate() {
		return coordinate;
	}
}
