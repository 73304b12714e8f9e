/*
 * Builds a Commons Digester that turns an XML rules file into a SerializationRules object holding
 * one Rule per configured class. The constructor registers element patterns. The root element
 * creates the SerializationRules object. Each rule element creates a Rule, whose attributes become
 * bean properties. Each child element of a rule creates one event or ignore entry, which is
 * appended to that Rule in document order. When a rule element closes, the finished Rule is handed
 * to SerializationRules.addRule, and parse returns the root object built from a URL's stream.
 */
package de.lanritro.integration.util.sax.serializationfw.rules;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.Rule;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;
import de.lanritro.integration.util.sax.serializationfw.rules.exclusivemethods.IgnoreGetter;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.Characters;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.EndElement;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.EndPrefixMapping;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.IgnorableWhiteSpace;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.ProcessingInstruction;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.SerializeMethodReturn;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.SkippedEntity;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.StartElement;
import de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods.StartPrefixMapping;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class SerializationRuleParser {

    /**
     * Configured once in the constructor and then reused by every parse call on this instance.
     */
    private Digester digester = new Digester();

    public SerializationRuleParser() {

        // The object created for the outermost pattern sits at the bottom of the digester stack
        // and is what parse returns.
        digester.addObjectCreate("serialization-rules", SerializationRules.class);

        // A fresh Rule is pushed for each rule element, so the child elements below it see it as
        // the parent object for addMethod and addRuleItem.
        digester.addObjectCreate("serialization-rules/rule", Rule.class);
        digester.addSetProperties("serialization-rules/rule", "serializator", "serializator");
        // The XML attribute is named class but the property is className, and setClassName loads
        // the class at once, so an unknown class name makes the whole parse fail.
        digester.addSetProperties("serialization-rules/rule", "class", "className");
        // The attribute arrives as text and is converted for the boolean setter; when it is absent
        // the Rule keeps its default of true.
        digester.addSetProperties("serialization-rules/rule", "forExtended", "forExtended");

        digester.addObjectCreate("serialization-rules/rule/startElement", StartElement.class);
        digester.addSetProperties("serialization-rules/rule/startElement", "qName", "qName");
        digester.addSetProperties("serialization-rules/rule/startElement", "namespaceURI", "namespaceURI");
        digester.addSetProperties("serialization-rules/rule/startElement", "localName", "localName");
        // Fires when the startElement element closes and passes the new event object to addMethod
        // on the Rule just below it on the stack.
        digester.addSetNext("serialization-rules/rule/startElement", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/endElement", EndElement.class);
        digester.addSetProperties("serialization-rules/rule/endElement", "qName", "qName");
        digester.addSetProperties("serialization-rules/rule/endElement", "namespaceURI", "namespaceURI");
        digester.addSetProperties("serialization-rules/rule/endElement", "localName", "localName");
        digester.addSetNext("serialization-rules/rule/endElement", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/endPrefixMapping", EndPrefixMapping.class);
        digester.addSetProperties("serialization-rules/rule/endPrefixMapping", "prefix", "prefix");
        digester.addSetNext("serialization-rules/rule/endPrefixMapping", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/startPrefixMapping", StartPrefixMapping.class);
        digester.addSetProperties("serialization-rules/rule/startPrefixMapping", "prefix", "prefix");
        digester.addSetProperties("serialization-rules/rule/startPrefixMapping", "uri", "uri");
        digester.addSetNext("serialization-rules/rule/startPrefixMapping", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/characters", Characters.class);
        // chars stays text here, while start and length are converted to int, so a missing start
        // or length attribute leaves that value at 0.
        digester.addSetProperties("serialization-rules/rule/characters", "chars", "chars");
        digester.addSetProperties("serialization-rules/rule/characters", "start", "start");
        digester.addSetProperties("serialization-rules/rule/characters", "length", "length");
        digester.addSetNext("serialization-rules/rule/characters", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/ignorableWhitespace", IgnorableWhiteSpace.class);
        digester.addSetProperties("serialization-rules/rule/ignorableWhitespace", "chars", "chars");
        digester.addSetProperties("serialization-rules/rule/ignorableWhitespace", "start", "start");
        digester.addSetProperties("serialization-rules/rule/ignorableWhitespace", "length", "length");
        digester.addSetNext("serialization-rules/rule/ignorableWhitespace", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/processingInstruction", ProcessingInstruction.class);
        digester.addSetProperties("serialization-rules/rule/processingInstruction", "data", "data");
        digester.addSetProperties("serialization-rules/rule/processingInstruction", "target", "target");
        digester.addSetNext("serialization-rules/rule/processingInstruction", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/serializeMethodReturn", SerializeMethodReturn.class);
        digester.addSetProperties("serialization-rules/rule/serializeMethodReturn", "preferredSerializator", "preferredSerializator");
        digester.addSetProperties("serialization-rules/rule/serializeMethodReturn", "methodName", "methodName");
        digester.addSetNext("serialization-rules/rule/serializeMethodReturn", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/skippedEntity", SkippedEntity.class);
        digester.addSetProperties("serialization-rules/rule/skippedEntity", "name", "name");
        digester.addSetNext("serialization-rules/rule/skippedEntity", "addMethod");

        digester.addObjectCreate("serialization-rules/rule/ignoreGetter", IgnoreGetter.class);
        digester.addSetProperties("serialization-rules/rule/ignoreGetter", "methodName", "methodName");
        // ignoreGetter entries go through addRuleItem instead of addMethod, but both append to the
        // same list in the Rule, so they keep their position among the event entries.
        digester.addSetNext("serialization-rules/rule/ignoreGetter", "addRuleItem");

        // Registered after the object-create rule for the same pattern; Digester fires end actions
        // in reverse order of registration, so addRule receives the Rule, with all its child
        // entries already added, before the Rule is popped.
        digester.addSetNext("serialization-rules/rule", "addRule");
    }

    public SerializationRules parse(URL url) throws IOException, SAXException {

        // Errors while opening or reading the URL surface as IOException, and malformed or
        // rejected rule content surfaces as SAXException.
        return (SerializationRules) digester.parse(url.openStream());
    }

}
