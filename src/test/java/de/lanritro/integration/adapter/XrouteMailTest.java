package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * XrouteMail in a process against GreenMail: SMTP on 33025 and POP3 on 33110 (mail/smtp.xml,
 * mail/pop3.xml).
 */
public class XrouteMailTest {

	private static GreenMail mail;

	private static GreenMailUser anna;

	@BeforeClass
	public static void startMailServer() {
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(33025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(33110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		mail.setUser("x4@localhost", "x4", "secret");
		anna = mail.setUser("anna@localhost", "anna", "secret");
	}

	@AfterClass
	public static void stopMailServer() {
		mail.stop();
	}

	@Before
	public void emptyMailboxes() throws Exception {
		mail.purgeEmailFromAllMailboxes();
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	/** @return the messages GreenMail delivered with this subject, one per recipient */
	private static List received(String subject) throws Exception {
		List list = new ArrayList();
		MimeMessage[] messages = mail.getReceivedMessages();
		for (int i = 0; i < messages.length; i++)
			if (subject.equals(messages[i].getSubject()))
				list.add(messages[i]);
		return list;
	}

	private static String address(Address[] addresses) {
		assertEquals(1, addresses.length);
		return ((InternetAddress) addresses[0]).getAddress();
	}

	private static String text(Part part, String charset) throws Exception {
		InputStream in = part.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			out.write(b);
		return out.toString(charset);
	}

	@Test
	public void sendsTheBodyWithTheInputOrDirectoryFilesAsAttachments() throws Exception {
		WorkflowRun run = new WorkflowRun("mail/send.wrf", "Notiz für Anna");

		assertEquals(1, status(run, 1));
		List sent = received("Grüße aus X4");
		assertEquals(3, sent.size()); // to, cc and bcc
		MimeMessage message = (MimeMessage) sent.get(0);
		assertEquals("x4@localhost", address(message.getFrom()));
		assertEquals("anna@localhost", address(message.getRecipients(Message.RecipientType.TO)));
		assertEquals("bert@localhost", address(message.getRecipients(Message.RecipientType.CC)));
		assertNull(message.getHeader("Bcc"));
		assertEquals("office@localhost", address(message.getReplyTo()));
		assertEquals("1", message.getHeader("X-Priority", ","));
		Multipart parts = (Multipart) message.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).getContentType().contains("ISO-8859-1"));
		assertEquals("Hallo Anna, anbei die Notiz.", parts.getBodyPart(0).getContent());
		assertEquals("notiz.txt", parts.getBodyPart(1).getFileName());
		assertEquals("Notiz für Anna", text(parts.getBodyPart(1), "UTF-8"));

		// directory: file_limit 1 of the files matching the filter, to two recipients
		assertEquals(1, status(run, 2));
		sent = received("Dateien");
		assertEquals(2, sent.size());
		parts = (Multipart) ((MimeMessage) sent.get(0)).getContent();
		assertEquals(1, parts.getCount());
		assertTrue(parts.getBodyPart(0).getFileName().matches("[ab]\\.txt"));

		// no body: the text input becomes the body
		assertEquals(1, status(run, 3));
		MimeMessage plain = (MimeMessage) received("Text").get(0);
		assertEquals("Notiz für Anna", plain.getContent());
	}

	@Test
	public void sendsTheInputEmlWithNewAddressesAndSubject() throws Exception {
		String eml = "From: someone@localhost\r\nTo: nobody@localhost\r\nSubject: Original\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\nWeitergeleiteter Text\r\n";
		WorkflowRun run = new WorkflowRun("mail/eml.wrf", eml);

		assertEquals(1, status(run, 1));
		MimeMessage[] messages = mail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("Weitergeleitet", messages[0].getSubject());
		assertEquals("bert@localhost", address(messages[0].getRecipients(Message.RecipientType.TO)));
		assertEquals("x4@localhost", address(messages[0].getFrom()));
		assertEquals("Weitergeleiteter Text", ((String) messages[0].getContent()).trim());
	}

	@Test
	public void receivesTheFirstMessageAsXmlBase64OrEmlAndDeletesIt() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress("bert@localhost", "Bert"));
		message.setRecipients(Message.RecipientType.TO, "anna@localhost");
		message.setSubject("Daten");
		message.setSentDate(new Date());
		MimeMultipart multi = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Hallo Anna", "UTF-8");
		multi.addBodyPart(text);
		MimeBodyPart file = new MimeBodyPart();
		file.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 0, 1, 2, -1 }, "application/octet-stream")));
		file.setFileName("daten.bin");
		multi.addBodyPart(file);
		message.setContent(multi);
		message.saveChanges();
		anna.deliver(message);

		WorkflowRun run = new WorkflowRun("mail/receive.wrf", null);

		assertEquals(1, status(run, 1));
		String xml = run.actionFile("result", 1);
		assertTrue(xml, xml.contains("<from number=\"1\">Bert <email>bert@localhost</email></from>"));
		assertTrue(xml, xml.contains("<subject>Daten</subject>"));
		assertTrue(xml, xml.contains("type=\"text/plain\" name=\"\">Hallo Anna</part>"));
		assertTrue(xml, xml.contains("name=\"daten.bin\" encoding=\"base64\">AAEC/w==</part>"));
		// base64: the text part too
		assertTrue(run.actionFile("result", 2).contains("encoding=\"base64\">SGFsbG8gQW5uYQ==</part>"));
		String eml = run.actionFile("result", 3);
		assertTrue(eml.contains("Subject: Daten") && eml.contains("filename=daten.bin"));
		// delete: given and removed, so the next receive finds nothing
		assertEquals(1, status(run, 4));
		assertTrue(run.actionFile("result", 4).contains("<subject>Daten</subject>"));
		assertEquals(0, mail.getManagers().getImapHostManager().getInbox(anna).getMessageCount());
		assertEquals(0, status(run, 5));
	}

	@Test
	public void wrongPasswordsAndAMissingServerGiveTheErrorStatus() throws Exception {
		WorkflowRun run = new WorkflowRun("mail/errors.wrf", "Text");
		for (int action = 1; action <= 3; action++) {
			assertEquals(-1, status(run, action));
			assertEquals("General Mail Error (see log for details).", run.actionFile("result", action));
		}
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
