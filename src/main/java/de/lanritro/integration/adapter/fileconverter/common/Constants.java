package de.lanritro.integration.adapter.fileconverter.common;

/**
 * Constants should neither be defined in the client nor in the servlet.
 */
public class Constants
{
	/**
	 * Multipart part names that the client and the servlet must both use unchanged.
	 */
	public static final String PARAM_INPUT_MIMETYPE = "inputmimetype";
	public static final String PARAM_OUTPUT_MIMETYPE = "outputmimetype";
	public static final String PARAM_SCHEME = "scheme";
	/**
	 * Prefixed to each hint name, e.g. hint "dpi" is sent as part "hint_dpi".
	 */
	public static final String PARAM_HINT_PREFIX = "hint_";
	public static final String PARAM_FILE = "file";
}
