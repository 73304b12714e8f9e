/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class CallerContextProperty {

	private String key, value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	String getKey() {
		return key;
	}

	String getValue() {
		return value;
	}
}
