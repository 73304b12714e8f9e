/*
 * Splits an operation name written as method, input message and output message into its three
 * parts, so RequestExecutor can pick one operation among overloads of the same name. The parts are
 * read once in the constructor and exposed through getters; parts that are not given stay null.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import java.util.StringTokenizer;

/**
 * Parses and controls invocation of overloaded methods.
 * The user has to specify methodname and then, using 
 * escape character as declaration, the user also has to
 * supply input name and output name of the method required
 * of it to be overloaded.
 */
public class OverloadedMethodSupport {
	private String methodName;
	private String inputMsg;
	private String outputMsg;
	
	/**
	 * View the method operation name following the form 
	 * methodName:InputMessage:OutputMessage where escapeChar
	 * is correctly defined. If not, nulls are supported.
	 * @param methodName  operation name to parse.
	 * @param escapeChar  character used as escape. 
	 */
	public OverloadedMethodSupport(String methodName, String escapeChar) {
		// A null or blank escape falls back to a colon. Otherwise every character in escapeChar
		// acts as a delimiter.
		if(escapeChar==null || escapeChar.trim().length()<1) escapeChar=":";
		// methodName must not be null. Runs of delimiters count as one, so "op::Out" gives input
		// "Out", and tokens after the third are ignored.
		StringTokenizer st = new StringTokenizer(methodName.trim(),escapeChar);
		// For example, "getPrice:PriceIn:PriceOut" gives method getPrice, input PriceIn and output
		// PriceOut, while "getPrice" alone leaves both messages null.
		if(st.hasMoreTokens()) this.methodName = st.nextToken();
		if(st.hasMoreTokens()) inputMsg = st.nextToken();
		if(st.hasMoreTokens()) outputMsg = st.nextToken();
	}
	
	/**
	 * Returns the input message for the operation.
	 * @return  return a string with the input message
	 * or null if it has not been declared.
	 */
	public String getInputMsg() {
		return inputMsg;
	}
	
	/**
	 * Returns the method name.
	 * @return  a String object which contains the method name.
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * Returns the output message for the operation.
	 * @return  return a string with the output message
	 * or null if it has not been declared.
	 */
	public String getOutputMsg() {
		return outputMsg;
	}
	
}
