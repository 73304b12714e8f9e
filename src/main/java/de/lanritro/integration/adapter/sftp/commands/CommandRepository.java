package de.lanritro.integration.adapter.sftp.commands;

import java.util.Hashtable;
import java.util.Map;

/**
 * Implementation of a CommandRepository. This class holds a CommandFactory
 * for each command name and returns Command-objects of the matching type.
 */
public class CommandRepository {
	/**
	 * Keys are lower case, and getCommand lower-cases its argument, so a new key must be lower
	 * case or it can never be found.
	 */
	private Map factories = new Hashtable();
	
	/**
	 * Created eagerly when the class loads, so the map is already filled when getInstance returns
	 * it.
	 */
	private static CommandRepository instance = new CommandRepository();

	/**
	 * Private constructor that fills the Map object with the implemented commands.
	 */
	private CommandRepository() {
		factories.put("delete", new DeleteCommandFactory());
		factories.put("rmdir", new DirectoryDeleteCommandFactory());
		factories.put("mkdir", new DirectoryMakeCommandFactory());
		factories.put("list", new ListCommandFactory());
		factories.put("receive", new ReceiveCommandFactory());
		factories.put("send", new SendCommandFactory());
		factories.put("rename", new RenameCommandFactory());
		
	}
	
	/**
	 * Gets the Singleton-Object
	 * @return CommandRepository instance
	 */
	public static CommandRepository getInstance() {
		return instance;
	}
	
	/**
	 * Method to select a CommandFactory due to the passed String-Object.
	 * @param name A String-object with the name of the command.
	 * @return Command instance of a specific Command.
	 */
	public Command getCommand(String name) {
		// An unknown name gives null; a null name throws NullPointerException. Each call returns a
		// new Command, so status never carries over between calls.
		CommandFactory factory = (CommandFactory)factories.get(name.toLowerCase());
		return factory == null ? null : factory.createCommand();
	}
	
	/**
	 * Implementation of the CommandFactory for the DeleteCommand.
	 */
	protected class DeleteCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new DeleteCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the DirectoryDeleteCommand.
	 */
	protected class DirectoryDeleteCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new DirectoryDeleteCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the DirectoryMakeCommand.
	 */
	protected class DirectoryMakeCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new DirectoryMakeCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the ListCommand.
	 */
	protected class ListCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new ListCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the ReceiveCommand.
	 */
	protected class ReceiveCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new ReceiveCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the RenameCommand.
	 */
	protected class RenameCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new RenameCommand();
		}
	};
	
	/**
	 * Implementation of the CommandFactory for the SendCommand.
	 */
	protected class SendCommandFactory implements CommandFactory{
		public Command createCommand(){
			return new SendCommand();
		}
	};
}
