/*
 * Builds a Digester of the MyDigester type whose rules are read from an XML rules file by the
 * extended DigesterRuleParser, so the extension rule elements are understood there too, and logs
 * the loaded rule list at debug level.
 */
package de.lanritro.integration.util.sax.digesterext.xmlrules;

import de.lanritro.integration.util.sax.digesterext.MyDigester;

import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;
import org.apache.commons.digester.xmlrules.FromXmlRuleSet;
import org.apache.log4j.Logger;

public class DigesterLoader extends org.apache.commons.digester.xmlrules.DigesterLoader {
  private static Logger logger = Logger.getLogger(DigesterLoader.class);

  public static Digester createDigester(URL rulesXml) {
    RuleSet ruleSet =  new FromXmlRuleSet(rulesXml, new DigesterRuleParser());

    // Create and return the configured Digester
    Digester digester = new MyDigester();
    digester.addRuleSet(ruleSet);
    logger.debug("ruleset:"+digester.getRules().rules());
    return digester;
  }
}
