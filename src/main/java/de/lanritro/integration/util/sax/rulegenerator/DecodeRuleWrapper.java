/*
 * Writes a decode-rule element carrying the name of a byte-array setter. DigesterRuleParser turns
 * that element into a DecodeToByteArrayRule.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import org.apache.commons.digester.Digester;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DecodeRuleWrapper implements RuleWrapper {

    private String methodName;
    public DecodeRuleWrapper(String pattern,String addMethod){
        methodName=addMethod;       
    }
    /**
     * not implemented yet
     */
    public void addToDigester(Digester digester) {
        throw new RuntimeException("Not implemented yet.");
    }
    public void flushToContentHandler(ContentHandler chandler) throws SAXException {
        AttributesImpl atts=new AttributesImpl();
        atts.addAttribute("","methodname","methodname","",methodName);
        // No pattern attribute is written, so the element applies at the enclosing pattern
        // element's path. RuleGenerator places that path one level below the owning class.
        chandler.startElement("","decode-rule","decode-rule",atts);
        chandler.endElement("","decode-rule","decode-rule");
    }

}
