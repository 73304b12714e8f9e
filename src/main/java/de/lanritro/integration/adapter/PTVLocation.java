/*
 * Turns an XML address request into a call to a location web service, and turns the returned
 * address list back into XML. The caller fills the Configuration bean obtained from
 * getConfigurationBean with endpoint, user and password, then calls init to supply the Status.
 * doLocate then connects on each call, reads the request paths, calls locate and writes one
 * Address element per result. Success and failure are both reported through the shared Status and
 * through the returned document.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.URL;
import java.util.List;

import location.Address;
import location.AddressList;
import location.ArrayOfCallerContextProperty;
import location.ArrayOfString;
import location.CallerContext;
import location.CallerContextProperty;
import location.LocateProperties;
import location.LocationWS;
import location.LocationWSServiceLocator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * This Adapter enables data exchnge with PTV Location Webservice
 */
public class PTVLocation implements de.lanritro.integration.adapter.core.Adapter {

	private static final Logger logger = Logger.getLogger(PTVLocation.class);
	private Status status;

	/**
	 * getConfigurationBean returns this instance itself, so values set on it there are the ones
	 * doLocate reads on its next call.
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
	 * Expects a request root with Address (Country, ZipCode, City, CityDistrict, Street,
	 * HouseNumber), LocateProperties/MaxResults and Country; a missing path makes selectSingleNode
	 * return null, and the resulting exception is handled by the catch block.
	 */
	public X4Document doLocate(X4Document input) {

		try {

			// Initialize webservice
			LocationWS ws = new LocationWSServiceLocator().getLocationWSPort(new URL(configuration.getEndpoint()), configuration.getUser(), configuration.getPassword());
			Document inDoc = input.getAsDocument();

			// prepare input
			Address adr = new Address();
			adr.setCountry(inDoc.selectSingleNode("/request/Address/Country").getStringValue());
			adr.setZipcode(inDoc.selectSingleNode("/request/Address/ZipCode").getStringValue());
			adr.setCity(inDoc.selectSingleNode("/request/Address/City").getStringValue());
			adr.setCityDistrict(inDoc.selectSingleNode("/request/Address/CityDistrict").getStringValue());
			adr.setStreet(inDoc.selectSingleNode("/request/Address/Street").getStringValue());
			adr.setHouseNumber(inDoc.selectSingleNode("/request/Address/HouseNumber").getStringValue());

			LocateProperties prop = new LocateProperties();
			// MaxResults must be an integer string: "10" gives 10, while "ten" or an empty value
			// throws NumberFormatException and ends in the error document.
			prop.setMaxResults(Integer.parseInt(inDoc.selectSingleNode("/request/LocateProperties/MaxResults").getStringValue()));
			prop.setWrappedAdditionalInfos(new ArrayOfString());

			CallerContext cc = new CallerContext();
			// The // path collects CallerContextProperty elements anywhere in the request, and
			// each one needs Key and Value children; when none are found, an empty property array
			// is sent.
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

			// This top-level Country is passed to locate separately from the Address/Country field
			// set above.
			String country = inDoc.selectSingleNode("/request/Country").getStringValue();

			// Process Request
			AddressList adrList = ws.locate(adr, prop, country, cc);


			Document outDoc = DocumentFactory.getInstance().createDocument();
			Element root = outDoc.addElement("result");
			// Each returned address becomes one Address element, with its coordinate written as
			// whole-number X and Y plus the name of the coordinate type.
			for (int j = 0; j < adrList.getWrappedAddresses().getArrayOfAddress().length; j++) {
				Address rAdr = adrList.getWrappedAddresses().getArrayOfAddress(j);
				Element address = root.addElement("Address");
				address.addElement("Country").setText(rAdr.getCountry());
				address.addElement("ZipCode").setText(rAdr.getZipcode());
				address.addElement("City").setText(rAdr.getCity());
				address.addElement("CityDistrict").setText(rAdr.getCityDistrict());
				address.addElement("Street").setText(rAdr.getStreet());
				address.addElement("HouseNumber").setText(rAdr.getHouseNumber());
				Element coord = address.addElement("Coordinate");
				coord.addElement("X").setText(Long.toString(rAdr.getCoordinate().getX()));
				coord.addElement("Y").setText(Long.toString(rAdr.getCoordinate().getY()));
				coord.addElement("CoordinateType").setText(rAdr.getCoordinate().getCoordinateType().toString());
			}

			status.setOk();
			return X4DocumentFactory.createX4Document(outDoc, "UTF-8", "text/xml");
		} catch (Exception ex) {
			// Any failure (bad endpoint URL, missing node, unparsable number, service error) is
			// logged with its stack trace and marks the Status as error; the method then returns a
			// document holding only the exception text, with no content type.
			logger.error(ex.getMessage(), ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}


	/**
	 * Must run before doLocate, which calls setOk or setError on this status; adapterId is not
	 * used.
	 */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;

	}

	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}
}
