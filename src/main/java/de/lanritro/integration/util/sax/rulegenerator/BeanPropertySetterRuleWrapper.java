/*
 * Holds one bean-property-setter rule as a pattern and property-name pair. It can register that
 * rule directly on a Digester or write it as a bean-property-setter-rule element of an XML rules
 * file. Two wrappers are equal when both strings match, and RuleGenerator uses this to skip
 * duplicates at one path.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import java.io.Serializable;

import org.apache.commons.digester.Digester;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BeanPropertySetterRuleWrapper implements RuleWrapper , Serializable{

    private static final long serialVersionUID = 2733061698272360068L;
    private String pattern;
    private String property;
    public BeanPropertySetterRuleWrapper(String pattern,String property){
        this.pattern=pattern;
        this.property=property;
    }
    public void addToDigester(Digester digester) {
        digester.addBeanPropertySetter(pattern,property);
    }
    public boolean equals(Object obj){
        if(obj==null){
            return false;
        }

        if(obj instanceof BeanPropertySetterRuleWrapper){
            BeanPropertySetterRuleWrapper r2=(BeanPropertySetterRuleWrapper)obj;
            // Equality needs both the pattern and the property to match. The same pattern with
            // another property name counts as a different rule.
            if(r2.pattern.equals(pattern) && r2.property.equals(property)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    public String toString(){
        return this.getClass().toString()+"["+pattern+","+property+"]";
    }

    public String getPattern() {
        return pattern;
    }
    
    public void flushToContentHandler(ContentHandler chandler) throws SAXException {
        AttributesImpl atts=new AttributesImpl();
        atts.addAttribute("","pattern","pattern","",pattern);
        atts.addAttribute("","propertyname","propertyname","",property);
        chandler.startElement("","bean-property-setter-rule","bean-property-setter-rule",atts);
        chandler.endElement("","bean-property-setter-rule","bean-property-setter-rule");
        
    }

    protected String getProperty() {
        return property;
    }

}
