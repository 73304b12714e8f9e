package de.lanritro.integration.adapter.jms;

import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.ContextException;
import de.lanritro.integration.adapter.jms.fw.JMSFacade;
import de.lanritro.integration.adapter.jms.fw.JMSUtilException;
import de.lanritro.integration.adapter.util.common.Adapter;
import de.lanritro.integration.adapter.util.common.AdapterException;
import de.lanritro.integration.adapter.util.common.StatusHolder;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Adapter zur Anbindung an eine WebMethods iXroute JMS Queue.
 */
public class AdapterImpl implements Adapter, Serializable {

  /**
   * jctx is transient and is not serialized. A deserialized adapter has no context until connect
   * runs again.
   */
  private static final long serialVersionUID = 1735427529719553050L;

  private final static Logger logger = Logger.getLogger(AdapterImpl.class);
  private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

  /**
   * JMS Context über den
   * alles geleitet wird.
   */
  private transient Context jctx;
  /**
   * Parameterhashtable für Laufzeitzugriff (f. rollback etc.)
   */
  private Hashtable params = null;

  //Modulname
  public final static String MODULE_NAME = "iXroute[iXrouteJMSqueue]";

    /**
   * @see de.lanritro.integration.adapter.util.common.Adapter#setixstore(de.lanritro.integration.repository.client.api.Xstore)
   */
  @Override
  public void setixstore(Xstore ixstore) {
}

  /**
   * Erstellt und gibt einen Context für eine Verbindung
   * mit dem JMS Server zurück.
   * @param approach true == p2p, false == pub/sub
   * @param mode Richtung der Verbindung
   * @param params zum Laufzeitzugriff und zum Context erstellen
   * @param nctx JNDI Context in dem Objekte gesucht werden sollen
   * @return Context über den von allen Methoden geredet wird.
   */
  private static Context getJMSContext(boolean approach, boolean mode,
    Hashtable params, javax.naming.Context nctx) throws JMSException, ContextException, NamingException, JMSUtilException {
    String conn_fac = (String) params.get("connection_factory");
    String obj = (String) params.get("object_name");
    String sub = (String) params.get("subscription_name");
    String clientID = (String) params.get("ClientID");
    String filter = (String) params.get("filter");
    boolean transacted = MessageUtility.getTransacted(params);
    boolean durable = MessageUtility.getDurable(params);
    Context jctx = null;

    jctx = JMSFacade.createContext(approach, mode, conn_fac, obj,
      nctx, sub, clientID, filter, durable, transacted,
      AcknowledgeModeReader.read(params),
      (String) params.get("login"), (String) params.get("password"));

    return jctx;
  }

  /**
   * Verbindungsaufbau zu einer Queue auf einem JMS Server bei WM iXroute.
   */
  public void connect(int mode, Hashtable params, StatusHolder status) throws AdapterException {
    // params is stored before validation, so disconnect, commit and rollback read the same
    // parameters even when connect fails part way.
    this.params = params;

    // Mode 1 sends, and modes 0 and 2 receive. Each mode has its own validation set, and the same
    // numbers select the sender/receiver direction below.
    try {
      //Parameter prüfen
      if (mode == 1)
        ParameterValidator.check(1, params);
      if (mode == 0)
        ParameterValidator.check(2, params);
      if (mode == 2)
        ParameterValidator.check(3, params);

      //JNDI Context beschaffen
      javax.naming.Context nctx = null;

      nctx = PropertyParser.getContext((String) params.get("JNDIProperties"));

      //JMS Context beschaffen
      if (mode == 1)
        jctx = getJMSContext(MessageUtility.getApproach(params), false, // false == sender
          params, nctx);
      if (mode == 0)
        jctx = getJMSContext(MessageUtility.getApproach(params), true, params, nctx); //true == Empfänger
      if (mode == 2)
        jctx = getJMSContext(MessageUtility.getApproach(params), true, params, nctx); //true == Empfänger

      jctx.start(); //senden/empfangen nur nach start() möglich!!
    } catch (Exception e) {
      // Every failure here sets status -1 and is logged first. It is then rethrown carrying only
      // the message text, so the original exception type and stack are lost to the caller.
      LogHelper.generalError(e);
      status.setStatus(-1);
      throw new AdapterException(e.getMessage()); //wird nur bei fehlender Verbindung geworfen -> Keine Daten ausgetauscht!!
    }
  }

