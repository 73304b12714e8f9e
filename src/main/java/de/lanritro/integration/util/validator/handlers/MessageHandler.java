package de.lanritro.integration.util.validator.handlers;

import de.lanritro.integration.util.validator.ParamDefinition;

import org.dom4j.Element;

/**
 * Builds the text of a ConfigChecker message. Handlers are chained: each gets the result of
 * the previous one as message and returns the new text.
 */
public interface MessageHandler {

	public String errorMessage(String msgId, String message, Element groupContext,
			ParamDefinition paramDef, Object[] params);

	public String warnMessage(String msgId, String message, Element groupContext,
			ParamDefinition paramDef, Object[] params);

	public String infoMessage(String msgId, String message, Element groupContext,
			ParamDefinition paramDef, Object[] params);

	public void setDebug(boolean debug);

}
