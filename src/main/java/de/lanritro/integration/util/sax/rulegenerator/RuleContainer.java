package de.lanritro.integration.util.sax.rulegenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Collects the rule wrappers generated for one path and writes them as one pattern element of an
 * XML rules file. The pattern value comes from the first addRuleWrapper call; later calls only
 * append wrappers. flushToContentHandler writes the wrappers grouped by kind in a fixed order.
 * Each group is found by a full pass over the list and keeps insertion order.
 */
public class RuleContainer {
    private List rules=new Vector();
    private String pattern=null;
    public RuleContainer(){
       
    }
    public void addRuleWrapper(String pattern,RuleWrapper rule){
        rules.add(rule);
        if(this.pattern==null){
            // Later patterns are ignored. RuleGenerator always passes the same path string that it
            // uses as this container's map key.
            this.pattern=pattern;
        }
    }
    
    public void flushToContentHandler(ContentHandler chandler) throws SAXException {
        AttributesImpl atts=new AttributesImpl();
        // If no wrapper was ever added, pattern is still null at this point.
        atts.addAttribute("","value","value","",pattern);
        chandler.startElement("","pattern","pattern",atts);
        // Creation rules come first and set-next rules last. Digester runs begin methods in
        // registration order and end methods in reverse. The created object is therefore on the
        // stack while the setters run, and set-next fires before that object is popped.
        flushCreationRules(chandler);
        flushBeanSetterRules(chandler);
        flushDecodeNextRules(chandler);
        flushSetTopRules(chandler);
        flushSetNextRules(chandler);
        chandler.endElement("","pattern","pattern");
    }
    private void flushCreationRules(ContentHandler chandler) throws SAXException {
        Iterator it=rules.iterator();
        while(it.hasNext()){
            RuleWrapper wr=(RuleWrapper)it.next();
            // A wrapper that matches none of the five kinds is never written. A wrapper that
            // matches several kinds would be written once per matching group.
            if(wr instanceof CreationalRuleWrapper){
                wr.flushToContentHandler(chandler);
            }
        }
        
    }
    private void flushBeanSetterRules(ContentHandler chandler) throws SAXException {
        Iterator it=rules.iterator();
        while(it.hasNext()){
            RuleWrapper wr=(RuleWrapper)it.next();
            if(wr instanceof BeanPropertySetterRuleWrapper){
                wr.flushToContentHandler(chandler);
            }
        }
        
    }
    private void flushSetTopRules(ContentHandler chandler) throws SAXException {
        Iterator it=rules.iterator();
        while(it.hasNext()){
            RuleWrapper wr=(RuleWrapper)it.next();
            if(wr instanceof SetTopRuleWrapper){
                wr.flushToContentHandler(chandler);
            }
        }
    }
    private void flushSetNextRules(ContentHandler chandler) throws SAXException {
        Iterator it=rules.iterator();
        while(it.hasNext()){
            RuleWrapper wr=(RuleWrapper)it.next();
            if(wr instanceof SetNextRuleWrapper){
                wr.flushToContentHandler(chandler);
            }
        }
    }
    private void flushDecodeNextRules(ContentHandler chandler) throws SAXException {
        Iterator it=rules.iterator();
        while(it.hasNext()){
            RuleWrapper wr=(RuleWrapper)it.next();
            if(wr instanceof DecodeRuleWrapper){
                wr.flushToContentHandler(chandler);
            }
        }
    }
  
}
