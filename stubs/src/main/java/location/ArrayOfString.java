/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

public class ArrayOfString {
}
