/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class Image {

	private final byte[] image;

	Image(byte[] image) {
		this.image = image;
	}

	public byte[] getImage() {
		return image;
	}
}
