/*
 * Describes where one kind of parameter lives in a configuration element, and reads its keys and
 * values from there. base_xpath selects candidate elements. key names either a child element
 * (key_element true) or an attribute that holds the parameter's name, and value names the child
 * element or attribute that holds its value. The definition is read from a rule element with a
 * code attribute and base_xpath, key and value children. ConfigChecker then calls
 * getAllParametersKeys to find keys and getAllParameters or getParameter to fetch the values for
 * each key.
 */
package de.lanritro.integration.util.validator;

import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Kapselt die Definition eines Parameters.
 */
public class ParamDefinition {

    /**  Xpath im Dokument zu dem Pfad in dem Parameter liegen.*/
    private String base_xpath = "";
    
    /**  Schlüsselname. */
    private String key = "";
    
    /**  Wert des Parameters. 
     * Wenn value_element == true, dann sind das die Kindelemente des key-Attributes.
     * Wenn value_element == false, dann enthält value den Namen des Attributes
     */
    private String value = "";
    
    /**  Gibt an ob das Kind des key-Attributes den Parameternamen beinhaltet
     *   oder der Name ein Attribut ist. */
    private boolean key_element = true;
    
    /**  Gibt an ob das Kind des value-Attributes den Parameternamen beinhaltet
     *   oder der Name ein Attribut ist. */
    private boolean value_element = true;
    
    /** Kennung dieser Parameterbeschreibung für andere Subkonfigurationen. */
    private int code = -1;
    

    /**
     * Leaves all fields at their defaults, to be filled through the setters.
     */
    public ParamDefinition(){
        
    }
    
     /**
      * Each part is read independently: a failure keeps that field's default and appends one
      * message to out, so one missing part does not stop the others. For example, code="abc"
      * leaves code at -1, and a key element without an element attribute gives key_element false,
      * because Boolean.valueOf of a missing value is false.
      */
     public ParamDefinition(Element el, StringBuffer out) {
        
        try {
             code = Integer.parseInt(el.attributeValue("code"));
         } catch (Exception e) {
             try {
                 out.append("Parameter definition error: attribute 'code' not set or not integer value.");
             } catch (Exception e1) {}
         }
         try {
             base_xpath = el.selectSingleNode("base_xpath").getText();
         } catch (Exception e) {
             try {
                 out.append("Parameter definition error: 'base_xpath' element not set.");
             } catch (Exception e1) {}
         }
         try {
             Element pom = (Element)el.selectSingleNode("key");
             key = pom.getText();
             key_element = Boolean.valueOf(pom.attributeValue("element")).booleanValue();
         } catch (Exception e) {
             try {
                 out.append("Parameter definition error: 'key' element not set or wrong 'element' attribute.");
             } catch (Exception e1) {}
         }
         try {
             Element pom = (Element)el.selectSingleNode("value");
             value = pom.getText();
             value_element = Boolean.valueOf(pom.attributeValue("element")).booleanValue();   
         } catch (Exception e) {
             try {
             out.append("Parameter definition error: 'value' element not set or wrong 'element' attribute.");
             } catch (Exception e1) {}
         }
     } 
    
    /**
     * Returns the first matching parameter, null when no element carries the key, and a Parameter
     * with a null value when the element exists but has no value node.
     */
    public Parameter getParameter(Element config, String key) {
        
        if (key_element) {          
            // Element-key mode: with base_xpath "param", key "name" and lookup "timeout", this
            // builds param[name='timeout'], which matches a param whose name child has that text.
            String xpath = base_xpath + "[" + this.key + "='" + key + "']";
            Element el = (Element)config.selectSingleNode(xpath);
            if (el == null) {
                return null;
            }
            if (value_element) {
                Node n = el.selectSingleNode(value);
                if (n != null) {
                    return new Parameter(key, n.getText());
                } else {
                    return new Parameter(key, null);
                }    
            } else {
                return new Parameter(key, el.attributeValue(value));
            }
        } else {
            // Attribute-key mode builds param[@name='timeout'] for the same example instead.
            String xpath = base_xpath + "[@" + this.key + "='" + key + "']";
            Element el = (Element)config.selectSingleNode(xpath);
            if (el == null) {
                return null;
            }
            if (value_element) {
                // An empty value name means the matched element's own text is the value.
                if ("".equals(value)) {
                    return new Parameter(key, el.getText());
                } else {
                    Node n = el.selectSingleNode(value);
                    if (n != null) {
                        return new Parameter(key, n.getText());
                    } else {
                        return new Parameter(key, null);
                    }
                }    
            } else {
                // Attribute keys combined with an attribute value have no lookup here, so null is
                // returned as if the parameter were absent.
                return null;
            }
        }
    }
     
