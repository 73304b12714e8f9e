/*
 * Builds the message text by appending to the incoming message a template from the
 * default_messages bundle, looked up by msgId and filled with params through MessageFormat. Errors
 * always get a template. Info messages get one only after setDebug(true), and warnings only for
 * msgId "warn_not_checked_new". The group context and the parameter definition are not used.
 */
package de.lanritro.integration.util.validator.handlers;

import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.validator.ParamDefinition;

import java.text.MessageFormat;

import org.dom4j.Element;

public class DefaultHandler implements MessageHandler
{
  private static final ResourceBundle bundle = ResourceBundle.
      getInstance(
      "de/lanritro/integration/util/validator/default_messages");

  private boolean debug = false;

  public DefaultHandler()
  {
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  public String errorMessage(String msgId, String message, Element group_context,
                             ParamDefinition paramDef, Object[] params)
  {

    String msg = message;

    // For example, a template "Value {0} is invalid" with params {"x"} appends "Value x is
    // invalid" to message.
    msg += MessageFormat.format(bundle.getString(msgId), params);

    return msg;
  }

  public String infoMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    if (!debug)
    {
      return message;
    }
    String msg = message;
    msg += MessageFormat.format(bundle.getString(msgId), params);

    return msg;
  }

  public String warnMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {

    String msg = message;
    if ("warn_not_checked_new".equals(msgId))
    {
      msg += MessageFormat.format(bundle.getString(msgId), params);
    }

    return msg;
  }

}
