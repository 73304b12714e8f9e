/* Stand-in for an entity of the Armax system (see Entity): a customer with a name and a city. */
package de.armax.entity;

public class Customer extends Entity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
