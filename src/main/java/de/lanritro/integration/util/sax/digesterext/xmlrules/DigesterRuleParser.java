package de.lanritro.integration.util.sax.digesterext.xmlrules;

import de.lanritro.integration.util.sax.digesterext.AddElementToArrayRule;
import de.lanritro.integration.util.sax.digesterext.ArrayBuilderRule;
import de.lanritro.integration.util.sax.digesterext.DecodeToByteArrayRule;
import de.lanritro.integration.util.sax.digesterext.FetchFromParentRule;
import de.lanritro.integration.util.sax.digesterext.JavaSQLDateInitializerRule;
import de.lanritro.integration.util.sax.digesterext.SetNextRule2;
import de.lanritro.integration.util.sax.digesterext.SetTopRule2;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Contains Digester extension functionality for
 * the {@link Digester} XML Rules Syntax.
 */
public class DigesterRuleParser extends org.apache.commons.digester.xmlrules.DigesterRuleParser {

   /** Add rule type parsing for the extension rules. */
   public void addRuleInstances(Digester digester) {
      // Parameter type for every set-next registration below, so add is looked up with a Rule
      // argument.
      String ruleClassName = Rule.class.getName();
      // The base element rules are registered first, so the standard rule elements stay available
      // and the extension elements are added on top of them.
      super.addRuleInstances(digester);
      digester.addFactoryCreate("*/array-create-rule", new ArrayBuilderRuleFactory());
      // Registration order matters here. Digester runs end methods in reverse order, so the
      // set-next rule adds the built Rule while this element's pattern is still on patternStack
      // and the Rule is still on the stack. Only then does PatternRule pop the pattern and the
      // factory rule pop the Rule.
      digester.addRule("*/array-create-rule", new PatternRule("pattern"));
      digester.addSetNext("*/array-create-rule", "add", ruleClassName);

      digester.addFactoryCreate("*/add-array-rule", new AddElementToArrayRuleFactory());
      digester.addRule("*/add-array-rule", new PatternRule("pattern"));
      digester.addSetNext("*/add-array-rule", "add", ruleClassName);
      digester.addFactoryCreate("*/decode-rule", new DecodeToByteArrayRuleFactory());
      digester.addRule("*/decode-rule", new PatternRule("pattern"));
      digester.addSetNext("*/decode-rule", "add", ruleClassName);
      digester.addFactoryCreate("*/date-create-rule", new JavaSQLDateInitializerRuleFactory());
      digester.addRule("*/date-create-rule", new PatternRule("pattern"));
      digester.addSetNext("*/date-create-rule", "add", ruleClassName);

      digester.addFactoryCreate("*/set-next2-rule", new SetNextRule2Factory());
      digester.addRule("*/set-next2-rule", new PatternRule("pattern"));
      digester.addSetNext("*/set-next2-rule", "add", ruleClassName);
      
      digester.addFactoryCreate("*/set-top2-rule", new SetTopRule2Factory());
      digester.addRule("*/set-top2-rule", new PatternRule("pattern"));
      digester.addSetNext("*/set-top2-rule", "add", ruleClassName);

      digester.addFactoryCreate("*/fetch-from-parent", new FetchFromParentRuleFactory());
      digester.addRule("*/fetch-from-parent", new PatternRule("pattern"));
      digester.addSetNext("*/fetch-from-parent", "add", ruleClassName);
   }

   /**
    * Factory for creating a new {@link ArrayBuilderRule}.
    */
   protected class ArrayBuilderRuleFactory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
          try{
          // Any constructor failure is printed, then rethrown unchecked. The message carries only
          // the exception class and message text.
          return new ArrayBuilderRule(atts);
          }catch(Exception ex){
              ex.printStackTrace();
              throw new RuntimeException(ex.getClass()+" : "+ex.getMessage());
          }
      }
  }
  
  protected class AddElementToArrayRuleFactory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
      return new AddElementToArrayRule(atts);
      }
  }
  
  protected class DecodeToByteArrayRuleFactory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
      return new DecodeToByteArrayRule(atts);
      }
  }

  protected class JavaSQLDateInitializerRuleFactory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
          return new JavaSQLDateInitializerRule(atts);
      }
  }
  
  protected class SetNextRule2Factory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
          // Only the methodname attribute is read. The other attributes of a set-next2-rule
          // element play no part in the built rule.
          return new SetNextRule2(atts.getValue("methodname"));
      }
  }
 
  protected class SetTopRule2Factory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
          // Same as the set-next2 factory: only methodname reaches the SetTopRule2 constructor.
          return new SetTopRule2(atts.getValue("methodname"));
      }
  }
  
  protected class FetchFromParentRuleFactory extends AbstractObjectCreationFactory {
      public Object createObject(Attributes atts) {
          return new FetchFromParentRule(atts);
      }
  }
  /** Private class to handle parsing of the "pattern" attribute. */
   private class PatternRule extends Rule {

      private String attrName;
      private String pattern = null;

      /**
       * Creates a new Rule which reads the attribute <i>attrName</i>
       * into the <code>pattern</code> var.
       */
      public PatternRule(String attrName) {
         this.attrName = attrName;
      }

      /** Examine the attribute for a pattern and store its value. */
      public void begin(String namespace, String name, Attributes attributes) {
         // A missing attribute gives null and nothing is pushed, so an element without a pattern
         // attribute leaves patternStack as it was.
         pattern = attributes.getValue(attrName);

         if (pattern != null) {
            patternStack.push(pattern);
         }
      }

      /** Remove the pattern from the pattern stack. */
      public void end(String namespace, String name) {
         // Pops only when begin pushed, which keeps pushes and pops paired for elements without
         // the attribute.
         if (pattern != null) {
            patternStack.pop();
         }
      }

   }

}
