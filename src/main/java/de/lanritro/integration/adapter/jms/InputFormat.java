package de.lanritro.integration.adapter.jms;

import java.util.Enumeration;
import java.util.Hashtable;

import org.dom4j.Document;

/**
 * Klasse um das Inputdokument bei wenn headers_from_XML auf true ist, zu interpretieren.
 *
 *
 */
public class InputFormat {

    /**
     * Hole die Einstellung für headers_from_XML
     * @param params Laufzeitparameter
     * @return true oder false
     */
    public static boolean getHeadersFromXMLFlag(Hashtable params) {
        String flag = (String) params.get("headers_from_XML");

        // Only "true", ignoring case, enables the flag; null or any other value disables it.
        // Unlike toXML, surrounding whitespace is not trimmed.
        if (flag != null && flag.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     * Liefert eine Enumeration über das Dokument
     * @param doc Inputdokument
     * @return Enumeration über die Einträge des Dokuments
     */
    public static Enumeration enumeration(Document doc) {
        return new InputDocEnumeration(doc);
    }
}
