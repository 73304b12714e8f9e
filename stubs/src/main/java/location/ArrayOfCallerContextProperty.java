/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

public class ArrayOfCallerContextProperty {

	private CallerContextProperty[] properties;

	public void setArrayOfCallerContextProperty(CallerContextProperty[] properties) {
		this.properties = properties;
	}

	public void setArrayOfCallerContextProperty(int i, CallerContextProperty property) {
		properties[i] = property;
	}

	public CallerContextProperty getArrayOfCallerContextProperty(int i) {
		return properties[i];
	}

	CallerContextProperty[] getArrayOfCallerContextProperty() {
		return properties;
	}
}