  /**
   * Sendet eine neue Message an die Queue.
   * Ggf. auf der JTA Transaktion.
   */
  public X4Document send(X4Document data, StatusHolder status) throws AdapterException {
    try {
      // Without headers_from_XML the whole input becomes one message with headers taken from
      // params. With it, each entry of the input XML becomes its own message.
      if (!InputFormat.getHeadersFromXMLFlag(params)) {
        Hashtable ht = MessageUtility.getHeaders(params); //Headers holen         
        Message msg = MessageUtility.getMessage(jctx, params, ht, data); //Message erstellen und fuellen

        // The JMSMessageID is read only after sending because the provider assigns it during send.
        // The IDs are wrapped in CDATA so their characters cannot break the XML parse.
        send(jctx, params, msg);

        //Zur Bestaetigung ID der gesendeten Message als Lieferschein zurueckgeben
        return X4DocumentFactory.createX4Document(
          DocumentHelper.parseText("<ids><id><![CDATA[" + msg.getJMSMessageID() + "]]></id></ids>"));
      } else {
        Collection coll = InputFormatInterpreter.interpretInputXML(jctx, params, data);
        Iterator it = coll.iterator();
        // The result lists one id per sent message in send order. For example, two entries give
        // <ids><id>..</id><id>..</id></ids>.
        StringBuffer content = new StringBuffer("<ids>");

        while (it.hasNext()) //Alle Messages senden
        {
          Message msg = (Message) it.next();

          send(jctx, params, msg);
          //Content für Lieferschein sammeln
          content.append("<id><![CDATA[" + msg.getJMSMessageID() + "]]></id>");
        }

        content.append("</ids>");

        //Zur Bestaetigung ID der gesendeten Message als Lieferschein zurueckgeben
        return X4DocumentFactory.createX4Document(DocumentHelper.parseText(content.toString()));
      }
    } catch (Exception e) {
      // send never throws here. The exception text is returned as the document with status -1, and
      // IDs of messages already sent before the failure are not returned.
      LogHelper.generalError(e);
      status.setStatus(-1);

      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  /**
   * Empfaengt die naechste Message von einer Queue oder einem Sub.
   */
  public X4Document receive(StatusHolder status) throws AdapterException {
    try {
      Message msg = null;

      // Approach true receives from a point-to-point queue, and false reads from a pub/sub
      // subscription.
      if (jctx.getApproach() == true)
        msg = MessageUtility.receiveMessage(jctx, params);
      if (jctx.getApproach() == false)
        msg = MessageUtility.getSubMessage(jctx, params);

      // The message is acknowledged only after the document is built. In CLIENT_ACKNOWLEDGE mode,
      // a conversion failure therefore leaves the message unacknowledged.
      X4Document createdDoc = null;

      if (isToXML((String) params.get("toXML"))) {
        boolean base64 = false;

        // Base64 is used only when the base64 parameter equals "true", ignoring case. A missing
        // value means false.
        if (Boolean.valueOf((String) params.get("base64")).booleanValue() == true)
          base64 = true;

        Document doc = MessageUtility.saveMessageAsXML(msg, base64);

        createdDoc = X4DocumentFactory.createX4Document(doc);
      } else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        MessageUtility.saveMessage(msg, baos);

        createdDoc = X4DocumentFactory.createX4Document(baos.toByteArray(), MessageUtility.getMessageEncoding(msg),
            MessageUtility.getMessageMimeType(msg));
      }

      //Wenn CLIENT_ACKNOWLEDGE gesetzt ist, dann wird die Nachricht bsiher
      //nicht als bestätigt markiert
      if (AcknowledgeModeReader.isClientAck(params)) msg.acknowledge();

      return createdDoc;
    } catch (TimeoutExceededException toex) {
      // A timeout is reported as status 0 with a null result, which keeps it apart from real
      // errors (status -1 with the exception text as the document).
      logger.warn(bundle.getString("xroute_jms_timeout"));
      status.setStatus(0);
      return null;
    } catch (Exception e) {
      LogHelper.generalError(e);
      status.setStatus(-1);
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  /**
   * Sieht sich eine Liste der in der Queue liegenden Messages an
   * und liefert diese entweder als XML zurueck oder legt nur die Anzahl ab.
   */
  public X4Document browse(StatusHolder status) throws AdapterException {
    try {
      Enumeration msgs = null;

      msgs = MessageUtility.browseMessages(jctx, params);

      X4Document createdDoc = null;

      // With toXML the messages themselves are returned as XML; otherwise only a document with
      // their count is returned.
      if (isToXML((String) params.get("toXML"))) {
        Document doc = MessageUtility.saveMessagesAsXML(msgs);

        createdDoc = X4DocumentFactory.createX4Document(doc);
      } else {
        Document doc = MessageUtility.countMessages(msgs);

        createdDoc = X4DocumentFactory.createX4Document(doc);
      }

      return createdDoc;
    } catch (TimeoutExceededException toex) {
      logger.warn(bundle.getString("xroute_jms_timeout"));
      status.setStatus(0);
      return null;
    } catch (Exception e) {
      LogHelper.generalError(e);
      status.setStatus(-1);
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }
  /**
   * Verbindungsabbau
   */
  public void disconnect() throws AdapterException {
    try {
      // Transacted or not, the context is cleaned up here; closing a transacted session drops its
      // uncommitted work. All exceptions are swallowed, so disconnect never reports a failure.
      jctx.cleanup();
    } catch (Exception e) {}
  }
/**
 * TX Commit
 */
  public void commit() throws AdapterException {
    try {
      // Any exception from commit is discarded, so the caller gets no signal that the commit did
      // not happen.
      jctx.getSession().commit();
    } catch (Exception e) {}
  }
/**
 * TX Rollback
 */
  public void rollback() throws AdapterException {
    try {
      // Any exception from rollback is discarded as well.
      jctx.getSession().rollback();
    } catch (Exception e) {}
  }

  /**
   * Prueft String auf toXML.
   *
   * @return true == toXML == "true", ansonsten false.
   */
  private static boolean isToXML(String str) {
    // Case and surrounding whitespace are ignored, and null yields false.
    if (str != null && str.trim().equalsIgnoreCase("true"))
      return true;
    else
      return false;
  }

  /**
   * Sendet die Message
   */
  private void send(Context jctx, Hashtable params, Message msg) throws JMSException, ContextException {
    //Message an Empfänger senden
    if (jctx.getApproach() == true)
      MessageUtility.sendMessage(jctx, params, msg);
    // Approach true sends to a queue and false publishes to a topic. Exactly one branch runs
    // because the approach is a boolean.
    if (jctx.getApproach() == false)
      MessageUtility.publishMessage(jctx, params, msg);
  }

}
