package de.lanritro.integration.util.validator;

import java.util.regex.Pattern;

import org.dom4j.Element;

/**
 * Diese Klasse prüft einen String anhand eines Ausdrucks. 
 */
public class Constraint {
    private String expression = "";
    private boolean isRegexp = false;
    private boolean negate = false;
    
    public Constraint() {
        
    }
    /**
     * Übernimmt Werte aus einem dom4j-Element in die Werte der Klasse.
     * Als Werte werden erkannt:
     *  negate: Erwartet ein boolsches Attribut aus der Wertemenge [true; false]
     *  regexp: Erwartet ein boolsches Attribut aus der Wertemenge [true; false]
     * 
     * Bei Defaultwerten, bzw. bei ungültigen oder Fehlenden Werten wird nichts getan.
     * 
     */
    public Constraint(Element elem) {
        String atr = elem.attributeValue("negate");
        if (atr != null) {
            // Any value other than "true" (case-insensitive) sets false; only a missing attribute
            // keeps the default.
            negate = Boolean.valueOf(atr).booleanValue();
        }
        atr = elem.attributeValue("regexp");
        if (atr != null) {
            isRegexp = Boolean.valueOf(atr).booleanValue();
        }
        // The element text is used verbatim, surrounding whitespace included.
        expression = elem.getText();
    }
    

    /**
     * Evaluiert den übergebenen Wert.
     * 
     * @param value String dessen Wert getestet wird.
     * @return Testergebnis.
     */
    public boolean evaluate(String value) {
        boolean ret;
        if (this.isRegexp) {
            // Pattern.matches requires the whole value to match, not a substring, and throws
            // NullPointerException for a null value.
            ret = Pattern.matches(this.expression,value); 
        } else {
            // Exact, case-sensitive comparison; a null value gives false, so a negated plain
            // constraint accepts a missing value.
            ret = this.expression.equals(value);
        }
        if (negate) {
            return !ret;
        }    
        return ret;
    }
    
    /**
     * @return expression expression
     */
    public String getExpression() {
        return expression;
    }
    /**
     * @param expression Setzt expression auf expression.
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }
    /**
     * @return isRegexp isRegexp
     */
    public boolean isRegexp() {
        return isRegexp;
    }
    /**
     * @param isRegexp Setzt isRegexp auf isRegexp.
     */
    public void setRegexp(boolean isRegexp) {
        this.isRegexp = isRegexp;
    }
    /**
     * @return negate negate
     */
    public boolean isNegate() {
        return negate;
    }
    /**
     * @param negate Setzt negate auf negate.
     */
    public void setNegate(boolean negate) {
        this.negate = negate;
    }
    
    public String toString() {
        return "Constraint expression: " + expression + " regexp: " + isRegexp + " negate: " + negate;
    }
}
