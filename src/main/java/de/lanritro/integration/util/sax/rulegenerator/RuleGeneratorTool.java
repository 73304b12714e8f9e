package de.lanritro.integration.util.sax.rulegenerator;

import de.lanritro.integration.adapter.serviceconnector.armax.ArmaxRuleGenerator;
import de.lanritro.integration.adapter.serviceconnector.armax.EntityObjectFactory;
import de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommand;
import de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommandParameter;

import gnu.xml.pipeline.TextConsumer;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Command-line entry that generates a Digester XML rules file for one root element and class. main
 * runs an ArmaxRuleGenerator over the class, opens the output file and writes a digester-rules
 * document through a TextConsumer. It first writes a fixed block of patterns for an EJB request
 * envelope, then one pattern element per generated RuleContainer. flushEJBServiceRules writes the
 * fixed block, nesting pattern elements so inner values extend outer ones. initAttr and
 * flushSetPropAlias build the repeated attribute sets and alias elements.
 */
public class RuleGeneratorTool {

    public static void main(String[] args) {
       
        try{
            // Expects three arguments in order: the root element name, the fully qualified root
            // class and the output file path. Any other count aborts through the catch below.
            if(args.length!=3) throw new IllegalStateException("tool expect 3 parameters: rootname rootclass outputfile");
            String rootName=args[0];
            // An unknown class name throws ClassNotFoundException, which is handled like every
            // other failure here.
            Class rootClass=Class.forName(args[1]);
            String file=args[2];
            RuleGenerator gen=new ArmaxRuleGenerator();
            
            Map m=gen.genRule(rootName,rootClass,new PathStack(),new Stack(),null);
            java.io.FileWriter fw=new FileWriter(file);
            TextConsumer txtConsumer=new TextConsumer(fw);
            // The envelope rules are written before the generated ones, inside the single
            // digester-rules root element.
            txtConsumer.startDocument();
            txtConsumer.startElement("","digester-rules","digester-rules",new AttributesImpl());
            flushEJBServiceRules(txtConsumer,rootName);
            // The map is a Hashtable, so the generated pattern elements come out in no particular
            // order.
            Iterator it=m.keySet().iterator();
            while(it.hasNext()){
                ((RuleContainer)m.get((String)it.next())).flushToContentHandler(txtConsumer);
            }
            txtConsumer.endElement("","digester-rules","digester-rules");
            txtConsumer.endDocument();
            fw.close();
        }catch(Exception ex){
            // Failures are only printed, so main returns normally on error.
            ex.printStackTrace();
        }

    }
    /**
     * Writes a requests pattern with property aliases. Nested inside it, EJB creates an EJBCommand
     * with its own aliases. Nested inside that, parameter creates an EJBCommandParameter and
     * passes it to addParameter; then setEjbCommand is written with an explicit EJBCommand
     * parameter type. After both of these close, a separate pattern for the root element under any
     * parameter element creates the root through EntityObjectFactory.getNextObject and hands it to
     * setObjValue.
     */
    private static void flushEJBServiceRules(ContentHandler chandler, String rootName) throws SAXException {
        //<pattern value="requests">
        AttributesImpl atts=initAttr("value","requests");
        // This element stays open until the end of the envelope, so "EJB" and "parameter" nested
        // inside it extend it to "requests/EJB" and "requests/EJB/parameter".
        chandler.startElement("","pattern","pattern",atts);
        
        //<set-properties-rule>
        chandler.startElement("","set-properties-rule","set-properties-rule",new AttributesImpl());
        //<alias attr-name="jndiName" prop-name="homeName"/>
        flushSetPropAlias(chandler, "jndiName", "homeName");
        //<alias attr-name="jndiProperties" prop-name="jndiProperties"/>
        flushSetPropAlias(chandler, "jndiProperties", "jndiProperties");
        //<alias attr-name="homeClass" prop-name="homeClassName"/>
        flushSetPropAlias(chandler, "homeClass", "homeClassName");
        //</set-properties-rule>
        chandler.endElement("","set-properties-rule","set-properties-rule");
        
        //<pattern value="EJB">
        atts=initAttr("value","EJB");
        chandler.startElement("","pattern","pattern",atts);
        
        //<object-create-rule classname="de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommand"/>
        atts=initAttr("classname",EJBCommand.class.getName());
        chandler.startElement("","object-create-rule","object-create-rule",atts);
        chandler.endElement("","object-create-rule","object-create-rule");
        
        //<set-properties-rule>
        chandler.startElement("","set-properties-rule","set-properties-rule",new AttributesImpl());
        //<alias attr-name="methodName" prop-name="methodName"/>
        flushSetPropAlias(chandler, "methodName", "methodName");
        //<alias attr-name="id" prop-name="id"/>
        flushSetPropAlias(chandler, "id", "id");
        //</set-properties-rule>
        chandler.endElement("","set-properties-rule","set-properties-rule");

        //<pattern value="parameter">
        atts=initAttr("value","parameter");
        chandler.startElement("","pattern","pattern",atts);
        
        //<object-create-rule classname="de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommandParameter"/>
        atts=initAttr("classname",EJBCommandParameter.class.getName());
        chandler.startElement("","object-create-rule","object-create-rule",atts);
        chandler.endElement("","object-create-rule","object-create-rule");
        
        //<set-next-rule methodname="addParameter"/>
        atts=initAttr("methodname","addParameter");
        // Runs when a parameter element ends, passing the EJBCommandParameter to addParameter on
        // the EJBCommand beneath it.
        chandler.startElement("","set-next-rule","set-next-rule",atts);
        chandler.endElement("","set-next-rule","set-next-rule");
        
        //</pattern>
        chandler.endElement("","pattern","pattern");
        
        //<set-next-rule methodname="setEjbCommand" paramcount="1" paramtypes="de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommand"/>
        atts=new AttributesImpl();
        atts.addAttribute("","methodname","methodname","","setEjbCommand");
        atts.addAttribute("","paramcount","paramcount","","1");
        atts.addAttribute("","paramtypes","paramtypes","",EJBCommand.class.getName());
        // This set-next sits in the EJB pattern after the parameter pattern closes, so it links
        // the EJBCommand to the object created for requests.
        chandler.startElement("","set-next-rule","set-next-rule",atts);
        chandler.endElement("","set-next-rule","set-next-rule");
      
        //</pattern>
        chandler.endElement("","pattern","pattern");
        
        //</pattern>
        chandler.endElement("","pattern","pattern");

        // <pattern value="*/parameter/rootName">
        atts=initAttr("value","*/parameter/"+rootName);
        chandler.startElement("","pattern","pattern",atts);
        //<factory-create-rule classname="de.lanritro.integration.adapter.serviceconnector.armax.EntityObjectFactory" methodname="getNextObject"/>
        atts=new AttributesImpl();
        atts.addAttribute("","classname","classname","",EntityObjectFactory.class.getName());
        atts.addAttribute("","methodname","methodname","","getNextObject");
        chandler.startElement("","factory-create-rule","factory-create-rule",atts);
        chandler.endElement("","factory-create-rule","factory-create-rule");
        
        // <set-next-rule methodname="setObjValue"/>
        atts=initAttr("methodname","setObjValue");
        chandler.startElement("","set-next-rule","set-next-rule",atts);
        chandler.endElement("","set-next-rule","set-next-rule");
        
        // </pattern>
        chandler.endElement("","pattern","pattern");
    }
    
    /**
     * Builds a one-attribute set with an empty namespace and an empty type; for example,
     * initAttr("value","EJB") gives the attributes of a pattern element with value EJB.
     */
    private static AttributesImpl initAttr(String id, String value) {
        AttributesImpl atts=new AttributesImpl();
        atts.addAttribute("",id,id,"",value);
        return atts;
    }
    /**
     * Writes one empty alias element inside the open set-properties-rule, mapping an XML attribute
     * name to a bean property name.
     */
    private static void flushSetPropAlias(ContentHandler chandler, String attrName, String propName) throws SAXException {
       AttributesImpl atts=new AttributesImpl();
       atts.addAttribute("","attr-name","attr-name","",attrName);
       atts.addAttribute("","prop-name","prop-name","",propName);
       chandler.startElement("","alias","alias",atts);
       chandler.endElement("","alias","alias");
        
    }
}
