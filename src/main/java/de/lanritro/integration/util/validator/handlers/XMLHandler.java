/*
 * Wraps each message in a tab-indented error, info or warning element that ends with a newline,
 * using the same element names XMLOutputStream writes. The msgId, context, definition, params and
 * debug flag are ignored.
 */
package de.lanritro.integration.util.validator.handlers;

import de.lanritro.integration.util.validator.ParamDefinition;

import org.dom4j.Element;

public class XMLHandler implements MessageHandler
{

  public XMLHandler()
  {
  }

  public void setDebug(boolean debug)
  {
  }

  public String errorMessage(String msgId, String message, Element group_context,
                             ParamDefinition paramDef, Object[] params)
  {
    return "\t<error>" + message + "</error>\n";
  }

  public String infoMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return "\t<info>" + message + "</info>\n";
  }

  public String warnMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return "\t<warning>" + message + "</warning>\n";
  }

}
