package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.adapter.mail.InternetAddressFactory;
import de.lanritro.integration.adapter.mail.X4DocumentDataSource;
import de.lanritro.integration.adapter.routeutil.Globber;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class XrouteMail implements XrouteInterface, Serializable {
    private static final long serialVersionUID = 1994020031237766213L;

    private static final String CLASS_NAME = "[iXrouteMail]";
    private static final Logger logger = Logger.getLogger(XrouteMail.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    private String login = "";
    private String passwd = "";
    private String host = "";
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String replyTo = "";
    private String subject = "";
    private String inhalt = "";
    private String documentname = "";
    private boolean delete = false;
    private int status;
    private List attachFiles = null;
    private int limit = 1;
    private String dir = "";
    private String filter = "";
    private String input_type = "";
    private String charset = "";
    private String mimeTypeBody = "";
    private String smtpPort = "";
    private String pop3Port = "";
    private boolean base64 = false;
    private String priority = "";
    private String NUMBER = "number";

    /**
     * checks if an email address is valid
     *
     * @param email the email address
     * @return true if valid, else false
     */
    private static boolean isValidEmailAddress(String email) {
        if (email == null || email.trim().length() <= 0 || email.indexOf("@") <= -1)
            return false;
        else
            return true;
    }

    /**
     * Method to check string parameters for validity
     *
     * @param param
     * @return true if not null and not blank
     */
    private static boolean isValidString(String param) {
        if (param == null || param.trim().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the mail parameters and sends the mail. If from, to, smtp or (for
     * input_type directory) dir is missing, an error document is returned,
     * else null.
     */
    public X4Document send(Hashtable params) {
        logger.debug(CLASS_NAME + " Preparing E-mail");
        charset = (String) params.get("charset");
        mimeTypeBody = (String) params.get("mimeTypeBody");
        from = (String) params.get("from");
        if (!isValidEmailAddress(from)) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "from"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter from.", "UTF-8", null);
        }
        to = (String) params.get("to");
        if (!isValidEmailAddress(to))
        {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "to"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter to.", "UTF-8", null);
        }
        host = (String) params.get("smtp");
        if (!isValidString(host)) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "smtp"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter smtp.", "UTF-8", null);
        }
        input_type = (String) params.get("input_type");
        if (!isValidString(input_type)) {
            input_type = "modules"; // default value
        }
        subject = (String) params.get("subject");
        inhalt = (String) params.get("body");
        login = (String) params.get("login");
        passwd = (String) params.get("password");
        documentname = (String) params.get("documentname");
        //	 get filelimit from params
        if (isValidString((String) params.get("file_limit"))) {
            limit = Integer.parseInt((String) params.get("file_limit"));
            logger.debug("limit is: '" + limit + "'");
        } else {
            limit = 1; // default value
            logger.debug("setting limit to 1");
        }
        //	 get filter from params
        filter = (String) params.get("filter");

        // when input_type is directory, get parameter dir
        if (input_type.equals("directory")) {
            logger.debug("Input_type is directory.");
            dir = (String) params.get("dir");
            if (!isValidString(dir)) {
                logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "dir"));
                status = -1;
                return X4DocumentFactory.createX4Document("Missing parameter dir.", "UTF-8", null);
            }
        }

        // when input_type is modules (default), get modules inputs
        if (input_type.equals("modules")) {
            logger.debug("input_type is modules.");
            if (params.get("input") != null) {
                // more inputs in list
                if (params.get("input") instanceof List) {
                    attachFiles = (List) params.get("input");
                }
                // one input
                if (params.get("input") instanceof X4Document) {
                    attachFiles = new ArrayList<>();
                    attachFiles.add((X4Document) params.get("input"));
                }
            }
        }

        cc = (String) params.get("cc");
        bcc = (String) params.get("bcc");
        replyTo = (String) params.get("replyTo");

        //	 get smtpPort from params
        if (isValidString((String) params.get("smtpPort"))) {
            smtpPort = (String) params.get("smtpPort");
            logger.debug("smtpPort is: '" + smtpPort + "'");
        } else {
            logger.debug("setting smtpPort to default");
        }

        //	 get priority from params
        if (isValidString((String) params.get("priority"))) {
            priority = (String) params.get("priority");
            logger.debug("priority is: '" + priority + "'");
        } else {
            logger.debug("setting priority to default");
        }

        if ((String) params.get("EML") != null && ((String) params.get("EML")).equalsIgnoreCase("true")) {
            sendMailEML();
        } else {
            sendMail();
        }
        return null;
    }

    public X4Document receive(Hashtable params) {
        logger.debug(CLASS_NAME + " Receiving E-mail");
        host = (String) params.get("pop3");
        if (!isValidString(host)) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "pop3"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter pop3.", "UTF-8", null);
        }
        login = (String) params.get("login");
        if (!isValidString(login)) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "login"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter login.", "UTF-8", null);
        }
        passwd = (String) params.get("password");
        if (!isValidString(passwd)) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "password"));
            status = -1;
            return X4DocumentFactory.createX4Document("Missing parameter password.", "UTF-8", null);
        }
        //	 get pop3Port from params
        if (isValidString((String) params.get("pop3Port"))) {
            pop3Port = (String) params.get("pop3Port");
            logger.debug("pop3Port is: '" + pop3Port + "'");
        } else {
            logger.debug("setting pop3Port to default");
        }

        if ((String) params.get("delete") != null && ((String) params.get("delete")).equalsIgnoreCase("true")) {
            delete = true;
        }
        if ((String) params.get("base64") != null && ((String) params.get("base64")).equalsIgnoreCase("true")) {
            base64 = true;
        }

        X4Document result = null;
        if ((String) params.get("EML") != null && ((String) params.get("EML")).equalsIgnoreCase("true")) {
            result = receiveMailEML();
        } else {
            result = receiveMail();
        }
        if (status == -1) {
            return X4DocumentFactory.createX4Document("General Mail Error (see log for details).",
                    "UTF-8", null);
        }
        if (status == 1) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * method to send the mail see send() for information about params
     */
    private void sendMail() {
        try {
            Properties mailProps = new Properties();

            mailProps.put("mail.smtp.host", host);
            if (isValidString(smtpPort)) {
                mailProps.put("mail.smtp.port", smtpPort);
            }
            if (isValidString(login)) {
                mailProps.put("mail.smtp.auth", "true");
            }
            mailProps.put("mail.mime.address.strict", "false");
            Session mailSession = Session.getInstance(mailProps);
            MimeMessage message = new MimeMessage(mailSession);

            //	 Setting from
            message.setFrom(InternetAddressFactory.createInternetAddress(from, null, charset));

            //	 Setting to
            StringTokenizer recepients = new StringTokenizer(to, ";");
            InternetAddress[] to_addresses = new InternetAddress[recepients.countTokens()];
            int count = recepients.countTokens();
            for (int i = 0; i < count; i++) {
                to_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
            }
            message.setRecipients(Message.RecipientType.TO, to_addresses);

			/* Setting CC if available */
            if (cc != null && !cc.equals("")) {
                recepients = new StringTokenizer(cc, ";");
                InternetAddress[] cc_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    cc_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setRecipients(Message.RecipientType.CC, cc_addresses);
            }

			/* Setting BCC if available */
            if (bcc != null && !bcc.equals("")) {
                recepients = new StringTokenizer(bcc, ";");
                InternetAddress[] bcc_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    bcc_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setRecipients(Message.RecipientType.BCC, bcc_addresses);
            }

			/* Setting replyTo if available */
            if (replyTo != null && !replyTo.equals("")) {
                recepients = new StringTokenizer(replyTo, ";");
                InternetAddress[] replyTo_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    replyTo_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setReplyTo(replyTo_addresses);
            }

			/* Setting priority if available */
            if (priority != null && !priority.equals("")) {
                message.addHeader("X-Priority", priority);
            }

			/* Setting subject if available */
            if (isValidString(subject)) {
                if (isValidString(charset)) {
                    message.setSubject(subject, charset);
                } else
                    message.setSubject(subject);
            }

            if (attachFiles == null) {
                attachFiles = new Vector<>();
            }
            List bodyParts = new ArrayList<>();
            boolean isAttachment = false;

            if (inhalt != null && inhalt.trim().length() > 0) {
                MimeBodyPart textBodyPart = new MimeBodyPart();

				/*
                 * The body text is created before the attachments so that it
				 * is the first part of the message.
				 */
                if (isValidString(charset)) {
                    textBodyPart.setText(inhalt, charset);
                } else {
                    textBodyPart.setText(inhalt);
                }

                if (mimeTypeBody != null && mimeTypeBody.trim().length() > 0) {
                    if (isValidString(charset)) {
                        mimeTypeBody = mimeTypeBody.trim() + "; charset=" + charset.trim();
                    }
                    textBodyPart.addHeader("Content-Type", mimeTypeBody);
                }

                bodyParts.add(textBodyPart);
            } else if (input_type.equals("modules")) {
                logger.debug("No body specified. Looking in inputs.");
                X4Document body_doc = null;
                for (int i = 0; i < attachFiles.size(); i++) {
                    X4Document doc = (X4Document) attachFiles.get(i);
                    if (MimeTypeUtils.isPlainTextOrHTML(doc.getMimeType())) {
                        body_doc = doc;
                        attachFiles.remove(i); // not attached a second time
                        break; // found as body
                    }
                }
                if (body_doc != null) {
                    logger.debug("Found usable input. mimetype: " + body_doc.getMimeType() + " encoding: " + body_doc.getEncoding() + "\n Text: " + body_doc.getAsString());
                    MimeBodyPart textBodyPart = new MimeBodyPart();
                    textBodyPart.setText(body_doc.getAsString(), body_doc.getEncoding());
                    textBodyPart.addHeader("Content-Type", body_doc.getMimeType().trim() + "; charset=" + body_doc.getEncoding().trim());
                    bodyParts.add(textBodyPart);
                }
            }

            // when input_type is set "modules", process attached files
            if (input_type.equals("modules")) {
                if (attachFiles == null) {
                    attachFiles = new Vector<>();
                }

                // get Attach FileNames
                Iterator fileIterator = attachFiles.iterator();
                String[] fileNames = new String[0];
                if (isValidString(documentname)) {
                    fileNames = documentname.split(";");
                }

                int counter = 0;
                while (fileIterator.hasNext()) {
                    String fileName = "attachment_" + counter;
                    if (counter < fileNames.length) {
                        fileName = fileNames[counter];
                    }
                    fileName = MimeUtility.encodeText(fileName);
                    X4Document x4doc = (X4Document) fileIterator.next();
                    BodyPart fileBodyPart = new MimeBodyPart();

                    DataSource ds = new X4DocumentDataSource(fileName, x4doc);
                    fileBodyPart.setDataHandler(new DataHandler(ds));
                    fileBodyPart.setFileName(fileName);
                    bodyParts.add(fileBodyPart);
                    counter++;
                    isAttachment = true;
                }
            }

			/* If input_type is directory, attach the matching files of dir */
            if (input_type.equals("directory")) {
                File my_dir = new File(dir);
                if (my_dir.exists() && my_dir.isDirectory()) {
                    File[] dirFiles = my_dir.listFiles();
                    Globber glob = new Globber();
                    StringTokenizer stk = new StringTokenizer(filter, ";");
                    while (stk.hasMoreTokens()) {
                        glob.addMatchSpec(stk.nextToken());
                    }
                    int j = 0; // file counter
                    for (int i = 0; i < dirFiles.length && j < limit; i++) {
                        String fileName = dirFiles[i].getName();
                        if (glob.isFileMatched(fileName)) {
                            BodyPart fileBodyPart = new MimeBodyPart();
                            FileDataSource fds = new FileDataSource(dirFiles[i]);
                            fileBodyPart.setDataHandler(new DataHandler(fds));
                            fileBodyPart.setFileName(MimeUtility.encodeText(fileName));
                            bodyParts.add(fileBodyPart);
                            j++;
                            isAttachment = true;
                        }
                    }
                }
            }

            // Send message
            if (bodyParts.size() == 0) {
                message.setText("");
            } else if (bodyParts.size() == 1 && !isAttachment) {
                Part part = (Part) bodyParts.get(0);
                message.setContent(part.getContent(), part.getContentType());
            } else if (bodyParts.size() > 1 || isAttachment) {
                MimeMultipart multi = new MimeMultipart();
                for (int i = 0; i < bodyParts.size(); i++) {
                    multi.addBodyPart((BodyPart) bodyParts.get(i));
                }
                message.setContent(multi);
            }

            message.saveChanges();
            Transport transport = mailSession.getTransport("smtp");
            if (isValidString(login)) { // Use login and password
                transport.connect(host, login, passwd);
                transport.sendMessage(message, message.getAllRecipients());
                transport.close();
            } else {
                // no login set, so send message without authorization
                transport.connect();
                transport.sendMessage(message, message.getAllRecipients());
                transport.close();
            }

            status = 1;
        } catch (MessagingException me) {
            String errorMsg = me.getMessage();
            if (errorMsg == null || errorMsg == "") {
                errorMsg = "No message";
            }
            if (errorMsg.indexOf("<") >= 0) {
                errorMsg = errorMsg.substring(0, errorMsg.indexOf("<"))
                        + "&lt;"
                        + errorMsg.substring(errorMsg.indexOf("<") + 1);
            }
            if (errorMsg.indexOf(">") >= 0) {
                errorMsg = errorMsg.substring(0, errorMsg.indexOf(">"))
                        + "&gt;"
                        + errorMsg.substring(errorMsg.indexOf(">") + 1);
            }
            logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), errorMsg), me);
            status = -1;
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
            status = -1;
        } catch (IOException e) {
            logger.error(e);
            status = -1;
        }
    }

    /**
     * Method to send an mail as EML
     */
    private void sendMailEML() {
        try {
            Properties mailProps = new Properties();

            mailProps.put("mail.smtp.host", host);
            if (isValidString(smtpPort)) {
                mailProps.put("mail.smtp.port", smtpPort);
            }
            if (isValidString(login)) {
                mailProps.put("mail.smtp.auth", "true");
            }
            mailProps.put("mail.mime.address.strict", "false");
            Session mailSession = Session.getInstance(mailProps);

            X4Document eml = (X4Document) attachFiles.get(0);
            MimeMessage message = new MimeMessage(mailSession, eml.getAsInputStream());

            //	 Setting from
            message.setFrom(InternetAddressFactory.createInternetAddress(from, null, charset));

            //	 Setting to
            StringTokenizer recepients = new StringTokenizer(to, ";");
            InternetAddress[] to_addresses = new InternetAddress[recepients.countTokens()];
            int count = recepients.countTokens();
            for (int i = 0; i < count; i++) {
                to_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
            }
            message.setRecipients(Message.RecipientType.TO, to_addresses);

			/* Setting CC if available */
            if (cc != null && !cc.equals("")) {
                recepients = new StringTokenizer(cc, ";");
                InternetAddress[] cc_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    cc_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setRecipients(Message.RecipientType.CC, cc_addresses);
            }

			/* Setting BCC if available */
            if (bcc != null && !bcc.equals("")) {
                recepients = new StringTokenizer(bcc, ";");
                InternetAddress[] bcc_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    bcc_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setRecipients(Message.RecipientType.BCC, bcc_addresses);
            }

			/* Setting replyTo if available */
            if (replyTo != null && !replyTo.equals("")) {
                recepients = new StringTokenizer(replyTo, ";");
                InternetAddress[] replyTo_addresses = new InternetAddress[recepients.countTokens()];
                int count1 = recepients.countTokens();
                for (int i = 0; i < count1; i++) {
                    replyTo_addresses[i] = InternetAddressFactory.createInternetAddress(recepients.nextToken(), null, charset);
                }
                message.setReplyTo(replyTo_addresses);
            }

			/* Setting priority if available */
            if (priority != null && !priority.equals("")) {
                message.addHeader("X-Priority", priority);
            }

			/* Setting subject if available */
            if (isValidString(subject)) {
                if (isValidString(charset)) {
                    message.setSubject(subject, charset);
                } else
                    message.setSubject(subject);
            }

            /* Send message */
            message.saveChanges();
            Transport transport = mailSession.getTransport("smtp");
            if (isValidString(login)) { // Use login and password
                transport.connect(host, login, passwd);
                transport.sendMessage(message, message.getAllRecipients());
                transport.close();
            } else {
                // no login set, so send message without authorization
                transport.connect();
                transport.sendMessage(message, message.getAllRecipients());
                transport.close();
            }

            status = 1;
        } catch (MessagingException me) {
            String errorMsg = me.getMessage();
            if (errorMsg == null || errorMsg == "") {
                errorMsg = "No message";
            }
            if (errorMsg.indexOf("<") >= 0) {
                errorMsg = errorMsg.substring(0, errorMsg.indexOf("<"))
                        + "&lt;"
                        + errorMsg.substring(errorMsg.indexOf("<") + 1);
            }
            if (errorMsg.indexOf(">") >= 0) {
                errorMsg = errorMsg.substring(0, errorMsg.indexOf(">"))
                        + "&gt;"
                        + errorMsg.substring(errorMsg.indexOf(">") + 1);
            }
            logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), errorMsg), me);
            status = -1;
        } catch (Exception e) {
            logger.error(e);
            status = -1;
        }
    }

    /**
     * Sends email with given criteria.
     *
     * @param from     the from-email
     * @param to       the to-inbox
     * @param subject  the subject of the email
     * @param login    the login for the smtp-server
     * @param password the password for the smtp-server
     * @param body     the body of the message
     * @param smtp     the smtp server host
     * @throws MessagingException
     */
    public static void sendMail(String from, String to, String subject,
                                String login, String password, String body, String smtp) throws MessagingException {
        Hashtable ht = new Hashtable();
        ht.put("from", from);
        ht.put("to", to);
        ht.put("subject", subject);
        if (login != null) {
            ht.put("login", login);
        }
        if (password != null) {
            ht.put("password", password);
        }
        ht.put("body", body);
        ht.put("smtp", smtp);

        XrouteMail ixr = new XrouteMail();
        ixr.send(ht);
        if (ixr.getStatus() == -1) {
            throw new MessagingException("Error in XrouteMail.send");
        }
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

    private void parseAddresses(Address[] addresses, Element el, String newElName) throws UnsupportedEncodingException {
        for (int i = 0; i < addresses.length; i++) {
            String address = MimeUtility.decodeText(addresses[i].toString());
            Element newAddressEl = el.addElement(newElName);
            newAddressEl.addAttribute(NUMBER, ("" + (i + 1)));

            removeEscapeAddress(address, newAddressEl);
        }
    }

    private void removeEscapeAddress(String address, Element el) {
        if (address.indexOf("<") != -1 && address.indexOf(">") != -1) {
            String email = address.substring(address.indexOf("<") + 1,
                    address.indexOf(">"));
            String name = address.substring(0, address.indexOf("<"))
                    + address.substring(address.indexOf(">") + 1, address
                    .length());
            el.setText(name);
            Element emailEl = el.addElement("email");
            emailEl.setText(email);
        } else {
            Element emailEl = el.addElement("email");
            emailEl.setText(address);
        }
    }

    private Element createPartElement(Element el, int run, String type, String filename) throws UnsupportedEncodingException {
        Element partEl = el.addElement("part");
        partEl.addAttribute("number", ("" + run));
        if (type.indexOf("charset") > 0) {
            int charsetpos = type.indexOf("charset");
            int endpos = type.indexOf(';', charsetpos);
            if (endpos <= charsetpos)
                endpos = type.length();
            partEl.addAttribute("charset", type.substring(charsetpos + 8, endpos).trim());
        }
        if (type.indexOf(";") != -1) {
            type = type.substring(0, type.indexOf(";"));
        }
        partEl.addAttribute("type", type);
        partEl.addAttribute("name", MimeUtility.decodeText(filename));
        return partEl;
    }

    private void parseMultiPartMessage(Multipart multi, Element el) throws MessagingException, IOException {

        Element multiPartEl = el.addElement("multipart");
        for (int lauf = 0; lauf < multi.getCount(); lauf++) {
            BodyPart bp = multi.getBodyPart(lauf);
            String filename = "";
            if (bp.getFileName() != null) {
                filename = MimeUtility.decodeText(bp.getFileName());
            } else {
                // Try the name* variant of the Content-Type header
                String[] contentType = bp.getHeader("Content-Type");
                if (contentType != null && contentType.length > 0 && contentType[0] != null && contentType[0].indexOf("name*") != -1) {
                    logger.debug("We have the header and it contains name*");
                    String content = contentType[0];
                    String name = content.substring(content.indexOf("name*=") + "name*=".length());

                    if (name.indexOf(";") != -1) {
                        name = name.substring(0, name.indexOf(";") - 1);
                    }
                    logger.debug("Found name: " + name);
                    try {
                        filename = MimeUtility.decodeText(name);
                        logger.debug("Decoded filename: " + filename);
                    } catch (UnsupportedEncodingException e) {
                        // Ignore
                    }
                }
            }

            if (!base64 && bp.getContent() instanceof String) {
                //plain
                Element partEl = createPartElement(multiPartEl, lauf + 1, bp.getContentType(), filename);
                partEl.setText(MimeUtility.decodeText((String) bp.getContent()).replace('\0', ' ').replace('\u0015', ' ').replace('\f', ' '));
            } else if (!base64 && bp.getContent() instanceof MimeMessage) {
                //mime
                Element partEl = createPartElement(multiPartEl, lauf + 1, bp.getContentType(), filename);
                partEl.setText(((MimeMessage) bp.getContent()).toString().replace('\0', ' ').replace('\u0015', ' ').replace('\f', ' ').replace('\u0001', ' '));
            } else if (bp.getContent() instanceof Multipart) {
                parseMultiPartMessage((Multipart) bp.getContent(), multiPartEl);
            } else {
                //other
                Element partEl = createPartElement(multiPartEl, lauf + 1, bp.getContentType(), filename);
                InputStream stream = bp.getInputStream();
                byte[] uncoded = getContentAsByteArray(stream);
                String base64PartMessage = new String(Base64.encodeBase64(uncoded));
                partEl.addAttribute("encoding", "base64");
                partEl.setText(base64PartMessage);
            }
        }
    }


    private synchronized X4Document receiveMail() {
        Store store = null;
        try {
            // Create a document
            Document doc = DocumentFactory.getInstance().createDocument();
            Element rootEl = doc.addElement("mailbox");

            Properties mailProps = new Properties();
            mailProps.put("mail.pop3.host", host);
            if (isValidString(pop3Port)) {
                mailProps.put("mail.pop3.port", pop3Port);
            }
            Session mailSession = Session.getInstance(mailProps);
            store = mailSession.getStore("pop3");

            // Connect to store
            store = mailSession.getStore("pop3");
            store.connect(host, login, passwd);

            // Open Inbox folder
            Folder inbox = store.getFolder("INBOX");
            if (!delete) {
                inbox.open(Folder.READ_ONLY); // read-only unless the message is to be deleted
            } else {
                inbox.open(Folder.READ_WRITE);
            }
            int msgCount = inbox.getMessageCount();
            if (msgCount > 0) {
                Element mailEl = rootEl.addElement("mail");
                Message msg = inbox.getMessage(1);

                if (delete) {
                    msg.setFlag(Flags.Flag.DELETED, true);
                }

                // Parsing the senders and add to xml
                Address[] senders = msg.getFrom();
                parseAddresses(senders, mailEl, "from");

                Address[] recipients = msg.getAllRecipients();
                parseAddresses(recipients, mailEl, "to");

                Address[] reply = msg.getReplyTo();
                parseAddresses(reply, mailEl, "reply_to");

                Element subjectEl = mailEl.addElement("subject");

                if (msg.getSubject() != null) {
                    subjectEl.setText(MimeUtility.decodeText(msg.getSubject()).replace('\0', ' ').replace('\u0015', ' ').replace('\f', ' ').replace('\u0001', ' '));
                }

                Date send_date = msg.getSentDate();
                if (send_date != null) {
                    Element sendDateEl = mailEl.addElement("send_date");
                    sendDateEl.setText(Tools.isoDateFormatGerman.format(send_date));
                }

                Date receive_date = msg.getReceivedDate();
                if (receive_date != null) {
                    Element sendDateEl = mailEl.addElement("receive_date");
                    sendDateEl.setText(Tools.isoDateFormatGerman.format(receive_date));
                }

                if (!base64 && msg.getContent() instanceof String) {
                    Element contentEl = mailEl.addElement("content");
                    contentEl.setText(MimeUtility.decodeText((String) msg.getContent()).replace('\0', ' ').replace('\u0015', ' ').replace('\f', ' ').replace('\u0001', ' '));

                } else if (!base64 && msg.getContent() instanceof MimeMessage) {
                    Element mimeMessageEl = mailEl.addElement("mimemessage");
                    mimeMessageEl.setText(((MimeMessage) msg.getContent()).toString().replace('\0', ' ').replace('\u0015', ' ').replace('\f', ' ').replace('\u0001', ' '));
                } else if (msg.getContent() instanceof Multipart) {
                    Multipart multi = (Multipart) msg.getContent();
                    parseMultiPartMessage(multi, mailEl);
                } else {
                    InputStream contentStream = msg.getInputStream();

                    byte[] content = getContentAsByteArray(contentStream);
                    Element contentEl = mailEl.addElement("content");
                    String contentValue = new String(Base64.encodeBase64(content));
                    contentEl.addAttribute("encoding", "base64");
                    contentEl.setText(contentValue);
                }
                status = 1;
            } else
                status = 0;
            inbox.close(true);
            return X4DocumentFactory.createX4Document(doc, doc.getXMLEncoding(), "text/xml");
        } catch (NoSuchProviderException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_no_session_provider"), errorMsg));
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (MessagingException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (FileNotFoundException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_unable_to_save_result"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_unable_to_save_result"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } finally {
            try {
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException e) {
                logger.error(e);
            }
        }
    }

    private X4Document receiveMailEML() {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        Store store = null;
        Folder inbox = null;
        try {
            Properties mailProps = new Properties();
            mailProps.put("mail.pop3.host", host);
            if (isValidString(pop3Port)) {
                mailProps.put("mail.pop3.port", pop3Port);
            }
            Session mailSession = Session.getInstance(mailProps);
            store = mailSession.getStore("pop3");

            // Connect to store
            store = mailSession.getStore("pop3");
            store.connect(host, login, passwd);

            // Open Inbox folder
            inbox = store.getFolder("INBOX");
            if (!delete) {
                inbox.open(Folder.READ_ONLY); // read-only unless the message is to be deleted
            } else {
                inbox.open(Folder.READ_WRITE);
            }
            int msgCount = inbox.getMessageCount();
            if (msgCount > 0) {
                Message msg = inbox.getMessage(1);
                if (delete) {
                    msg.setFlag(Flags.Flag.DELETED, true);
                }
                // write message in output stream
                msg.writeTo(outStream);
                status = 1;
            } else {
                status = 0;
            }

            inbox.close(true);
            return X4DocumentFactory.createX4Document(outStream.toByteArray(), "iso-8859-1", "message/rfc822");
        } catch (NoSuchProviderException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_no_session_provider"), errorMsg));
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (MessagingException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (FileNotFoundException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_unable_to_save_result"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            logger.error(MessageFormat.format(bundle.getString("xroute_unable_to_save_result"), errorMsg), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        } finally {
            try {
                if (inbox != null && inbox.isOpen()) {
                    inbox.close(false);
                }
            } catch (MessagingException e) {
                logger.error(e);
            }
            try {
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Method to check end status ( which is 1 if successful, or 0 if there was
     * no mail and -1 if there was an error)
     */
    public int getStatus() {
        return status;
    }

    public X4Document execute(Hashtable params) {
        logger.debug("params: " + params);
        String action = params.get("action").toString();
        // Send
        if (action.equalsIgnoreCase("send")) {
            X4Document doc = send(params);
            if (status == -1) {
                return X4DocumentFactory.createX4Document("General Mail Error (see log for details).", "UTF-8", null);
            }
            return doc;

        }
        // receive
        else if (action.equalsIgnoreCase("receive")) {
            X4Document doc = receive(params);
            if (status == -1) {
                return X4DocumentFactory.createX4Document("General Mail Error (see log for details).", "UTF-8", null);
            }
            return doc;
        }
        // error
        else {
            logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"), MDC.getActionLabel(), action));
            status = -1;
            return X4DocumentFactory.createX4Document("Unsupported operation", "UTF-8", null);
        }
    }

    public void init() {
    }

    private byte[] getContentAsByteArray(InputStream stream) throws IOException {
        byte[] temp = new byte[1024];
        ByteArrayOutputStream uncoded = new ByteArrayOutputStream();
        int i = 0;
        while ((i = stream.read(temp)) != -1) {
            uncoded.write(temp, 0, i);
        }
        byte[] result = uncoded.toByteArray();
        return result;
    }
}
