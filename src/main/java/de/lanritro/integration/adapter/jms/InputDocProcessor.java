package de.lanritro.integration.adapter.jms;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.dom4j.Node;

/**
 * Repräsentiert einen einzelnen Eintrag im Input XML, das
 * bei Headers aus xml gesendet wird.
 *
 * Hält Methoden vor, um Header, Type
 * und Content zu holen.
 *
 */
public class InputDocProcessor {

    //Das Node aus dem Document
    private Node nd = null;

    public InputDocProcessor(Node nd) {
        this.nd = nd;
    }

    /**
     * Liefert den PAram type zurück.
     * @return type
     */
    public String getType() {
        // Without a type attribute, selectSingleNode returns null and getText throws. That
        // exception is caught, so the default "text" is kept.
        String type = "text";
        Node tmpNd;

        try {
            tmpNd = nd.selectSingleNode("./@type");
            type = tmpNd.getText();
        } catch (Exception e) {}

        return type;
    }

    /**
     * Liefert die Headers
     * @return Headers in einer Hashtable
     */
    public Hashtable getHeaders() {
        Hashtable ht = new Hashtable();
        Iterator it;
        Node nd;
        String name, value;

        // Each header must have both a name and a value child, or getText on the missing node
        // throws. A repeated name keeps the last value.
        List l = this.nd.selectNodes("./headers/header");

        it = l.iterator();

        while (it.hasNext()) {
            nd = (Node) it.next();

            name = nd.selectSingleNode("./name").getText();
            value = nd.selectSingleNode("./value").getText();
            ht.put(name, value);
        }

        return ht;
    }

    /**
     * Möglicherweise UTF-8 codiert!!
     * @return Content als String
     */
    public String getTextContent() {
        String body = null;
        Node bnd = nd.selectSingleNode("./body");

        // A missing body element gives "" instead of null.
        if (bnd != null)
            body = getContent(bnd);

        //Wenn body == null ist, erzeuge eine leeren String
        return (body == null) ? "" : body;
    }

    /**
     * Teste ob base64 auf true gesetzt ist
     * @return true wenn ja sonst false!!
     */
    public boolean isBinContent() {
        String s = null;
        Node tmpnd = nd.selectSingleNode("./body/@base64");

        if (tmpnd != null)
            s = getContent(tmpnd);

        // Only the attribute value "true" (case-insensitive) marks the body as base64. A missing
        // attribute means plain text.
        if (s != null && s.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    public byte[] decodeBinContent() throws DecoderException {
        String body = getTextContent();

        Base64 decoder = new Base64();

        return decoder.decode(body.getBytes());
    }

    private static String getContent(Node bodyNode) {
        String body;
        Node tmp;

        // Only the first child element is serialized and any further siblings are dropped. With no
        // child element, tmp is null and the plain text of the node is used instead.
        try {
            tmp = bodyNode.selectSingleNode("./*");
            body = tmp.asXML(); //koennte ein Fehler geworfen werden!! ->
        } catch (Exception e) { //dann: Body als Text nehmen

            body = bodyNode.getText();
        }

        return body;
    }
}
