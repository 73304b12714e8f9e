/*
 * Builds the small XML replies the servlets write. Each reply is an execution element wrapping
 * either a fixed success or error word or an escaped message, and the content-type constants tell
 * the servlets how to label the body.
 */
package de.lanritro.integration.repository.http;

public class XMLresponse {
	
	public static final String CONTENT_TYPE_XML = "text/xml; charset=windows-1250";
	public static final String CONTENT_TYPE_PLAIN = "text/plain; charset=windows-1250";
	public static final String CONTENT_TYPE_BIN = "application/octet-stream";
	
	/**
	 * Messages that the exist servlets pass through getResponse.
	 */
	public final static String EXISTING = "existing";
	public final static String NOEXISTING = "doesn't exist";

	private static final String EXECUTION_START = "<execution>";
	private static final String EXECUTION_SUCCESSFUL = "successful";
	private static final String EXECUTION_ERROR = "eror";
	private static final String EXECUTION_END = "</execution>";
	
	public static String getResponse(String message){
		StringBuilder sb = new StringBuilder();
		sb.append(EXECUTION_START);
		sb.append(escapeText(message));
		sb.append(EXECUTION_END);
		return sb.toString();
	}

	/**
	 * Replaces only &, < and > with entity references, so "a<b & c" becomes "a&lt;b &amp; c". Null
	 * input returns null, which getResponse then appends as the text "null".
	 */
	private static String escapeText(String text){
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String getErrorResponse(){
		StringBuilder sb = new StringBuilder();
		sb.append(EXECUTION_START);
		sb.append(EXECUTION_ERROR);
		sb.append(EXECUTION_END);
		return sb.toString();
	}

	public static String getSuccessResponse(){
		StringBuilder sb = new StringBuilder();
		sb.append(EXECUTION_START);
		sb.append(EXECUTION_SUCCESSFUL);
		sb.append(EXECUTION_END);
		return sb.toString();
	}
}
