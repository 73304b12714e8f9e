/*
 * Serializes the value returned by a named no-argument public method of the current object, so one
 * rule can nest another object's output inside its own. The builder picks a serializer for the
 * returned value using the same rules, and the serialization branch is closed afterwards.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.sax.serializationfw.Serializator;
import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SerializeMethodReturn implements Method {

    private String methodName = "";

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    // Attribut wird akzeptiert, aber nicht ausgewertet
    public void setPreferredSerializator(String preferredSerializator) {

    }

    public void execute(ContentHandler chandler,
                        Object obj,
                        SerializationRules rules,
                        SerializatorBuilder serFac)throws SAXException {
        try {
            // getMethod finds only public methods, inherited ones included; with the default empty
            // name or a misspelled one, the lookup throws and execute fails.
            java.lang.reflect.Method method = obj.getClass().getMethod(methodName);
            Object returnObject = method.invoke(obj);

            // Serializator holen
            Serializator serializator =
                    serFac.buildSerializator(
                    returnObject, rules);

            // Objekt serialisieren
            serializator.serialize(
                    returnObject, null, chandler, serFac);

            // alle bis dahin erzeugten Serialisatoren schliessen
            serFac.closeSerializationBranch();

        } catch (Exception ex) {
            // Every failure is logged here and then rewrapped, including a SAXException thrown by
            // the nested serialization.
            LogHelper.generalError(ex);
            throw new SAXException(ex);
        }
    }
}
