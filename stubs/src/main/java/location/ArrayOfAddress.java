/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

public class ArrayOfAddress {

	private final Address[] addresses;

	ArrayOfAddress(Address[] addresses) {
		this.addresses = addresses;
	}

	public Address[] getArrayOfAddress() {
		return addresses;
	}

	public Address getArrayOfAddress(int i) {
		return addresses[i];
	}
}
