package de.lanritro.integration.adapter.imap;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.exceptions.UnsupportedOperationException;
import de.lanritro.integration.adapter.imap.commands.Command;
import de.lanritro.integration.adapter.imap.commands.CommandFactory;
import de.lanritro.integration.util.x4documents.X4Document;

/**
 * IMAP-Adapter for retrieving messages from an imap server.
 */
public class Adapter implements de.lanritro.integration.adapter.core.Adapter {
	/**
	 * Built once per adapter instance and shared by every do* call, so all operations of this
	 * instance use the same account, folder and message settings.
	 */
	private ConfigurationBean bean;
	private Status status;
	
	public Adapter() {
		this.bean  = new ConfigurationBean();
		// The engine context is read once, when the adapter is constructed. Connection later uses
		// it to look up a stored session.
		this.bean.setEngineCTX(ProcessContext.getEngineContext());
	}
	
	/**
	 * Adapter method
	 * 
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long actionId) throws AdapterException {
		// init must run before any do* method, because status is assigned only here and every do*
		// method writes to it.
		this.status = status;
	}
	
	/**
	 * Adapter method
	 * 
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		return bean;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
		// Nothing is held between calls: each command opens and closes its own store, unless it
		// uses the store of a session container in the engine context.
		return;		
	}
	
	/**
	 * retrieves one or all mails from the specified imap account (configuration bean)
	 * 
	 * @param inputDoc
	 *            not used
	 * @return all or one mail in a X4Documents document
	 * @throws UnsupportedOperationException
	 *             if the operation which is to perform is not supported by the adapter
	 */
	public X4Document doReceiveMessage(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		// The factory returns a fresh command on every call, so status and result are never shared
		// between calls. Parameters come from the bean, not from inputDoc. An action name the
		// factory does not know throws UnsupportedOperationException.
		Command cmd = CommandFactory.createIMAPCommand("receiveMessage", bean);
		cmd.execute();
		// Status is copied after execute: 1 means done, 0 means the folder held no messages, -1
		// means failed. Commands report errors through this value instead of throwing.
		status.setStatus(cmd.getStatus());
		// The result can be null. The copy and delete commands never set a document.
		return cmd.getResult();
	}
	
	/**
	 * retrieves one or all mails from the specified imap account (configuration bean) and returns the mail in eml format
	 * 
	 * @param inputDoc
	 *            not used
	 * @return all or one mail in a Document with DocumentRole 'EngineDocument'
	 * @throws UnsupportedOperationException
	 *             if the operation which is to perform is not supported by the adapter
	 */
	public X4Document doReceiveEMLMessage(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		Command cmd = CommandFactory.createIMAPCommand("receiveEMLMessage", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
	/**
	 * retrieves all messages info from the specified imap account (configuration bean).
	 * 
	 * @param inputDoc
	 *            not used
	 * @return all messages info in a X4Documents document
	 * @throws UnsupportedOperationException
	 *             if the operation which is to perform is not supported by the adapter
	 */
	public X4Document doListMessages(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		Command cmd = CommandFactory.createIMAPCommand("listMessages", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
	/**
	 * This command copy the specified message from the folder <i>srcFolder</i> to the folder <i>folderName</i>.<br/>
	 * <table border="0" width="100%">
	 * <tr>
	 * <td colspan="5"><b>Parameter</b></td>
	 * </tr>
	 * <tr>
	 * <td>name</td>
	 * <td>description</td>
	 * <td>concrete parameter format description</td>
	 * <td>value range</td>
	 * <td>mandatory</td>
	 * </tr>
	 * <td>MessageID</td>
	 * <td>identifier of the mail to copy</td>
	 * <td></td>
	 * <td></td>
	 * <td>yes</td>
	 * </tr>
	 * <tr>
	 * <td>folder</td>
	 * <td>name of the folder which are to copy the message</td>
	 * <td>a valid folder name e.g. <code>inbox</code> or <code>INBOX</code> and folder structure e.g. <code>inbox.store</code> or
	 * <code>INBOX/store</code></td>
	 * <td><b>not empty</b></td>
	 * <td>yes</td>
	 * </tr>
	 * </table>
	 * <b>Results</b><br/>
	 * nothing is returned
	 */
	public X4Document doCopyMessage(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		// Copies into the folder named in the bean. The source folder comes from the MessageID
		// passed to setMessageID.
		Command cmd = CommandFactory.createIMAPCommand("copyMessage", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
	/**
	 * This command move the specified message from the folder <i>srcFolder</i> to the folder <i>folderName</i>.<br/>
	 * <table border="0" width="100%">
	 * <tr>
	 * <td colspan="5"><b>Parameter</b></td>
	 * </tr>
	 * <tr>
	 * <td>name</td>
	 * <td>description</td>
	 * <td>concrete parameter format description</td>
	 * <td>value range</td>
	 * <td>mandatory</td>
	 * </tr>
	 * <td>MessageID</td>
	 * <td>identifier of the mail to move</td>
	 * <td></td>
	 * <td></td>
	 * <td>yes</td>
	 * </tr>
	 * <tr>
	 * <td>folder</td>
	 * <td>name of the folder which are to move the message to</td>
	 * <td>a valid folder name e.g. <code>inbox</code> or <code>INBOX</code> and folder structure e.g. <code>inbox.store</code> or
	 * <code>INBOX/store</code></td>
	 * <td><b>not empty</b></td>
	 * <td>yes</td>
	 * </tr>
	 * </table>
	 * <b>Results</b><br/>
	 * nothing is returned
	 */
	public X4Document doMoveMessage(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		// Same flow as the other operations; "moveMessage" maps to MoveCommand in the factory.
		Command cmd = CommandFactory.createIMAPCommand("moveMessage", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
	/**
	 * This command delete the specified message in the given folder.<br/>
	 * <table border="0" width="100%">
	 * <tr>
	 * <td colspan="5"><b>Parameter</b></td>
	 * </tr>
	 * <tr>
	 * <td>name</td>
	 * <td>description</td>
	 * <td>concrete parameter format description</td>
	 * <td>value range</td>
	 * <td>mandatory</td>
	 * </tr>
	 * <td>MessageID</td>
	 * <td>identifier of the mail to delete</td>
	 * <td></td>
	 * <td></td>
	 * <td>yes</td>
	 * </tr>
	 * </table>
	 * <b>Results</b><br/>
	 * nothing is returned
	 */
	public X4Document doDeleteMessage(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		// A deleted message is expunged at once and cannot be recovered afterwards.
		Command cmd = CommandFactory.createIMAPCommand("deleteMessage", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
	public X4Document doSetFlag(X4Document inputDoc) throws AdapterException, UnsupportedOperationException {
		Command cmd = CommandFactory.createIMAPCommand("setFlag", bean);
		cmd.execute();
		status.setStatus(cmd.getStatus());
		return cmd.getResult();
	}
	
}
