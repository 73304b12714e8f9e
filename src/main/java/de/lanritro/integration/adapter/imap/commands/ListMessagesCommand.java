package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.adapter.imap.util.MessageIdUtil;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This Class implements a command for the imap adapter, which is for the
 * listing of the messages in a folder.
 * 
 */
public class ListMessagesCommand extends CommandBaseWithStoreSupport {

	private final static String CLASS_NAME = "[IMAPListMessages]";

	private static Logger logger = Logger.getLogger(ReceiveCommand.class);

	/**
	 * Lists the messages of the configured folder and stores the result.
	 * 
	 * @throws MessagingException
	 */
	public void execute(Store store) throws MessagingException {
		logger.debug(CLASS_NAME + " Receiving E-mail");
		String folder = getConfigurationBean().getFolder();
		setResult(listMessages(store, folder));
	}

	/**
	 * opens the folder on the imap server and stores the listed messages to an
	 * xml-Document
	 * 
	 * @param store
	 *            The Store of the connected IMAP-Server
	 * @param folder
	 *            The Name of the Folder which will be listet
	 * @return an x-datastructure - document object
	 * @throws MessagingException
	 */
	private X4Document listMessages(Store store, String folder)
			throws MessagingException {
		Folder imapFolder = null;
		try {
			// let`s create the xml-document, the root will be
			// <list>
			Document doc = DocumentFactory.getInstance().createDocument();
			Element rootEl = doc.addElement("list");

			// open the folder, look for new messages and save them to
			// the
			// root-document
			if (!Tools.isValidString(folder))
				imapFolder = store.getDefaultFolder();
			else
				imapFolder = store.getFolder(folder);
			// Opened read-only, so listing never changes flags such as SEEN on the server, and
			// close(false) below has nothing to expunge.
			imapFolder.open(Folder.READ_ONLY);
			int msgCount = imapFolder.getMessageCount();
			// The limit is capped at the folder size so getMessages(1, maxMsg) stays inside
			// 1..msgCount; any negative limit lists all messages. Example: 10 messages and a limit
			// of 25 fetch messages 1 to 10.
			int maxMsg = getConfigurationBean().getMaxMessages();
			if (maxMsg > msgCount)
				maxMsg = msgCount;
			if (msgCount > 0) {
				Message[] messages = null;
				if (maxMsg > -1) {
					messages = imapFolder.getMessages(1, maxMsg);
				} else {
					messages = imapFolder.getMessages();
				}
				// One bulk fetch of flags, content info and envelope lets the loop below read
				// these values from prefetched data instead of asking the server once per message.
				FetchProfile fp = new FetchProfile();
				fp.add(FetchProfile.Item.FLAGS);
				fp.add(FetchProfile.Item.CONTENT_INFO);
				fp.add(FetchProfile.Item.ENVELOPE);
				imapFolder.fetch(messages, fp);
				Message msg = null;
				for (int mi = 0; mi < messages.length; mi++) {
					// create the < mail> element in the document
					Element mailEl = rootEl.addElement("mail");
					msg = messages[mi];
					// Only the first Message-ID value is used, paired with the configured folder
					// name as given, which may be empty when the default folder was opened.
					if (msg.getHeader("Message-ID") != null) {
						MessageIdUtil messageId = new MessageIdUtil(
								folder, msg.getHeader("Message-ID")[0]);
						mailEl.addAttribute("MessageID", messageId
								.toString());
					}

					Address[] senders = msg.getFrom();
					parseAddresses(senders, mailEl, "from");

					Address[] recipients = msg.getAllRecipients();
					parseAddresses(recipients, mailEl, "to");

					Address[] reply = msg.getReplyTo();
					parseAddresses(reply, mailEl, "replyTo");

					Element subjectEl = mailEl.addElement("subject");
					if (msg.getSubject() != null) {
						try {
							// Code points 0, 1, 12 and 21 are not legal XML 1.0 characters, so
							// they are replaced by spaces before being set as element text.
							subjectEl.setText(MimeUtility
									.decodeText(msg.getSubject()).replace(
											(char) 0, ' ').replace(
											(char) 21, ' ').replace(
											(char) 12, ' ').replace(
													(char)1, ' '));
						} catch (UnsupportedEncodingException ex) {
							// An encoded word with an unknown charset leaves the raw subject,
							// cleaned of the same characters.
							subjectEl.setText(msg.getSubject().replace(
									(char) 0, ' ').replace((char) 21, ' ').replace((char) 12, ' ').replace((char)1, ' '));
						}
					}

					Date send_date = msg.getSentDate();
					if (send_date != null) {
						// A missing date produces no element at all rather than an empty one.
						Element sendDateEl = mailEl
								.addElement("sendDate");
						sendDateEl.setText(Tools
								.isoDateFormatGerman.format(send_date));
					}

					Date receive_date = msg.getReceivedDate();
					if (receive_date != null) {
						Element sendDateEl = mailEl
								.addElement("receiveDate");
						sendDateEl.setText(Tools
								.isoDateFormatGerman.format(receive_date));
					}

					// set the xml-flags after the parse of the
					// javax.mail.flags

					parseFlags(msg.getFlags(), mailEl);

					// extract the extended Attributes
					Enumeration header = msg.getAllHeaders();
					parseHeader(header, mailEl);
				}
				// Status is 1 when the folder held messages, 0 for an empty folder and -1 after an
				// IOException.
				setStatus(1);

			} else
				setStatus(0);

			return X4DocumentFactory.createX4Document(doc, doc
					.getXMLEncoding(), "text/xml");
		} catch (IOException e) {
			String errorMsg = e.getMessage();
			logger.error(MessageFormat.format(
					bundle.getString("xroute_unable_to_save_result"),
					errorMsg), e);
			setStatus(-1);
			// After an IOException the result is null, not a document.
			return null;
		} finally {
			try {
				// close(false) does not expunge; any exception on close is ignored, including when
				// no folder was obtained.
				imapFolder.close(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * parses an address array and save the email- address to an xml-document
	 * 
	 * @param addresses
	 *            The Array of addresses
	 * @param el
	 *            The Element which the children will be added
	 * @param newElName
	 *            The Name of the new Child element
	 * @throws UnsupportedEncodingException
	 */
	private void parseAddresses(Address[] addresses, Element el,
			String newElName) throws UnsupportedEncodingException {
		if (addresses != null) {
			for (int i = 0; i < addresses.length; i++) {
				Element newAddressEl = el.addElement(newElName);
				if (addresses[i] != null) {
					String address;
					try{
						// Decodes RFC 2047 encoded words in display names; an unknown charset
						// keeps the undecoded address string.
						address = MimeUtility.decodeText(addresses[i].toString());
					}
					catch(UnsupportedEncodingException ex){
					address = addresses[i].toString();
					}
					removeEscapeAddress(address, newAddressEl);
				} else
					newAddressEl.setText("");
			}
		}
	}

	private void removeEscapeAddress(String address, Element el)
			throws UnsupportedEncodingException {
		if (address.indexOf("<") != -1 && address.indexOf(">") != -1) {
			String email = address.substring(address.indexOf("<") + 1,
							address.indexOf(">"));
			String name = address.substring(0, address
					.indexOf("<"))
					+ address.substring(address.indexOf(">") + 1, address
							.length());
			// Quotes and then backslashes are removed from the display name.
			name = name.replaceAll("\"", "");
			name = name.replaceAll("\\\\", "");	
			el.addAttribute("name", name.trim());
			el.setText(email.trim());
		} else {
			el.setText(address);
		}
	}

	/**
	 * Parses the flags from the mail-message and add the flags to the xml-
	 * document
	 * 
	 * @param flags
	 *            The Flags object of the mail message
	 * @param el
	 *            The element, the children will be added
	 */
	private void parseFlags(Flags flags, Element el) {
		// All seven flags are always written as "true" or "false", so a consumer can rely on every
		// attribute being present.
		Element elFlags = el.addElement("flags");
		elFlags.addAttribute("answered",
				flags.contains(Flags.Flag.ANSWERED) ? "true" : "false");
		elFlags.addAttribute("deleted",
				flags.contains(Flags.Flag.DELETED) ? "true" : "false");
		elFlags.addAttribute("draft",
				flags.contains(Flags.Flag.DRAFT) ? "true" : "false");
		elFlags.addAttribute("flagged",
				flags.contains(Flags.Flag.FLAGGED) ? "true" : "false");
		elFlags.addAttribute("recent",
				flags.contains(Flags.Flag.RECENT) ? "true" : "false");
		elFlags.addAttribute("seen",
				flags.contains(Flags.Flag.SEEN) ? "true" : "false");
		elFlags.addAttribute("user",
				flags.contains(Flags.Flag.USER) ? "true" : "false");
	}

	private void parseHeader(Enumeration header, Element el) {
		while (header.hasMoreElements()) {
			Header h = (Header) header.nextElement();
			// Headers already mapped elsewhere are skipped; the comparison is case-sensitive, so
			// for example "Message-Id" is still emitted.
			if (!(h.getName().equals("Message-ID")) && !(h.getName().equals("From"))
					&& !(h.getName().equals("To")) 
					&& !(h.getName().equals("Subject"))
					&& !(h.getName().equals("Content-Type"))
					&& !(h.getName().equals("Date"))
					&& !(h.getName().equals("Delivery-Date"))) {
				// Only names starting with an uppercase "X" go to extendedAttr; a header such as
				// "x-foo" lands in headerAttr.
				if (h.getName().startsWith("X")) {
					Element xAttr = el.addElement("extendedAttr");
					xAttr.addAttribute("name", h.getName());
					xAttr.setText(h.getValue());
				}
				else{
					Element headerAttr = el.addElement("headerAttr");
					headerAttr.addAttribute("name", h.getName());
					headerAttr.setText(h.getValue());
				}
			}
		}
	}

	public Command cloneCommand() {
		return new ListMessagesCommand();
	}

}
