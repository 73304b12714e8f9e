/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.imageio.ImageIO;

/**
 * Gives the port of the mapping service. The stand-in's service runs in this JVM and draws the
 * map itself: the bounding box is the centre plus and minus half the width and height (in the
 * units of the coordinates, y growing northwards), the image a plain area of the device size with
 * a red dot for each POI inside the box.
 */
public class MappingWSServiceLocator {

	/**
	 * The endpoint, user, password, routeViews, geoDataSource, context and scale unit are all
	 * ignored here. The xMap client sends the request to the endpoint, and the service renders
	 * geodata and routes into the image.
	 */
	public MappingWS getMappingWSPort(URL endpoint, String user, String password) {
		return new MappingWS() {
			public MapView getMapByCenterCoordinate(Coordinate center, double width, double height,
					ArrayOfPOIViewSet poiViewSets, ArrayOfRouteView routeViews, ImageProperties imageProperties,
					String geoDataSource, String targetMapName, CallerContext context) throws RemoteException {
				Coordinate leftUpper = new Coordinate();
				leftUpper.setX(Math.round(center.getX() - width / 2));
				leftUpper.setY(Math.round(center.getY() + height / 2));
				Coordinate rightLower = new Coordinate();
				rightLower.setX(Math.round(center.getX() + width / 2));
				rightLower.setY(Math.round(center.getY() - height / 2));

				int w = imageProperties.getDeviceWidth(), h = imageProperties.getDeviceHeight();
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(new Color(230, 240, 220));
				g.fillRect(0, 0, w, h);
				g.setColor(Color.RED);
				POIViewSet[] sets = poiViewSets.getArrayOfPOIViewSet();
				for (int i = 0; sets != null && i < sets.length; i++) {
					POIView[] views = sets[i].getWrappedPoiViews() == null ? null : sets[i].getWrappedPoiViews().getArrayOfPOIView();
					for (int j = 0; views != null && j < views.length; j++) {
						Coordinate c = views[j].getCoordinate();
						if (c.getX() < leftUpper.getX() || c.getX() > rightLower.getX() || c.getY() > leftUpper.getY()
								|| c.getY() < rightLower.getY())
							continue;
						int px = (int) ((c.getX() - leftUpper.getX()) * (w - 1) / Math.max(1, rightLower.getX() - leftUpper.getX()));
						int py = (int) ((leftUpper.getY() - c.getY()) * (h - 1) / Math.max(1, leftUpper.getY() - rightLower.getY()));
						g.fillOval(px - 2, py - 2, 5, 5);
					}
				}
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(image, imageProperties.getFileFormat().imageIOName, out);
				} catch (IOException e) {
					throw new RemoteException("map image not written", e);
				}
				return new MapView(new BoundingBox(leftUpper, rightLower), new Image(out.toByteArray()), targetMapName);
			}
		};
	}
}
