/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

import java.rmi.RemoteException;

public interface MappingWS {

	MapView getMapByCenterCoordinate(Coordinate center, double width, double height, ArrayOfPOIViewSet poiViewSets,
			ArrayOfRouteView routeViews, ImageProperties imageProperties, String geoDataSource, String targetMapName,
			CallerContext context) throws RemoteException;
}
