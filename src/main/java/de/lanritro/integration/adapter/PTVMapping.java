/*
 * Requests a rendered map image centred on a coordinate from a mapping web service, and returns
 * its bounding box, base64 image and map name as XML. A caller fills the Configuration bean, calls
 * init with a Status, then calls doGetMapByCenter. That method connects on each call and turns the
 * request into service objects: centre, size, POI sets, image properties, data source and caller
 * context. It then calls getMapByCenterCoordinate and builds the result document. The main method
 * runs this sequence once against a sample input.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.URL;
import java.util.List;

import mapping.ArrayOfCallerContextProperty;
import mapping.ArrayOfPOIView;
import mapping.ArrayOfPOIViewSet;
import mapping.ArrayOfRouteView;
import mapping.CallerContext;
import mapping.CallerContextProperty;
import mapping.CoordTypeEnum;
import mapping.Coordinate;
import mapping.DistanceUnitEnum;
import mapping.FileFormatEnum;
import mapping.Icon;
import mapping.ImageProperties;
import mapping.MapView;
import mapping.MappingWS;
import mapping.MappingWSServiceLocator;
import mapping.POIView;
import mapping.POIViewMapSet;
import mapping.POIViewSet;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * This Adapter implements data exchange with PTV Mapping W9ebservice.
 */
public class PTVMapping implements de.lanritro.integration.adapter.core.Adapter {

	private static final Logger logger = Logger.getLogger(PTVMapping.class);
	private Status status;

	/**
	 * getConfigurationBean returns this instance itself, so setters called on it take effect on
	 * the next doGetMapByCenter call.
	 */
	private Configuration configuration = new Configuration();

