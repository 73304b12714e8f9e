/*
 * Names of the elements and attributes used in the requests input XML. InputHandler compares
 * element local names with REQUESTS, REQUEST, ARGUMENT and MAP, ignoring case, and reads the
 * remaining names as attribute keys on those elements.
 */
package de.lanritro.integration.adapter.wsadapter.input;

/**
 * Interface with programm wide constants.
 */
public interface Constants {	
	public static final String REQUESTS = "requests";
	public static final String REQUEST = "request";
	public static final String WSDL = "wsdl";
	/**
	 * The attribute value may also carry input and output message names after the escape
	 * character, which OverloadedMethodSupport splits off.
	 */
	public static final String OPERATION = "operationName";
	public static final String ARGUMENT = "argument";
	public static final String NUM = "num";
	public static final String ID = "id";
	public static final String MAP = "map";
	public static final String ENUM = "enum";
	public static final String NS = "ns";
	public static final String NAME = "name";
	public static final String CLASS = "class";
	public static final String COLLECTION = "collection";
	public static final String ELEMENT = "element";
	public static final String LOGIN = "login";
	public static final String PWD = "pwd";
	/**
	 * Attribute giving the delimiter characters for the operationName value;
	 * OverloadedMethodSupport uses a colon when it is absent or blank.
	 */
	public static final String ESCCHAR = "escchar";
	public static final String ARRAY = "array";
	
}
