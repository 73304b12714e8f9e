/* Stand-in for the Uniserv client/server library (uniserv.cliserv, proprietary, no registry serves it) and the Uniserv gateway it talks to, which can not run here: the members UniWagnis calls. */
package uniserv.cliserv;

public class GatewayInternalException extends Exception {

	private static final long serialVersionUID = 1L;

	public GatewayInternalException(String message) {
		super(message);
	}
}
