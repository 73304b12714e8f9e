/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

/**
 * Key/value properties of a call; the stand-in reads CoordFormat (the coordinate type of the
 * answer, PTV_MERCATOR when none is given).
 */
public class CallerContext {

	private ArrayOfCallerContextProperty wrappedProperties;

	public ArrayOfCallerContextProperty getWrappedProperties() {
		return wrappedProperties;
	}

	public void setWrappedProperties(ArrayOfCallerContextProperty wrappedProperties) {
		this.wrappedProperties = wrappedProperties;
	}

	String get(String key, String defaultValue) {
		if (wrappedProperties != null && wrappedProperties.getArrayOfCallerContextProperty() != null) {
			CallerContextProperty[] properties = wrappedProperties.getArrayOfCallerContextProperty();
			for (int i = 0; i < properties.length; i++)
				if (key.equals(properties[i].getKey()))
					return properties[i].getValue();
		}
		return defaultValue;
	}
}