     /**
      * Stellt alle Werte dieser ParameterDefinition in ein Vektor dar.
      * Parameter mit gleichem Schlüssel werden nacheinander angereiht.
      */
    public Vector getAllParameters(Element config, String key){
        // Uses the same XPath forms as getParameter but collects every match, so a key that occurs
        // several times yields several Parameters.
        Vector vector = new Vector();
        
        if (key_element) {          
            String xpath = base_xpath + "[" + this.key + "='" + key + "']";
            Iterator iter = config.selectNodes(xpath).iterator();
            if (iter == null) {
                return vector;
            }
            while (iter.hasNext()) {
                Element el = (Element)iter.next();
                if (value_element) {
                    Node n = el.selectSingleNode(value);
                    if (n != null) {
                        vector.add(new Parameter(key, n.getText()));
                    } else {
                         vector.add(new Parameter(key, null));
                    }    
                } else {
                    vector.add(new Parameter(key, el.attributeValue(value)));
                }
            }
        } else {
            // In attribute-key mode only value_element true adds entries; otherwise the returned
            // vector stays empty.
            String xpath = base_xpath + "[@" + this.key + "='" + key + "']";
            Iterator iter = config.selectNodes(xpath).iterator();
            if (iter == null) {
                return null;
            }
            while (iter.hasNext()) {
                Element el = (Element)iter.next();
                if (value_element) {
                    if ("".equals(value)) {
                        vector.add(new Parameter(key, el.getText()));
                    } else {
                        Node n = el.selectSingleNode(value);
                        if (n != null) {
                            vector.add(new Parameter(key, n.getText()));
                        } else {
                            vector.add(new Parameter(key, null));
                        }
                    }    
                }
            }
        }
        return vector;
    }
    
    /**
     * Ermittelt alle Schlüssel die mit dieser Definition gefunden werden können.
     */
    public Vector getAllParametersKeys(Element config) {
         
        // Element-key mode returns the text of every key child under the base elements;
        // attribute-key mode returns the key attribute of every base element. Duplicates are kept,
        // one entry per occurrence.
        Vector v = new Vector();
        Iterator iter;
        if (key_element) {
            // An empty base_xpath makes key relative to config itself, instead of producing a
            // leading "/" that would turn the expression into an absolute path.
            if ("".equals(base_xpath)) {
                iter = config.selectNodes(key).iterator();
            } else {
                iter = config.selectNodes(base_xpath + "/" + key).iterator();
            }
            while (iter.hasNext()){
                Element el = (Element)iter.next();
                v.add(new String(el.getText()));
            }
        } else {
            iter = config.selectNodes(base_xpath).iterator();
            while (iter.hasNext()){
                Element el = (Element)iter.next();
                v.add(new String(el.attributeValue(key)));
            }
        }
        return v;
    } 
    
    /**
     * @return base_xpath base_xpath
     */
    public String getBase_xpath() {
        return base_xpath;
    }

    /**
     * @param base_xpath Setzt base_xpath auf base_xpath.
     */
    public void setBase_xpath(String base_xpath) {
        this.base_xpath = base_xpath;
    }

    /**
     * @return key key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key Setzt key auf key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return key_element key_element
     */
    public boolean isKey_element() {
        return key_element;
    }

    /**
     * @param key_element Setzt key_element auf key_element.
     */
    public void setKey_element(boolean key_element) {
        this.key_element = key_element;
    }

    /**
     * @return value value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value Setzt value auf value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return value_element value_element
     */
    public boolean isValue_element() {
        return value_element;
    }

    /**
     * @param value_element Setzt value_element auf value_element.
     */
    public void setValue_element(boolean value_element) {
        this.value_element = value_element;
    }
    /**
     * @return code code
     */
    public int getCode() {
        return code;
    }
    /**
     * @param code Setzt code auf code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    
    /**
     * Multi-line summary of all definition fields, used for logging and debugging.
     */
    public String toString() {
        String s = "Parameter definition: " + code;
        s += "\n\tbase_xpath: " + base_xpath;
        s += "\n\tkey: " + key + " is element: " + key_element;
        s += "\n\tvalue: " + value + " is element: " + value_element;
        return s;
    }
    
}
