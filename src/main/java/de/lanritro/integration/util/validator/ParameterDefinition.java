/*
 * Holds one parameter definition read from a dom4j element: its code attribute, the text of its
 * xpath, key and value children, and whether the key and the value are flagged as elements. Only
 * the constructor reads XML; the setters overwrite fields afterwards, and toString prints the
 * fields on one tab-separated line.
 */
package de.lanritro.integration.util.validator;

import org.dom4j.Element;
import org.dom4j.Node;

public class ParameterDefinition
{
  private String code = "";
  private String xpath = "";
  // Key
  private String key = "";
  private boolean keyElement = true;
  // Value
  private String value = "";
  private boolean valueElement = true;

  public ParameterDefinition(Element elem)
  {
    // The code is kept as text and is null when the attribute is absent.
    code = elem.attributeValue("code");

    Node n = elem.selectSingleNode("xpath");
    // The xpath, key and value children are required. If one is missing, selectSingleNode returns
    // null and the constructor fails with a NullPointerException.
    xpath = n.getText();

    Element el = (Element) elem.selectSingleNode("key");
    key = el.getText();
    String pom = el.attributeValue("element");
    if (pom != null)
    {
      // Boolean.valueOf gives true only for "true" in any case, so text such as "yes" or "1" gives
      // false. When the attribute is absent, the flag defaults to true.
      keyElement = Boolean.valueOf(pom).booleanValue();
    }
    else
    {
      keyElement = true;
    }

    el = (Element) elem.selectSingleNode("value");
    value = el.getText();
    pom = el.attributeValue("element");
    if (pom != null)
    {
      valueElement = Boolean.valueOf(pom).booleanValue();
    }
    else
    {
      valueElement = true;
    }
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public boolean isKeyElement()
  {
    return keyElement;
  }

  public void setKeyElement(boolean keyElement)
  {
    this.keyElement = keyElement;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public boolean isValueElement()
  {
    return valueElement;
  }

  public void setValueElement(boolean valueElement)
  {
    this.valueElement = valueElement;
  }

  public String getXpath()
  {
    return xpath;
  }

  public void setXpath(String xpath)
  {
    this.xpath = xpath;
  }

  public String toString()
  {
    String s = "Parameter definition:\n";
    s += "\tcode: " + code;
    s += "\tkey: " + key;
    s += "\tis key element: " + keyElement;
    s += "\tvalue: " + value;
    s += "\tis value element: " + valueElement;
    return s;
  }

}
