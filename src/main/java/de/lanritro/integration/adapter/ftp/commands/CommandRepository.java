package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

/**
 * Singleton repository for ftp command factories.
 */
public class CommandRepository
{

  /**
   * map with command factories.
   */
  private Map factories;

  /**
   * the repository instance.
   */
  private static CommandRepository instance = new CommandRepository();

  /**
   * Private default constructor of the command repository object. It also registers all default
   * command factories.
   */
  private CommandRepository()
  {
    // Keys must be lowercase, because getCommand lowercases the key before lookup; an entry with
    // capitals could never be found.
    factories = new Hashtable();

    // register command factories
    factories.put("delete", new DeleteCommandFactory());
    factories.put("deldir", new DirectoryDeleteCommandFactory());
    factories.put("mkdir", new DirectoryMakeCommandFactory());
    factories.put("list", new ListCommandFactory());
    factories.put("receive", new ReceiveCommandFactory());
    factories.put("send", new SendCommandFactory());
    // Append reuses the send command through a wrapper that defaults the append flag.
    factories.put("append", new AppendCommandFactory());
    factories.put("rename", new RenameCommandFactory());
  }

  /**
   * Returns the repository instance
   */
  public static CommandRepository getInstance()
  {
    // Created when the class is loaded, so no locking is needed here.
    return instance;
  }

  /**
   * Create a {@link Command} for a given key.
   * 
   * @param key the command key
   */
  public Command getCommand(String key)
  {
    // Lookup ignores case, so "SEND" and "send" match. An unknown key gives null; a null key
    // throws NullPointerException. Each call builds a new command, so status is never shared
    // between callers.
    CommandFactory factory = (CommandFactory) factories.get(key.toLowerCase());
    return factory == null ? null : factory.createCommand();
  }

  /**
   * DeleteCommandFactory
   */
  protected class DeleteCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new DeleteCommand();
    }
  }

  /**
   * DirectoryDeleteCommandFactory
   */
  protected class DirectoryDeleteCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new DirectoryDeleteCommand();
    }
  }

  /**
   * DirectoryMakeCommandFactory
   */
  protected class DirectoryMakeCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new DirectoryMakeCommand();
    }
  }

  /**
   * ListCommandFactory
   */
  protected class ListCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new ListCommand();
    }
  }

  /**
   * ReceiveCommandFactory
   */
  protected class ReceiveCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new ReceiveCommand();
    }
  }

  /**
   * RenameCommandFactory
   */
  protected class RenameCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new RenameCommand();
    }
  }

  /**
   * SendCommandFactory
   */
  protected class SendCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new SendCommand();
    }
  }

  /**
   * AppendCommandFactory
   */
  protected class AppendCommandFactory implements CommandFactory
  {
    public Command createCommand()
    {
      return new AppendCommandWraper();
    }
  }

  /**
   * AppendCommandWraper
   */
  private class AppendCommandWraper extends SendCommand
  {
    @Override
    public X4Document execute(Map parameters)
    {
      // send in append mode unless the append flag is given explicitly
      if (parameters.get("append") == null)
      {
        // This writes into the caller's map, so the flag stays there after the call and the map
        // must allow put.
        parameters.put("append", "true");
      }
      return super.execute(parameters);
    }
  }
}
