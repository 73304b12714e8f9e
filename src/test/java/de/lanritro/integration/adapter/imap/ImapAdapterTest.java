package de.lanritro.integration.adapter.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.imap.commands.Command;
import de.lanritro.integration.adapter.imap.commands.CommandFactory;
import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.engine.context.EngineContextImpl;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The IMAP adapter in a process against GreenMail's IMAP server on 33143 (mail/imap.xml).
 */
public class ImapAdapterTest {

	private static GreenMail mail;

	private static GreenMailUser anna;

	private static ImapHostManager folders;

	@BeforeClass
	public static void startMailServer() throws Exception {
		// Connection names no port: it takes the one of the JVM's default mail session
		Properties props = new Properties();
		props.put("mail.imap.port", "33143");
		Session.getDefaultInstance(props, null);
		mail = new GreenMail(new ServerSetup(33143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
		mail.start();
		anna = mail.setUser("anna@localhost", "anna", "secret");
		folders = mail.getManagers().getImapHostManager();
		folders.createMailbox(anna, "Archive");
	}

	@AfterClass
	public static void stopMailServer() {
		mail.stop();
	}

	@Before
	public void deliverTwoMessages() throws Exception {
		mail.purgeEmailFromAllMailboxes();
		String[] ids = { "one", "two" }, subjects = { "Eins", "Zwei" };
		for (int i = 0; i < ids.length; i++) {
			String eml = "From: bert@localhost\r\nTo: anna@localhost\r\nSubject: " + subjects[i] + "\r\nMessage-ID: <" + ids[i]
					+ "@x4>\r\nX-Source: test\r\n\r\nText " + subjects[i] + "\r\n";
			anna.deliver(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml.getBytes("US-ASCII"))));
		}
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	private static StoredMessage message(String folder, String id) throws Exception {
		List messages = folders.getFolder(anna, folder).getMessages();
		for (int i = 0; i < messages.size(); i++) {
			StoredMessage message = (StoredMessage) messages.get(i);
			if (("<" + id + "@x4>").equals(message.getMimeMessage().getMessageID()))
				return message;
		}
		return null;
	}

	@Test
	public void listsReceivesFlagsCopiesMovesAndDeletesMessages() throws Exception {
		WorkflowRun run = new WorkflowRun("mail/imap.wrf", null);

		for (int action = 1; action <= 8; action++)
			assertEquals("action " + action, 1, status(run, action));
		String list = run.actionFile("result", 1);
		assertTrue(list, list.contains("<mail MessageID=\"INBOX/&lt;one@x4&gt;\"><from>bert@localhost</from><to>anna@localhost</to>"));
		assertTrue(list, list.contains("<subject>Zwei</subject>"));
		assertTrue(list, list.contains("<extendedAttr name=\"X-Source\">test</extendedAttr>"));
		String received = run.actionFile("result", 2);
		assertTrue(received, received.contains("<subject>Eins</subject>") && received.contains("<content>Text Eins"));
		assertTrue(run.actionFile("result", 3).contains("Subject: Zwei"));

		// copy two, move one, delete two: the inbox is empty, the archive holds both
		MailFolder inbox = folders.getInbox(anna);
		assertEquals(0, inbox.getMessageCount());
		assertTrue(message("Archive", "one").isSet(javax.mail.Flags.Flag.SEEN)); // received before the move
		assertTrue(message("Archive", "one").getFlags().contains("x4done"));
		assertTrue(message("Archive", "two") != null);
		assertEquals(2, run.actionFile("result", 8).split("<mail ").length - 1);
	}

	@Test
	public void aStoreSharedThroughTheEngineContextStaysOpen() throws Exception {
		EngineContextImpl ctx = new EngineContextImpl("10", "mail/imap.wrf", 0, 1L, null);
		ConfigurationBean bean = new ConfigurationBean();
		bean.setHost("127.0.0.1");
		bean.setLogin("anna");
		bean.setPassword("secret");
		bean.setFolder("INBOX");
		bean.setEngineCTX(ctx);
		Store store = Session.getDefaultInstance(new Properties(), null).getStore("imap");
		store.connect("127.0.0.1", "anna", "secret");
		ctx.setObject(bean.getRouteID() + ctx.getPID(), new SessionContainer(store));
		for (int i = 0; i < 2; i++) {
			Command list = CommandFactory.createIMAPCommand("listMessages", bean);
			list.execute();
			assertEquals(1, list.getStatus());
		}
		assertTrue(store.isConnected());
		store.close();
	}

	@Test
	public void unknownFoldersAndAWrongPasswordGiveTheErrorStatus() throws Exception {
		WorkflowRun run = new WorkflowRun("mail/imaperrors.wrf", null);

		for (int action = 1; action <= 3; action++)
			assertEquals("action " + action, -1, status(run, action));
		assertEquals(2, folders.getInbox(anna).getMessageCount());
	}
}
