/*
 * Turns error messages into indented error elements. Their attributes carry the action id,
 * parameter name and value, and their text is a template from the workflow_messages bundle. Info
 * and warning messages pass through unchanged. When a group context (an action element) is given,
 * the texts of its Name and Label children are appended after params as extra template arguments.
 */
package de.lanritro.integration.util.validator.handlers;

import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.validator.ParamDefinition;

import java.text.MessageFormat;

import org.dom4j.Element;

public class WorkflowHandler implements MessageHandler
{

  private static final ResourceBundle bundle =
      ResourceBundle.
      getInstance(
      "de/lanritro/integration/util/validator/handlers/workflow_messages");

  public WorkflowHandler()
  {
  }

  public void setDebug(boolean debug)
  {
  }

  public String errorMessage(String msgId, String message, Element group_context,
                             ParamDefinition paramDef, Object[] params)
  {

    String msg = message;

    if (params == null)
    {
      params = new Object[0];
    }
    Object[] myparams = params;

    // Add actionName and actionLabel
    if (group_context != null)
    {
      // For example, params {"timeout","abc","integer"} with a context gives
      // {"timeout","abc","integer",Name,Label}. The context must have Name and Label children, or
      // getText is called on null.
      myparams = new Object[params.length + 2];
      System.arraycopy(params, 0, myparams, 0, params.length);

      myparams[params.length] =
          group_context.selectSingleNode("Name").getText();
      myparams[params.length + 1] =
          group_context.selectSingleNode("Label").getText();
    }

    // A value-type error whose third param is "not_empty" is reported as a missing required
    // parameter, with arguments reduced to the name and the action's Name and Label. For
    // err_value_type, params needs at least three entries.
    if ("err_value_type".equals(msgId) &&
        "not_empty".equals(params[2].toString()))
    {
      myparams = new Object[3];
      myparams[0] = params[0];
      myparams[1] = group_context != null ?
          group_context.selectSingleNode("Name").getText() : "";
      myparams[2] = group_context != null ?
          group_context.selectSingleNode("Label").getText() : "";

      msgId = "err_param_required";
    }

    String actionID = "";
    String key = "";
    String value = "";

    if (group_context != null)
    {
      actionID = " actionID=\"" + group_context.attributeValue("id") + "\"";
    }

    // These ids read the name from params[0] of the original array, not from myparams, so it is
    // taken before any rewrite of the arguments.
    if ("err_param_required".equals(msgId) ||
        "err_value_type".equals(msgId) ||
        "err_match_constraints".equals(msgId) ||
        "err_dep_code".equals(msgId) ||
        "err_dep_key_not_defined".equals(msgId) ||
        "err_dep_key_required".equals(msgId) ||
        "err_dep_combination".equals(msgId) ||
        "err_not_accepted".equals(msgId) ||
        "err_param_required".equals(msgId))
    {
      key = " parameterName=\"" + params[0] + "\"";
    }

    if ("err_value_type".equals(msgId) ||
        "err_dep_combination".equals(msgId) ||
        "err_not_accepted".equals(msgId))
    {
      value = " parameterValue=\"" + params[1] + "\"";
    }

    // After the rewrite above, only value-type errors without "not_empty" reach this point. Here
    // myparams[1] is still the value, and a non-empty value switches to the err_value_not_empty
    // template.
    if ("err_value_type".equals(msgId))
    {
      if (!"".equals(myparams[1]))
      {
        msgId = "err_value_not_empty";
      }
    }

    // The attribute parts each start with a space and are inserted as built. An empty context,
    // name and value leave only the tag name.
    msg += "\t\t<error " + actionID + key + value + ">" +
        MessageFormat.format(bundle.getString(msgId), myparams) +
        "</error>";

    return msg += "\n";
  }

  public String infoMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return message;
  }

  public String warnMessage(String msgId, String message, Element group_context,
                            ParamDefinition paramDef, Object[] params)
  {
    return message;
  }

}
