/*
 * Formats each message as one newline-terminated line with an "Error: ", "Info: " or "Warning: "
 * prefix. These are the prefixes that PlainTextOutputStream and XMLOutputStream test for. The
 * msgId, context, definition, params and debug flag are ignored.
 */
package de.lanritro.integration.util.validator.handlers;

import de.lanritro.integration.util.validator.ParamDefinition;

import org.dom4j.Element;

public class PlainTextHandler implements MessageHandler
{

  public PlainTextHandler()
  {
  }

  public void setDebug(boolean debug)
  {
  }

  public String errorMessage(String msgId, String message, Element group_context,
                             ParamDefinition paramDef, Object[] params)
  {
    return "Error: " + message + "\n";
  }

  public String infoMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return "Info: " + message + "\n";
  }

  public String warnMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return "Warning: " + message + "\n";
  }

}
