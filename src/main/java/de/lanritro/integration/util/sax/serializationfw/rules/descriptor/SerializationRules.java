package de.lanritro.integration.util.sax.serializationfw.rules.descriptor;

import de.lanritro.integration.util.sax.serializationfw.rules.util.ClassUtilities;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Lookup table from class to rule. The list keeps registration order for the supertype search.
 */
public class SerializationRules {

    private Map rules = new Hashtable();

    private List classes = new Vector();

    /**
     * A second rule for the same class replaces the first in the map, but the class is then listed
     * twice. Both lookups reach the later rule.
     */
    public void addRule(Rule rule) {
        rules.put(rule.getRuleClass(), rule
                  );
        classes.add(rule.getRuleClass());
    }

    public String toString() {
        return new StringBuilder().append("SerializationRules:").append(
                this.rules).toString();
    }

    /**
     * An exact match wins even when forExtended is false. Otherwise the first listed class for
     * which isSubClass holds and whose rule has forExtended set is used. Returns null when none
     * qualifies.
     */
    public Rule getRule(Class methodClass) {
        // rule for Class
        Rule rule = (Rule) rules.get(methodClass);
        if (rule != null) {
            return rule;
        } else {
            // Eine Oberklasse oder Interface muss hier existieren
            Iterator it = classes.iterator();
            while (it.hasNext()) {
                Class ruleClass = (Class) it.next();

                // Klasse aus Rules holen =>
                // interfaceClass
                Rule extends_or_implemented_rule = (Rule) rules.get(ruleClass);

                // Prüfen ob die konfigurierte Klasse im Regelwerk
                // eine Oberklasse bzw. ein Interface der Klasse des Elements ist
                if (ClassUtilities.isSubClass(methodClass, ruleClass)) {
                    // Die Regel auch für abgeleitete Klassen auswerten ?
                    if (extends_or_implemented_rule.isForExtended()) {
                        return extends_or_implemented_rule;
                    }
                }

            }
        }
        return null;
    }

}
