/* Stand-in for the Uniserv client/server library (uniserv.cliserv, proprietary, no registry serves it) and the Uniserv gateway it talks to, which can not run here: the members UniWagnis calls. */
package uniserv.cliserv;

/**
 * What a request gave: its return type (0 done), a text and the number of result rows.
 */
public class Uniresult {

	private final int retType, retCount;

	private final String retInfo;

	Uniresult(int retType, String retInfo, int retCount) {
		this.retType = retType;
		this.retInfo = retInfo;
		this.retCount = retCount;
	}

	public int getRetType() {
		return retType;
	}

	public String getRetInfo() {
		return retInfo;
	}

	public int getRetCount() {
		return retCount;
	}
}
