/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class Icon {

	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
