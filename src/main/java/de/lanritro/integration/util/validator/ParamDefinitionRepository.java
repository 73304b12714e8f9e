/*
 * Builds a tree of parameter definitions from the "definitions" part of a dom4j config document.
 * Each "parameter" child becomes a ParamDefinition keyed by its integer code, and each "group"
 * child becomes a child repository, filled recursively, that holds its base_xpath and a link back
 * to this repository. Lookups either stay in one node or walk up the parent chain, and base xpaths
 * are joined along the same chain. Problems are reported as text appended to the caller's
 * StringBuffer instead of being thrown.
 */
package de.lanritro.integration.util.validator;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

public class ParamDefinitionRepository
{

  private Hashtable repository = new Hashtable();
  private String    group_base_xpath = "";
  private ParamDefinitionRepository parent = null;
  private Vector    childs = new Vector();

  public ParamDefinitionRepository()
  {
  }

  /**
   * The XPath is absolute, so the root element must be "config". When the element is missing, the
   * repository stays empty and only the error text is appended.
   */
  public ParamDefinitionRepository(Document document, StringBuffer out)
  {
    Element el =
      (Element)document.getRootElement().selectSingleNode("/config/definitions");
    if (el == null)
    {
      try
      {
        out.append("Error: Definition element not found.");
      }
      catch (Exception e)
      {
      }
      ;
    }
    else
    {
      this.setRepository(el, out);
    }
  }

  /**
   * Only the definitions map is replaced here; the childs vector is appended to, so groups added
   * by an earlier call on the same instance remain.
   */
  public void setRepository(Element definitions, StringBuffer out)
  {
    repository = new Hashtable();
    try
    {
      // add parameter elements
      Iterator iter = definitions.selectNodes("parameter").iterator();
      while (iter.hasNext())
      {
        Element element = (Element)iter.next();
        ParamDefinition def = new ParamDefinition(element, out);
        // Definitions with a negative code are skipped. When two definitions share a code, the
        // later one replaces the earlier one in the map.
        if (def.getCode() >= 0)
        {
          repository.put(new Integer(def.getCode()), def);
        }
      }
      // add group elements
      iter = definitions.selectNodes("group").iterator();
      while (iter.hasNext())
      {
        Element element = (Element)iter.next();
        // A missing base_xpath becomes "", so the join in getAbsoluteGroupBaseXpath still works: a
        // parent "a" with such a child gives "a/".
        String newBase = element.attributeValue("base_xpath");
        if (newBase == null)
        {
          newBase = "";
        }
        // The recursive setRepository call handles groups nested inside this group, so they become
        // grandchildren of the current repository.
        ParamDefinitionRepository rep = new ParamDefinitionRepository();
        rep.setRepository(element, out);
        rep.setGroup_base_xpath(newBase);
        rep.setParent(this);
        childs.add(rep);
      }
    }
    catch (Exception e)
    {
      try
      {
        out.append("Wrong \'definitions\' part.");
      }
      catch (Exception e1)
      {
      }
      ;
    }
  }

  public String getGroup_base_xpath()
  {
    return group_base_xpath;
  }

  public void setGroup_base_xpath(String group_base_xpath)
  {
    this.group_base_xpath = group_base_xpath;
  }

  /**
   * This prefixes the parent's absolute base. Parent "a" with child "b"
   * gives "a/b", and a grandchild "c" under "b" gives "a/b/c".
   */
  public String getAbsoluteGroupBaseXpath()
  {
    // The root returns its own base with no leading "/", so only joins between levels add a
    // separator.
    if (parent == null)
    {
      return group_base_xpath;
    }
    return parent.getAbsoluteGroupBaseXpath() + "/" + group_base_xpath;
  }

  public Vector getChilds()
  {
    return childs;
  }

  public void setChilds(Vector childs)
  {
    this.childs = childs;
  }

  public ParamDefinitionRepository getParent()
  {
    return parent;
  }

  public void setParent(ParamDefinitionRepository parent)
  {
    this.parent = parent;
  }

  public void setParentParamDefinitionRepository(ParamDefinitionRepository parent)
  {
    this.parent = parent;
  }

  public void setParentGroup(ParamDefinitionRepository parent)
  {
    setParentParamDefinitionRepository(parent);
  }
  
  public ParamDefinitionRepository getParentParamDefinitionRepository()
  {
    return parent;
  }

  public ParamDefinitionRepository getParentGroup()
  {
    return getParentParamDefinitionRepository();
  }
  
  /**
   * Follows parent links up to the repository that has no parent, which is the one built from the
   * top "definitions" element.
   */
  public ParamDefinitionRepository getBaseParamDefinitionRepository()
  {
    if (parent != null)
    {
      return (parent.getBaseParamDefinitionRepository());
    }
    else
    {
      return (this);
    }
  }

  public ParamDefinitionRepository getBaseGroup()
  {
    return getBaseParamDefinitionRepository();
  }
  
  /**
   * Finds ParamDefinition element with specified code in this repository.
   *
   * @param code int
   *
   * @return ParamDefinition
   */
  public ParamDefinition getParamDefinition(int code)
  {
    ParamDefinition def = (ParamDefinition)repository.get(new Integer(code));
    return def;
  }

  /**
   * Finds ParamDefinition element with specified code in this repository and all
   * of its parents.
   *
   * @param code int
   *
   * @return ParamDefinition
   */
  public ParamDefinition getParamDefinitionInTree(int code)
  {
    // This node is checked first, so a group's definition hides a parent definition with the same
    // code. The result is null when no node up the chain has the code.
    ParamDefinition def = (ParamDefinition)repository.get(new Integer(code));
    if (def == null && parent != null)
    {
      return (parent.getParamDefinitionInTree(code));
    }
    return def;
  }

  public Collection getAllDefinitions()
  {
    return this.repository.values();
  }
}
