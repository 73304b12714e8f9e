/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class MapView {

	private final BoundingBox bbox;

	private final Image image;

	private final String mapName;

	MapView(BoundingBox bbox, Image image, String mapName) {
		this.bbox = bbox;
		this.image = image;
		this.mapName = mapName;
	}

	public BoundingBox getBbox() {
		return bbox;
	}

	public Image getImage() {
		return image;
	}

	public String getMapName() {
		return mapName;
	}
}
