/*
 * Holds an object-create rule as a pattern and a class, and either registers it on a Digester or
 * writes it as an object-create-rule element. Because it is a CreationalRuleWrapper, RuleContainer
 * writes it before the other rules of its pattern. Equality compares both the pattern and the
 * class.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import java.io.Serializable;

import org.apache.commons.digester.Digester;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CreateObjectRuleWrapper implements RuleWrapper , Serializable, CreationalRuleWrapper{

    private static final long serialVersionUID = 814507321908353874L;
    private String pattern;
    private Class cl;

    public CreateObjectRuleWrapper(String pattern,Class cl){
        this.pattern=pattern;
        this.cl=cl;
    }
    public void addToDigester(Digester digester) {
        digester.addObjectCreate(pattern,cl);
    }
    public boolean equals(Object obj){
        if(obj==null){
            return false;
        }

        if(obj instanceof CreateObjectRuleWrapper){
            CreateObjectRuleWrapper r2=(CreateObjectRuleWrapper)obj;
            if(r2.pattern.equals(pattern) && r2.cl.equals(cl)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    public String toString(){
        return this.getClass().toString()+"["+pattern+","+cl+"]";
    }

    public String getPattern() {
        return pattern;
    }
    
    public void flushToContentHandler(ContentHandler chandler) throws SAXException {
        AttributesImpl atts=new AttributesImpl();
        // Only the class name is written, with no pattern attribute. The rule therefore applies at
        // the pattern of the enclosing pattern element.
        atts.addAttribute("","classname","classname","",cl.getName());
        chandler.startElement("","object-create-rule","object-create-rule",atts);
        chandler.endElement("","object-create-rule","object-create-rule");
        
    }

}
