/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

/**
 * The addresses locate found.
 */
public class AddressList {

	private final ArrayOfAddress wrappedAddresses;

	AddressList(Address[] addresses) {
		wrappedAddresses = new ArrayOfAddress(addresses);
	}

	public ArrayOfAddress getWrappedAddresses() {
		return wrappedAddresses;
	}
}
