/* Stand-in for the PTV xLocate web service client (package location, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVLocation calls. */
package location;

public class LocateProperties {

	private int maxResults;

	private ArrayOfString wrappedAdditionalInfos;

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	int getMaxResults() {
		return maxResults;
	}

	public void setWrappedAdditionalInfos(ArrayOfString wrappedAdditionalInfos) {
		this.wrappedAdditionalInfos = wrappedAdditionalInfos;
	}
}
