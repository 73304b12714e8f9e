/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the port of the location service. The stand-in's service runs in this JVM: the endpoint
 * URL names its address data, one address a line, "country;zip;city;district;street;houseNumber;x;y"
 * (lines starting with # are comments), read on every call.
 */
public class LocationWSServiceLocator {

	/**
	 * Neither user nor password is used, and no request goes to a server. A JAX-RPC generated
	 * client sends each call to the endpoint as a SOAP request instead.
	 */
	public LocationWS getLocationWSPort(final URL endpoint, String user, String password) {
		return new LocationWS() {
			public AddressList locate(Address address, LocateProperties properties, String country, CallerContext context)
					throws RemoteException {
				String[] wanted = { empty(address.getCountry()) ? country : address.getCountry(), address.getZipcode(),
						address.getCity(), address.getCityDistrict(), address.getStreet(), address.getHouseNumber() };
				// Here CoordFormat only labels the answer: x and y come back exactly as the data
				// line holds them. The real service converts the coordinates into the format asked
				// for.
				String coordinateType = context == null ? "PTV_MERCATOR" : context.get("CoordFormat", "PTV_MERCATOR");
				List found = new ArrayList();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(endpoint.openStream(), "UTF-8"));
					try {
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							if (line.trim().length() == 0 || line.startsWith("#"))
								continue;
							String[] fields = line.split(";", -1);
							if (!matches(wanted, fields))
								continue;
							if (properties.getMaxResults() > 0 && found.size() == properties.getMaxResults())
								break;
							Address a = new Address();
							a.setCountry(fields[0]);
							a.setZipcode(fields[1]);
							a.setCity(fields[2]);
							a.setCityDistrict(fields[3]);
							a.setStreet(fields[4]);
							a.setHouseNumber(fields[5]);
							a.setCoordinate(new Coordinate(Long.parseLong(fields[6].trim()), Long.parseLong(fields[7].trim()), coordinateType));
							found.add(a);
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					throw new RemoteException("location service " + endpoint + " not reachable", e);
				}
				return new AddressList((Address[]) found.toArray(new Address[found.size()]));
			}
		};
	}

	/** @return whether every given (non-empty) field equals the address field, ignoring case */
	private static boolean matches(String[] wanted, String[] fields) {
		for (int i = 0; i < wanted.length; i++)
			if (!empty(wanted[i]) && !wanted[i].trim().equalsIgnoreCase(fields[i].trim()))
				return false;
		return true;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
