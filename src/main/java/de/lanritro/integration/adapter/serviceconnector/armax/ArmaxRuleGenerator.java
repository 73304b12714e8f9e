/*
 * Picks the creation rule for a path: classes whose fully qualified name starts with "de.armax"
 * get the entity factory rule, and every other class gets a plain object-creation rule, both keyed
 * by the path stack's string form.
 */
package de.lanritro.integration.adapter.serviceconnector.armax;

import de.lanritro.integration.util.sax.rulegenerator.CreateObjectRuleWrapper;
import de.lanritro.integration.util.sax.rulegenerator.PathStack;
import de.lanritro.integration.util.sax.rulegenerator.RuleGenerator;
import de.lanritro.integration.util.sax.rulegenerator.RuleWrapper;

public class ArmaxRuleGenerator extends RuleGenerator {

  protected RuleWrapper getCreationRule(PathStack pstack, Class cl) {
    if(cl.getName().startsWith("de.armax")) {
      return new ArmaxEntityCreationRuleWrapper(pstack.toString());
    }
    return new CreateObjectRuleWrapper(pstack.toString(), cl);
  }

}
