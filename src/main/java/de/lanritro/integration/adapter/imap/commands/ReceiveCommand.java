/*
 * Fetches a single message by its configured message ID and renders it as an XML document rooted
 * at mailbox, turning addresses, subject, dates and body into child elements. execute validates
 * the ID, receiveMail opens the folder read-write and looks the message up, and parseMail walks
 * its content, handing multipart bodies to parseMultiPartMessage, which calls back into parseMail
 * for nested messages. Decoded text has the control characters with codes 0, 1, 12 and 21 replaced
 * by spaces; content that is not text is stored Base64 encoded. Status is 1 on success, 0 when
 * nothing matched and -1 on failure.
 */
package de.lanritro.integration.adapter.imap.commands;

import com.sun.mail.imap.IMAPNestedMessage;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class ReceiveCommand extends CommandBaseWithStoreSupport {

	private final static String CLASS_NAME = "[IMAPReceive]";

	private final static Logger logger = Logger.getLogger(ReceiveCommand.class);

	public void execute(Store store) throws MessagingException {
		logger.debug(CLASS_NAME + " Receiving E-mail");

		String folder = getConfigurationBean().getSrcFolder();

		String messageID = getConfigurationBean().getMessageID();
		if (messageID == null || messageID.trim().length() == 0) {
			logger.error(MessageFormat.format(
					bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "MessageID"));
			setStatus(-1);
			return;
		}
		setResult(receiveMail(store, folder, messageID));
	}

	/**
	 * Appends one mail element to rootEl, so a nested message produces a second mail element
	 * beside the outer one rather than inside it.
	 */
	private void parseMail(Message msg, Element rootEl) throws Exception {
		try{
		Element mailEl = rootEl.addElement("mail");

		// Marks a top-level message SEEN on the server, which requires the folder to be opened READ_WRITE.
		if (!(msg instanceof IMAPNestedMessage))
			msg.setFlag(Flags.Flag.SEEN, true);
		Address[] senders = msg.getFrom();
		parseAddresses(senders, mailEl, "from");

		Address[] recipients = msg.getAllRecipients();
		parseAddresses(recipients, mailEl, "to");

		Address[] reply = msg.getReplyTo();
		parseAddresses(reply, mailEl, "reply_to");

		Element subjectEl = mailEl.addElement("subject");
		// A null subject leaves an empty subject element; decoding failures propagate to the
		// caller.
		if (msg.getSubject() != null)
			subjectEl.setText(MimeUtility
					.decodeText(
							msg
									.getSubject())
					.replace((char) 0, ' ').replace(
							(char) 21, ' ').replace(
							(char) 12, ' ').replace((char)1, ' '));

		Date send_date = msg.getSentDate();
		if (send_date != null) {
			Element sendDateEl = mailEl.addElement("send_date");
			sendDateEl.setText(Tools.isoDateFormatGerman
					.format(send_date));
		}

		Date receive_date = msg.getReceivedDate();
		if (receive_date != null) {
			Element sendDateEl = mailEl.addElement("receive_date");
			sendDateEl.setText(Tools.isoDateFormatGerman
					.format(receive_date));
		}

		// Text nachricht
		if (msg.getContent() instanceof String) {
			Element contentEl = mailEl.addElement("content");
			contentEl.setText(MimeUtility
					.decodeText( (String) msg.getContent())
					.replace((char) 0, ' ').replace(
							(char) 21, ' ').replace(
							(char) 12, ' ').replace((char)1, ' '));
		} else if (msg.getContent() instanceof MimeMessage) {
			Element mimeMessageEl = mailEl.addElement("mimemessage");
			mimeMessageEl
					.setText(((MimeMessage) msg.getContent()).toString().replace(
							(char) 0, ' ').replace(
							(char) 21, ' ').replace(
							(char) 12, ' ').replace((char)1, ' '));
		} else if (msg.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) msg.getContent();
			parseMultiPartMessage(multi, mailEl);
		}
		else{
          // Content of any other type is read as the raw decoded stream and stored whole as
          // Base64.
          InputStream contentStream = msg.getInputStream();
          byte[] content = getContentAsByteArray(contentStream);
		  Element contentEl = mailEl.addElement("content");
		  String contentValue = new String(Base64.encodeBase64(content));
		  contentEl.setText(contentValue);
		}
		}catch(Exception e){
			throw e;
		}

	}

	private X4Document receiveMail(Store store, String folder, String messageId)
			throws MessagingException {
		Folder imapFolder = null;
		try {
			// let`s create the xml-document, the root will be
			// <mailbox>
			Document doc = DocumentFactory.getInstance().createDocument();
			Element rootEl = doc.addElement("mailbox");

			// open the folder, look for new messages and save them to
			// the
			// root-document
			if (!Tools.isValidString(folder))
				imapFolder = store.getDefaultFolder();
			else
				imapFolder = store.getFolder(folder);
			// READ_WRITE is needed because parseMail sets the SEEN flag on the fetched message.
			imapFolder.open(Folder.READ_WRITE);
			int msgCount = imapFolder.getMessageCount();

			if (msgCount > 0) {
				// MessageID given = its a simple receive
				Message msg = getMessage(imapFolder, messageId);
				if (msg != null) {
					parseMail(msg, rootEl);
					setStatus(1);
				} else
					setStatus(0);
			} else
				setStatus(0);

			return X4DocumentFactory.createX4Document(doc, doc
					.getXMLEncoding(), "text/xml");
		} catch (Exception e) {
			logger.error(e);
			setStatus(-1);
			return X4DocumentFactory.createX4Document(e.getMessage(),
					"UTF-8", "text/plain");
		} finally {
			try {
				imapFolder.close(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the stream to its end in chunks of at most 1024 bytes; for a 2500-byte body this is
	 * typically 1024, 1024 and 452. The stream is not closed here.
	 */
	private byte[] getContentAsByteArray(InputStream stream) throws IOException {
		byte[] temp = new byte[1024]; // lese bytes
		ByteArrayOutputStream uncoded = new ByteArrayOutputStream();
		int i = 0;
		while ((i = stream.read(temp)) != -1) {
			uncoded.write(temp, 0, i);
		}
		byte[] result = uncoded.toByteArray();
		return result;
	}

	private void parseAddresses(Address[] addresses, Element el,
			String newElName) throws UnsupportedEncodingException {
		if (addresses != null) {
			for (int i = 0; i < addresses.length; i++) {
				Element newAddressEl = el.addElement(newElName);
				// The number attribute is 1-based, so the first sender gets number 1; a null entry
				// keeps its number but gets empty text.
				newAddressEl.addAttribute("number", i + 1 + "");

				if (addresses[i] != null) {
					String address = MimeUtility.decodeText(addresses[i]
							.toString());
					removeEscapeAddress(address, newAddressEl);
				} else
					newAddressEl.setText("");

			}
		}
	}

	private void removeEscapeAddress(String address, Element el)
			throws UnsupportedEncodingException {
		if (address.indexOf("<") != -1 && address.indexOf(">") != -1) {
			String email = address.substring(address.indexOf("<") + 1, address
					.indexOf(">"));
			String name = address.substring(0, address.indexOf("<"))
					+ address.substring(address.indexOf(">") + 1, address
							.length());
			name = name.replaceAll("\\\\\"", "").replaceAll("\\\\\"", "");
			el.setText(MimeUtility.decodeText(name));
			Element emailEl = el.addElement("email");
			emailEl.setText(MimeUtility.decodeText(email));
		} else {
			// An address without angle brackets becomes only an email child, leaving the element's
			// own text empty.
			Element emailEl = el.addElement("email");
			emailEl.setText(MimeUtility.decodeText(address));
		}
	}

	private void parseMultiPartMessage(Multipart multi, Element el)
			throws MessagingException, IOException {
		Element multiPartEl = el.addElement("multipart");
		for (int lauf = 0; lauf < multi.getCount(); lauf++) {
			BodyPart bp = multi.getBodyPart(lauf);
			String filename = "";
			// Without a file name, the filename falls back to the name*= parameter of the first
			// Content-Type header, cut at the next semicolon: "application/pdf; name*=a.pdf; x=y"
			// gives "a.pdf". If decoding fails the filename stays empty.
			if (bp.getFileName() != null) {
				filename = MimeUtility.decodeText(bp.getFileName());
			} else {

				String[] contentType = bp.getHeader("Content-Type");
				if (contentType != null && contentType.length > 0
						&& contentType[0].indexOf("name*") != -1) {
					logger.debug("We have the header and it contains name*");
					String content = contentType[0];
					String name = content.substring(content
							.indexOf("name*=")
							+ "name*=".length());
					if (name.indexOf(";") != -1)
						name = name.substring(0, name.indexOf(";"));
					logger.debug("Found name: " + name);
					try {
						filename = MimeUtility.decodeText(name);
						logger.debug("Decoded filename: " + filename);
					} catch (UnsupportedEncodingException e) {
					}
				}

			}
			// Parts whose content is null produce no element at all.
			if (bp.getContent() != null)
				if (!getConfigurationBean().isBase64()
						&& bp.getContent() instanceof String) {
					Element partEl = createPartElement(multiPartEl, lauf + 1,
							bp.getContentType(), filename);
					partEl.setText(MimeUtility.decodeText(
							(String) bp.getContent()).replace((char) 0, ' ')
							.replace((char) 21, ' ').replace((char) 12, ' ').replace((char)1,' '));
				} else if (!getConfigurationBean().isBase64()
						&& bp.getContent() instanceof MimeMessage) {
					Element partEl = createPartElement(multiPartEl, lauf + 1,
							bp.getContentType(), filename);
					ByteArrayOutputStream messageOut = new ByteArrayOutputStream();
					((MimeMessage) bp.getContent()).writeTo(messageOut);
					partEl.setText(messageOut.toString()
							.replace((char) 0, ' ').replace((char) 21, ' ')
							.replace((char) 12, ' ').replace((char)1, ' '));
				} else if (bp.getContent() instanceof Multipart) {
					// Nested multiparts are added to the same multipart element, so their parts
					// appear flattened beside the outer parts and their numbering restarts at 1.
					parseMultiPartMessage((Multipart) bp.getContent(),
							multiPartEl);
				} else if (bp.getContent() instanceof IMAPNestedMessage) {
					try {
						// A nested message becomes a new mail element under el; a failure while
						// parsing it is only logged, so the remaining parts are still processed.
						parseMail((IMAPNestedMessage) bp.getContent(), el);
					} catch (Exception e) {
						logger.error(e);
					}
				} else {

					Element partEl = createPartElement(multiPartEl, lauf + 1,
							bp.getContentType(), filename);

					InputStream stream = bp.getInputStream();

					byte[] uncoded = getContentAsByteArray(stream);

					String base64PartMessage = new String(Base64.encodeBase64(uncoded));

					// The encoding attribute marks this part as Base64, unlike the text branches
					// above.
					partEl.addAttribute("encoding", "base64");
					partEl.setText(base64PartMessage);
				}
		}
	}

	private Element createPartElement(Element el, int run, String type,
			String filename) throws UnsupportedEncodingException {
		Element partEl = el.addElement("part");
		partEl.addAttribute("number", run + "");
		// For "text/plain; charset=UTF-8" charsetpos is 12, no semicolon follows, so endpos
		// becomes the length and skipping the 8 characters of "charset=" leaves "UTF-8"; type is
		// then cut to "text/plain".
		if (type.indexOf("charset") > 0) {
			int charsetpos = type.indexOf("charset");
			int endpos = type.indexOf(';', charsetpos);
			if (endpos <= charsetpos) {
				endpos = type.length();
			}
			partEl.addAttribute("charset", type.substring(charsetpos + 8,
					endpos).trim());
		}
		if (type.indexOf(";") != -1)
			type = type.substring(0, type.indexOf(";"));
		partEl.addAttribute("type", type);
		// The filename is passed through decodeText a second time here, after the caller has
		// already decoded it.
		partEl.addAttribute("name", MimeUtility.decodeText(filename));
		return partEl;
	}

	public Command cloneCommand() {
		return new ReceiveCommand();
	}
}
