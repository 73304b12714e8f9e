/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class POIViewSet {

	private String poiType, poiSource;

	private Boolean processed;

	private ArrayOfPOIView wrappedPoiViews;

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public void setPoiSource(String poiSource) {
		this.poiSource = poiSource;
	}

	public void setProcessed(Boolean processed) {
		this.processed = processed;
	}

	public void setWrappedPoiViews(ArrayOfPOIView wrappedPoiViews) {
		this.wrappedPoiViews = wrappedPoiViews;
	}

	ArrayOfPOIView getWrappedPoiViews() {
		return wrappedPoiViews;
	}
}
