/*
 * Plain settings holder for the JMeter adapter, filled through its setters and read by the adapter
 * when it builds the Runner. The string settings are passed on or mapped to fixed values, and each
 * boolean becomes a "true" or "false" save-service property. No value is checked or defaulted
 * here; unset booleans are false and unset strings are null.
 */
package de.lanritro.integration.adapter.jmeter;

public class ConfigurationBean {
	/**
	 * Turned into a File by the adapter, so a null value ends that run in its error branch.
	 */
	private String		jmeterHome;
	private String 		testPlan;
	/**
	 * The four proxy settings are handed to the Runner unchanged, with no check here.
	 */
	private String		proxyHost;
	/**
	 * Kept as a string; nothing here parses or checks it as a number.
	 */
	private String		proxyPort;
	private String		proxyUser;
	private String		proxyPass;
	/**
	 * Only "xml" selects XML results and a text/xml document; any other value, or none, means CSV.
	 */
	private String		outputFormat;
	/**
	 * Each boolean from here down to filename is sent as the matching jmeter.save.saveservice
	 * property; left unset it is false, so that property is sent as "false".
	 */
	private boolean 	dataType;
	private boolean 	label;
	private boolean 	responseCode;
	private boolean 	responseData;
	private boolean 	responseDataOnError;
	private boolean 	responseMessage;
	private boolean 	successful;
	private boolean 	threadName;
	private boolean 	time;
	private boolean 	subresults;
	private boolean 	assertions;
	private boolean 	latency;
	private boolean 	samplerData;
	private boolean 	responseHeaders;
	private boolean 	requestHeaders;
	private boolean 	encoding;
	private boolean 	bytes;
	private boolean 	url;
	/**
	 * Sent as the thread_counts property.
	 */
	private boolean 	threadCounts;
	private boolean 	filename;
	/**
	 * Only "ms" is passed on; any other value, or none, becomes "none".
	 */
	private String 		timestamp;
	/**
	 * Compared with "none", "first" and "all"; any other value, or none, leaves the property
	 * without a value, and Runner does not send it.
	 */
	private String 		assertionResults;
	/**
	 * Sent as print_field_names, "true" or "false" like the other flags.
	 */
	private boolean 	printFieldNames;
	/**
	 * Sent only when it holds a non-blank value; the value itself is passed untrimmed.
	 */
	private String 		defaultDelimiter;
	
	public String getTestPlan() {
		return testPlan;
	}
	public void setTestPlan(String testPlan) {
		this.testPlan = testPlan;
	}
	public String getJmeterHome() {
		return jmeterHome;
	}
	public void setJmeterHome(String jmeterHome) {
		this.jmeterHome = jmeterHome;
	}
	/**
	 * Returns the raw setting; the adapter maps it to one of three values or leaves it out.
	 */
	public String getAssertionResults() {
		return assertionResults;
	}
	public void setAssertionResults(String assertionResults) {
		this.assertionResults = assertionResults;
	}
	public boolean isAssertions() {
		return assertions;
	}
	public void setAssertions(boolean assertions) {
		this.assertions = assertions;
	}
	public boolean isBytes() {
		return bytes;
	}
	public void setBytes(boolean bytes) {
		this.bytes = bytes;
	}
	public boolean isDataType() {
		return dataType;
	}
	public void setDataType(boolean dataType) {
		this.dataType = dataType;
	}
	public String getDefaultDelimiter() {
		return defaultDelimiter;
	}
	public void setDefaultDelimiter(String defaultDelimiter) {
		this.defaultDelimiter = defaultDelimiter;
	}
	public boolean isEncoding() {
		return encoding;
	}
	public void setEncoding(boolean encoding) {
		this.encoding = encoding;
	}
	public boolean isFilename() {
		return filename;
	}
	public void setFilename(boolean filename) {
		this.filename = filename;
	}
	public boolean isLabel() {
		return label;
	}
	public void setLabel(boolean label) {
		this.label = label;
	}
	public boolean isLatency() {
		return latency;
	}
	public void setLatency(boolean latency) {
		this.latency = latency;
	}
	/**
	 * Returns the raw setting; the adapter compares it with "xml" both for the property and for
	 * the output document type.
	 */
	public String getOutputFormat() {
		return outputFormat;
	}
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	public boolean isPrintFieldNames() {
		return printFieldNames;
	}
	public void setPrintFieldNames(boolean printFieldNames) {
		this.printFieldNames = printFieldNames;
	}
	public boolean isRequestHeaders() {
		return requestHeaders;
	}
	public void setRequestHeaders(boolean requestHeaders) {
		this.requestHeaders = requestHeaders;
	}
	public boolean isResponseCode() {
		return responseCode;
	}
	public void setResponseCode(boolean responseCode) {
		this.responseCode = responseCode;
	}
	public boolean isResponseData() {
		return responseData;
	}
	public void setResponseData(boolean responseData) {
		this.responseData = responseData;
	}
	public boolean isResponseDataOnError() {
		return responseDataOnError;
	}
	public void setResponseDataOnError(boolean responseDataOnError) {
		this.responseDataOnError = responseDataOnError;
	}
	public boolean isResponseHeaders() {
		return responseHeaders;
	}
	public void setResponseHeaders(boolean responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	public boolean isResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(boolean responseMessage) {
		this.responseMessage = responseMessage;
	}
	public boolean isSamplerData() {
		return samplerData;
	}
	public void setSamplerData(boolean samplerData) {
		this.samplerData = samplerData;
	}
	public boolean isSubresults() {
		return subresults;
	}
	public void setSubresults(boolean subresults) {
		this.subresults = subresults;
	}
	public boolean isSuccessful() {
		return successful;
	}
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	public boolean isThreadCounts() {
		return threadCounts;
	}
	public void setThreadCounts(boolean threadCounts) {
		this.threadCounts = threadCounts;
	}
	public boolean isThreadName() {
		return threadName;
	}
	public void setThreadName(boolean threadName) {
		this.threadName = threadName;
	}
	public boolean isTime() {
		return time;
	}
	public void setTime(boolean time) {
		this.time = time;
	}
	public boolean isUrl() {
		return url;
	}
	public void setUrl(boolean url) {
		this.url = url;
	}
	/**
	 * Returns the raw setting; the adapter sends "ms" only for that exact value.
	 */
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getProxyHost() {
		return proxyHost;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	/**
	 * Returned exactly as stored, as a string.
	 */
	public String getProxyPort() {
		return proxyPort;
	}
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}
	public String getProxyUser() {
		return proxyUser;
	}
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}
	/**
	 * Returned exactly as stored.
	 */
	public String getProxyPass() {
		return proxyPass;
	}
	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}
}