	/**
	 * Configuraion
	 */
	public static class Configuration {
		private String user;
		private String password;
		private String endpoint;

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}
	}

	/**
	 * Every request value is read through selectSingleNode(...).getStringValue(), so a missing
	 * element raises a NullPointerException and an unparsable number a NumberFormatException; both
	 * end in the catch block with the Status set to error.
	 */
	public X4Document doGetMapByCenter(X4Document input) {

		try {

			// Initialize webservice
			MappingWS ws = new MappingWSServiceLocator().getMappingWSPort(new URL(configuration.getEndpoint()), configuration.getUser(), configuration.getPassword());
			Document inDoc = input.getAsDocument();

			// prepare parameters
			Coordinate coord = new Coordinate();
			coord.setX(Long.parseLong(inDoc.selectSingleNode("/request/Coordinate/X").getStringValue()));
			coord.setY(Long.parseLong(inDoc.selectSingleNode("/request/Coordinate/Y").getStringValue()));
			// The CoordinateType text is converted by the service enum's fromString; each POI
			// coordinate below uses the same conversion.
			coord.setCoordinateType(CoordTypeEnum.fromString(inDoc.selectSingleNode("/request/Coordinate/CoordinateType").getStringValue()));

			// Width and Height are parsed as doubles and passed unchanged to the service together
			// with the centre coordinate.
			double width = Double.parseDouble(inDoc.selectSingleNode("/request/Width").getStringValue());
			double height = Double.parseDouble(inDoc.selectSingleNode("/request/Height").getStringValue());


			// POIViewMap elements are collected from anywhere in the request, and the array is
			// sized to their count: two maps give two POIViewMapSet entries, filled in document
			// order.
			List mapNodes = inDoc.selectNodes("//POIViewMap");
			ArrayOfPOIViewSet poiViewSet = new ArrayOfPOIViewSet();
			poiViewSet.setArrayOfPOIViewSet(new POIViewMapSet[mapNodes.size()]);
			for (int i = 0; i < mapNodes.size(); i++) {
				poiViewSet.getArrayOfPOIViewSet()[i] = new POIViewMapSet();
				poiViewSet.getArrayOfPOIViewSet()[i].setPoiType(((Node) mapNodes.get(i)).selectSingleNode("POIType").getStringValue());
				poiViewSet.getArrayOfPOIViewSet()[i].setPoiSource(((Node) mapNodes.get(i)).selectSingleNode("POISource").getStringValue());
				// new Boolean on a string is true only for "true" in any letter case, so "TRUE"
				// gives true while "yes" or "1" gives false.
				poiViewSet.getArrayOfPOIViewSet()[i].setProcessed(new Boolean(((Node) mapNodes.get(i)).selectSingleNode("Processed").getStringValue()));

				// POIView is a relative path, so only direct POIView children of this map are
				// taken; a map with none gets an empty view array.
				List viewNodes = ((Node) mapNodes.get(i)).selectNodes("POIView");
				ArrayOfPOIView poiViews = new ArrayOfPOIView();
				poiViews.setArrayOfPOIView(new POIView[viewNodes.size()]);
				for (int j = 0; j < viewNodes.size(); j++) {
					poiViews.getArrayOfPOIView()[j] = new POIView();
					poiViews.getArrayOfPOIView()[j].setPoiID(((Node) viewNodes.get(j)).selectSingleNode("POIID").getStringValue());
					Coordinate pCoord = new Coordinate();
					// Each POI needs POIID and a Coordinate child with X, Y and CoordinateType; X
					// and Y must parse as long.
					pCoord.setX(Long.parseLong(((Node) viewNodes.get(j)).selectSingleNode("Coordinate/X").getStringValue()));
					pCoord.setY(Long.parseLong(((Node) viewNodes.get(j)).selectSingleNode("Coordinate/Y").getStringValue()));
					pCoord.setCoordinateType(CoordTypeEnum.fromString(((Node) viewNodes.get(j)).selectSingleNode("Coordinate/CoordinateType").getStringValue()));
					poiViews.getArrayOfPOIView()[j].setCoordinate(pCoord);
				}
				poiViewSet.getArrayOfPOIViewSet()[i].setWrappedPoiViews(poiViews);
				Icon icon = new Icon();
				// The array is declared with the POIViewSet element type, so the entry is cast
				// back to POIViewMapSet to attach its default symbol, named by DefaultSymbol/Name.
				icon.setName(((Node) mapNodes.get(i)).selectSingleNode("DefaultSymbol/Name").getStringValue());
				((POIViewMapSet) poiViewSet.getArrayOfPOIViewSet()[i]).setDefaultSymbol(icon);
			}

			// TODO: RouteViews not implemented yet.
			ArrayOfRouteView routeViews = new ArrayOfRouteView();

			// DeviceHeight and DeviceWidth must be integers; FileFormat and ScaleUnit go through
			// the fromString of the service enums.
			ImageProperties imgProp = new ImageProperties();
			imgProp.setDeviceHeight(Integer.parseInt(inDoc.selectSingleNode("/request/ImageProperties/DeviceHeight").getStringValue()));
			imgProp.setDeviceWidth(Integer.parseInt(inDoc.selectSingleNode("/request/ImageProperties/DeviceWidth").getStringValue()));
			imgProp.setFileFormat(FileFormatEnum.fromString(inDoc.selectSingleNode("/request/ImageProperties/FileFormat").getStringValue()));
			imgProp.setScaleUnit(DistanceUnitEnum.fromString(inDoc.selectSingleNode("/request/ImageProperties/ScaleUnit").getStringValue()));

			String geoDataSource = inDoc.selectSingleNode("/request/GeoDataSource").getStringValue();
			String targetMapName = inDoc.selectSingleNode("/request/TargetMapName").getStringValue();

			CallerContext cc = new CallerContext();
			// As in the location adapter, properties are gathered from anywhere in the request,
			// each with Key and Value children, and none found yields an empty array.
			List nodes = inDoc.selectNodes("//CallerContextProperty");
			if (nodes != null) {
				ArrayOfCallerContextProperty aOCCP = new ArrayOfCallerContextProperty();
				aOCCP.setArrayOfCallerContextProperty(new CallerContextProperty[nodes.size()]);
				cc.setWrappedProperties(aOCCP);

				for (int i = 0; i < nodes.size(); i++) {
					cc.getWrappedProperties().setArrayOfCallerContextProperty(i, new CallerContextProperty());
					cc.getWrappedProperties().getArrayOfCallerContextProperty(i).setKey(((Node) nodes.get(i)).selectSingleNode("Key").getStringValue());
					cc.getWrappedProperties().getArrayOfCallerContextProperty(i).setValue(((Node) nodes.get(i)).selectSingleNode("Value").getStringValue());
				}
			}

			// Process Request
			MapView mapView = ws.getMapByCenterCoordinate(coord, width, height, poiViewSet, routeViews, imgProp, geoDataSource, targetMapName, cc);


			// The result holds the bounding-box corners as long X/Y values, the image bytes
			// base64-encoded with commons-codec, and the map name returned by the service.
			Document outDoc = DocumentFactory.getInstance().createDocument();
			Element root = outDoc.addElement("result");
			Element bBox = root.addElement("BBox");
			Element lUpper = bBox.addElement("LeftUpper");
			Element rLower = bBox.addElement("RightLower");
			lUpper.addElement("X").setText(Long.toString(mapView.getBbox().getLeftUpper().getX()));
			lUpper.addElement("Y").setText(Long.toString(mapView.getBbox().getLeftUpper().getY()));

			rLower.addElement("X").setText(Long.toString(mapView.getBbox().getRightLower().getX()));
			rLower.addElement("Y").setText(Long.toString(mapView.getBbox().getRightLower().getY()));
			// encodeBase64 yields ASCII bytes, so building the String with an ASCII-compatible
			// default charset keeps the base64 text intact.
			root.addElement("Image").setText(new String(Base64.encodeBase64(mapView.getImage().getImage())));
			root.addElement("MapName").setText(mapView.getMapName());

			status.setOk();
			return X4DocumentFactory.createX4Document(outDoc, "UTF-8", "text/xml");
		} catch (Exception ex) {
			// Logs with the stack trace, marks the Status as error and returns a document holding
			// only the exception text, with no content type.
			logger.error(ex.getMessage(), ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}

	/**
	 * Must run before doGetMapByCenter, which sets this status on both success and failure;
	 * adapterId is not used.
	 */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;

	}

	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}

	/*
	* Test stubs
	* */
	public static void main(String args[]) {
		// Runs one request from a local sample file (the system property ptv.mapping.input) against
		// the service at ptv.mapping.endpoint. The adapter id is random and is only handed to init,
		// which does not use it. Exceptions are dropped without output.
		try {
			// Follows the same sequence a host would: fill the configuration bean, call init with
			// a fresh Status, then call doGetMapByCenter.
			PTVMapping map = new PTVMapping();
			Object obj = map.getConfigurationBean();
			((PTVMapping.Configuration) obj).setEndpoint(System.getProperty("ptv.mapping.endpoint", "http://localhost:80/jwsdp/mapping/Mapping"));
			((PTVMapping.Configuration) obj).setUser("USER_PLACEHOLDER");
			((PTVMapping.Configuration) obj).setPassword("PASSWORD_PLACEHOLDER");
			SAXReader reader = X4XMLReaderFactory.createSAXReader();
			// The SAX reader reads the input location as a URL string, and the parsed tree is
			// wrapped as a UTF-8 text/xml document.
			X4Document doc = X4DocumentFactory.createX4Document(reader.read(System.getProperty("ptv.mapping.input", "file:///c:/x4/x4db/1/Sample/Flashmap/DataStore/iXstore/Blitzkarte_PTV_Input.xml")), "UTF-8", "text/xml");
			Status status = new Status();
			long adapterId = (long) (Math.random() * 1000);
			map.init(status, adapterId);
			X4Document outDoc = map.doGetMapByCenter(doc);
			// The outcome is written only at debug level, so it appears only when debug logging is
			// enabled for this class.
			logger.debug(outDoc.getAsDocument().asXML());

		} catch (Exception ex) {
		}
	}
}
