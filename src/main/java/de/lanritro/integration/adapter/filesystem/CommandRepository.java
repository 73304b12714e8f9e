/*
 * Singleton that maps action names to command factories. The constructor registers seven
 * factories, and getCommand asks the matching one, so every call returns a new Command object.
 * "append" maps to a SendCommand subclass that sets the "append" parameter to "true" when none is
 * given, before delegating.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

public class CommandRepository
{
  /**
   * Keys are lower-case action names; the map is filled only in the private constructor.
   */
  private Map factories = new Hashtable();
  /**
   * Created eagerly when the class loads, so getInstance needs no locking.
   */
  private static CommandRepository instance = new CommandRepository();

  private CommandRepository()
  {
    factories.put("delete", new DeleteCommandFactory());
    factories.put("deldir", new DirectoryDeleteCommandFactory());
    factories.put("mkdir", new DirectoryMakeCommandFactory());
    factories.put("list", new ListCommandFactory());
    factories.put("receive", new ReceiveCommandFactory());
    factories.put("send", new SendCommandFactory());
    factories.put("append", new AppendCommandFactory());
  }

  /**
   * 
   * @return Returns a loaded instance of the repository.
   */
  public static CommandRepository getInstance()
  {
    return instance;
  }

  /**
   * 
   * @return Returns the appropriate command for the given action.
   */
  public Command getCommand(String action)
  {
    // Lower-casing makes the lookup case-insensitive, e.g. "DELETE" finds the delete factory. An
    // unknown action gives null.
    CommandFactory factory = (CommandFactory)factories.get( action.toLowerCase() );
    // Each call makes a new command, so the status of one run does not carry over into the next;
    // DeleteCommand, for one, keeps its status in a field.
    return factory == null ? null : factory.createCommand();
  }

  /**
   * The factories are non-static inner classes, so each one holds a reference to the repository
   * instance that created it.
   */
  protected class DeleteCommandFactory implements CommandFactory
  {
	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand()
	  {
	    return new DeleteCommand();
	  }
  } // DeleteCommandFactory

  protected class DirectoryDeleteCommandFactory implements CommandFactory
  {

	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand()
	  {
	    return new DirectoryDeleteCommand();
	  }
  } // DirectoryDeleteCommandFactory

  protected class DirectoryMakeCommandFactory implements CommandFactory
  {

	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand()
	  {
	    return new DirectoryMakeCommand();
	  }
  } // DirectoryMakeCommandFactory

  protected class ListCommandFactory implements CommandFactory
  {

	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand() {
	    return new ListCommand();
	  }
  } // ListCommandFactory

  protected class ReceiveCommandFactory implements CommandFactory
  {
	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand() {
	    return new ReceiveCommand();
	  }
  }

  protected class SendCommandFactory implements CommandFactory
  {

	  /**
	   * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	   */
	  public Command createCommand()
	  {
	    return new SendCommand();
	  }
  }

  
  protected class AppendCommandFactory implements CommandFactory
  {

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.filesystem.CommandFactory#createCommand()
	 */
	public Command createCommand()
	{
		return new AppendCommandWraper(); 
	}
  }
	
  /**
   * Turns a send into an append while keeping any value the caller gave, so an explicit "false"
   * still wins; it writes into the caller's map, which must therefore accept put.
   */
  private class AppendCommandWraper extends SendCommand
  {
	 public X4Document execute(Map parameters)
	 {
		// A missing key and a null value are both treated as no value given.
		if(parameters.get( "append" ) == null)
		{
			parameters.put("append", "true");
		}
		return super.execute( parameters );
	 }
  }
}
