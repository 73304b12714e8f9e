/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

/**
 * An address of the location service, with the coordinate the service found for it.
 */
public class Address {

	private String country, zipcode, city, cityDistrict, street, houseNumber;

	private Coordinate coordinate;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityDistrict() {
		return cityDistrict;
	}

	public void setCityDistrict(String cityDistrict) {
		this.cityDistrict = cityDistrict;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}
