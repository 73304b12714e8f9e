/*
 * Maps the action names that Adapter passes to command prototypes and hands out a fresh,
 * configured copy on each call, so no state survives between requests.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.exceptions.UnsupportedOperationException;
import de.lanritro.integration.adapter.imap.ConfigurationBean;

import java.util.Hashtable;
import java.util.Map;

public class CommandFactory {
  /**
   * The prototypes are only cloned, never executed.
   */
  private static final Map commandPrototypes = new Hashtable();
  static {
    commandPrototypes.put("receiveMessage", new ReceiveCommand());
    commandPrototypes.put("receiveEMLMessage", new ReceiveEMLCommand());
    commandPrototypes.put("listMessages", new ListMessagesCommand());
    commandPrototypes.put("copyMessage", new CopyMessageCommand());
    commandPrototypes.put("deleteMessage", new DeleteMessageCommand());
    commandPrototypes.put("moveMessage", new MoveCommand());
    commandPrototypes.put("setFlag", new SetFlagCommand());
  }
  
  private CommandFactory() {
    super();
  }
  
  public static final Command createIMAPCommand(final String action, final ConfigurationBean config) throws UnsupportedOperationException {
    // Any name not in the table, such as "fetch", yields null here and then
    // UnsupportedOperationException.
    Command cmd = (Command) commandPrototypes.get(action);
    if (cmd == null) {
      throw new UnsupportedOperationException(action);
    }
    Command clonedCmd = (Command) cmd.cloneCommand();
    // Bean and context are set before returning, so execute can read both at once; the context is
    // taken from the bean.
    clonedCmd.setConfigurationBean(config);
    clonedCmd.setEngineContext(config.getEngineCTX());
    return clonedCmd;
  }
  
}
