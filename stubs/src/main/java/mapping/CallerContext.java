/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class CallerContext {

	private ArrayOfCallerContextProperty wrappedProperties;

	public ArrayOfCallerContextProperty getWrappedProperties() {
		return wrappedProperties;
	}

	public void setWrappedProperties(ArrayOfCallerContextProperty wrappedProperties) {
		this.wrappedProperties = wrappedProperties;
	}
}
