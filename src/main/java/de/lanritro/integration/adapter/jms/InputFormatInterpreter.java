package de.lanritro.integration.adapter.jms;

import de.lanritro.integration.adapter.jms.fw.BytesMessageFactory;
import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.StreamMessageFactory;
import de.lanritro.integration.adapter.jms.fw.TextMessageFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.NamingException;

import org.apache.commons.codec.DecoderException;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;

/**
 * Erzeugt aus dem Input XML eine Collection von Messages.
 *
 * Aufruf:
 * InputFormatInterpreter.interpretInputXML(jctx, params, x4Doc);
 * where x4Doc is the document to decompose and params is the hashtable with call params
 *
 * XML Format des X4Documents:
 *
   <message type="text"> !!!Syntax wie in den Params msg_type

   <headers>
       <header>
         <name>JMSType</name>
         <value>behl</value>
        </header>
          <header>
         <name>JMSCorrelationID</name>
         <value>23423423423423434</value>
        </header>
   </headers>

   <body>
     <content/>
   </body>

  </message>
 *
 * Jede Message wird einmal für das gesamte Doucment abgearbeitet
 * nicht erst alle Headers und dann alle Bodys (wg. XPath)
 */
public class InputFormatInterpreter {

    /**
     * The class is used only through its static methods.
     */
    private InputFormatInterpreter() {}

    /**
     * Dekomponiert das X4Document und erstellt aus ihm eine Collection
     * @param jctx JMS Kontext
     * @param params Parameter des Adapters
     * @param x4doc Quelldokument
     * @return Collection mit JMS Message Objekten
     */
    public static Collection interpretInputXML (Context jctx,
        Hashtable params, X4Document x4doc)
        throws DocumentException, UnknownMessageTypeException, IOException, JMSException, NamingException {
        Document doc;
        Node nd;
        // A Vector keeps document order, so messages are later sent in the order of the entries.
        // All entries are converted before anything is sent.
        Collection coll = new Vector();
        Hashtable headers;
        byte [] bin = null;
        String type = (String) params.get("msg_type");
        String txt = null;

        doc = x4doc.getAsDocument(); //erstmal das Dokument in ein Document umwandeln
        //Enumerator ueber den Baum

        Enumeration en = InputFormat.enumeration(doc);

        while (en.hasMoreElements()) {
            nd = (Node) en.nextElement();

            InputDocProcessor idp = new InputDocProcessor(nd);

            // A missing or blank type attribute falls back to text. The per-entry type replaces
            // the msg_type parameter value read above.
            type =
                    (idp.getType() == null || idp.getType().trim().length() <= 0) ? "text" : idp.getType();
            headers = idp.getHeaders();

            // A base64 body is decoded to bytes first. A decoding error is rethrown as a
            // DocumentException, so the caller handles it like any other input error.
            if (idp.isBinContent()) { //Wenn bin dann byte[] erstellen

                try {
                    bin = idp.decodeBinContent();
                } catch (DecoderException decex) {
                    decex.printStackTrace();
                    throw new DocumentException(decex);
                }

                //Neue Nachricht erstellen und in Collection packen
                coll.add(getMessage(jctx, type, headers, bin));
            } else { //Wenn txt dann String erstellen

                // Without base64 the body is either the first child element serialized as XML or
                // the plain text. A missing body becomes "".
                txt = idp.getTextContent();

                //Neue Nachricht erstellen und in Collection packen
                coll.add(getMessage(jctx, type, headers, txt));
            }
        }

        return coll;
    }

    /**
     * Wandelt die Daten in eine JMS Message um.
     *
     * @param jctx JMS Context
     * @param type der gewünschte Message Typ
     * @param headers Hashtable mit den Headern der Message
     * @param content der Inhalt des Message body
     * @return Message Objekt
     */
    private static Message getMessage(Context jctx, String type, Hashtable headers, byte [] content)
        throws UnknownMessageTypeException, JMSException, NamingException {
        // Type names are compared ignoring case. For text, the decoded bytes are turned into a
        // String with the platform default charset.
        if (type.equalsIgnoreCase("text"))
            return TextMessageFactory.createMessage(jctx, headers, new String(content));

        if (type.equalsIgnoreCase("bytes"))
            return BytesMessageFactory.createMessage(jctx, headers, content);


        // An unknown type throws and aborts the whole interpretation. Because sending only starts
        // after the collection is complete, no message of this document is sent.
        if (type.equalsIgnoreCase("stream"))
            return StreamMessageFactory.createMessage(jctx, headers, content);


        //Diese Exception mit einen neuen Messagetyp immer erweitern:
        throw new UnknownMessageTypeException(type);
    }

    /**
     * Wandelt die Daten in eine JMS Message um.
     * Wenn type == bytes oder stream dann wird systemspez. codiert.
     *
     * @param jctx JMS Context
     * @param type der gewünschte Message Typ
     * @param headers Hashtable mit den Headern der Message
     * @param content der Inhalt des Message body
     * @return Message Objekt
     */
    private static Message getMessage(Context jctx, String type, Hashtable headers, String content)
        throws UnknownMessageTypeException, IOException, JMSException, NamingException {
        // For bytes and stream, the String is encoded with the platform default charset, so the
        // body bytes depend on the system the adapter runs on.
        if (type.equalsIgnoreCase("text"))
            return TextMessageFactory.createMessage(jctx, headers, content);

        if (type.equalsIgnoreCase("bytes"))
            return BytesMessageFactory.createMessage(jctx, headers,
                new ByteArrayInputStream(content.getBytes()));


        if (type.equalsIgnoreCase("stream"))
            return StreamMessageFactory.createMessage(jctx, headers,
                new ByteArrayInputStream(content.getBytes()));


        //Diese Exception mit einen neuen Messagetyp immer erweitern:
        throw new UnknownMessageTypeException(type);
    }

}
