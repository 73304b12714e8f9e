package de.lanritro.integration.adapter.jms;

import java.util.Map;

import javax.jms.Session;

/**
 * Stellt die Methode zur Verfügung, mit der man
 * den Acknowledgement-Modus Konstanten von JMS zurückbekommt
 * und prüfen kann ob der <code>CLIENT_ACKNOWLEDGE</code> Modus gesetzt ist.
 */
public class AcknowledgeModeReader {

  /**
   * Liest den Wert des Parameters aus und liefert ihn als
   * Konstante von JMS zurück
   * @param params Hashtable mit Parametern des Adapters
   * @return ack_mode Wert der Session.xxx_ACKNOWLEDGE Konstante
   */
  public static int read(Map params) {
    int ack_mode = 0;
    String modstr = (String) params.get("ack_mode");

    // A missing or blank value and any value other than CLIENT_ACKNOWLEDGE (case-insensitive) all
    // map to AUTO_ACKNOWLEDGE, so read only ever returns one of these two constants.
    if (modstr == null || modstr.trim().length() < 1)
      ack_mode = Session.AUTO_ACKNOWLEDGE;
    else {
      if (modstr.equalsIgnoreCase("CLIENT_ACKNOWLEDGE"))
        ack_mode = Session.CLIENT_ACKNOWLEDGE;
      else
        ack_mode = Session.AUTO_ACKNOWLEDGE;
    }

    return ack_mode;
  }

  /**
   * Prüft ob der <code>CLIENT_ACKNOWLEDGE</code> Modus gesetzt ist
   * @param params Hashtable mit Parametern des Adapters
   * @return true/false ob der Mode gesetzt ist
   */
  public static boolean isClientAck(Map params) {
    if (read(params) == Session.CLIENT_ACKNOWLEDGE)
      return true;
    else
      return false;
  }

}
