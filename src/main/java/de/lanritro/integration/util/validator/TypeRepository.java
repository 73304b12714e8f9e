/*
 * Maps type names to Type objects. Five built-in types are registered first; then each
 * /config/type_def/type element of a document becomes a UserDefinedType stored under its name
 * attribute. User types are put after the built-ins, so a user type named "integer" replaces the
 * built-in one.
 */
package de.lanritro.integration.util.validator;

import de.lanritro.integration.util.validator.types.ClassType;
import de.lanritro.integration.util.validator.types.DataType;
import de.lanritro.integration.util.validator.types.FileType;
import de.lanritro.integration.util.validator.types.IntegerType;
import de.lanritro.integration.util.validator.types.URLType;
import de.lanritro.integration.util.validator.types.UserDefinedType;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class TypeRepository
{

  private Hashtable repository = new Hashtable();

  public TypeRepository()
  {
    repository.put("data", new DataType());
    repository.put("class", new ClassType());
    repository.put("url", new URLType());
    repository.put("file", new FileType());
    repository.put("integer", new IntegerType());
  }

  public TypeRepository(Document document)
  {
    this();
    setRepository(document);
  }

  public void setRepository(Document document)
  {
    // The path is absolute, so a document without matching elements adds nothing and leaves the
    // built-ins as they are.
    List types = document.selectNodes("/config/type_def/type");
    Iterator iterator = types.iterator();
    while (iterator.hasNext())
    {
      Element element = (Element)iterator.next();
      // A type element without a name attribute gives a null key, which Hashtable.put rejects with
      // a NullPointerException.
      String name = element.attributeValue("name");
      UserDefinedType type = new UserDefinedType(element);
      repository.put(name, type);
    }
  }

  public Type getType(String name)
  {
    // Returns null for a name that was never registered.
    return (Type)repository.get(name);
  }

}
