/*
 * Runs EJBCommands against one remote bean: it looks up the home by JNDI name, narrows it to the
 * configured home class, calls create() once and caches the EJBObject for all later commands.
 * setEjbCommand executes a command and serializes a non-null result as SAX events into the handler
 * given by setContentHandler, using the rules from setSerializationRule. executeCommand returns
 * the raw result instead, which is how EntityObjectFactory uses it. homeName and homeClassName
 * must be set before the first command.
 */
package de.lanritro.integration.adapter.serviceconnector.ejbmethod;

import de.lanritro.integration.adapter.serviceconnector.processor.Processor;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.sax.serializationfw.Serializator;
import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EJBCommandExecutor implements Processor {
  private String homeName = null;
  private String homeClassName = null;
  /**
   * Starts as an empty table; the setter replaces it only for non-blank text, so blank input keeps
   * the previous properties.
   */
  private Hashtable jndiProperties = new Hashtable();
  /**
   * Created lazily on the first command and reused for every later one; nothing here resets it.
   */
  private EJBObject ejbObject = null;
  private SerializationRules rules;

  private ContentHandler chandler;

  public EJBCommandExecutor() {}

  public void setHomeClassName(String homeClassName) {
    this.homeClassName = homeClassName;
  }
  public void setHomeName(String homeName) {
    this.homeName = homeName;
  }
  public void setJndiProperties(String jndiProperties) {
    if(jndiProperties!=null&&jndiProperties.trim().length()>0) {
      this.jndiProperties = PropertyParser.parse(jndiProperties);
    }
  }

  /**
   * The command runs as soon as it is set, so the content handler and rules must already be in
   * place. A null result writes nothing, and the element name is the command id unless that is
   * null or blank, in which case it is "result".
   */
  public void setEjbCommand(EJBCommand ejbCommand) throws NamingException, ClassNotFoundException,
  NoSuchMethodException, IllegalAccessException, InvocationTargetException, SAXException {
    Object obj = executeCommand(ejbCommand);

    if(obj != null) {
      SerializatorBuilder serBuilder = new SerializatorBuilder();
      serBuilder.setCheckForAlreadySerializedObjects(true);

      Serializator serializator = serBuilder.buildSerializator(obj,rules);
      serializator.serialize(obj,ejbCommand.getId()!=null&&ejbCommand.getId().trim().length()>0?ejbCommand.getId():"result",chandler,serBuilder);
      serBuilder.closeSerializationBranch();
    }
  }

  public Object executeCommand(EJBCommand ejbCommand) throws NamingException, ClassNotFoundException,
  NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // These checks run before the lazy creation, so missing settings fail before any JNDI lookup.
    if(homeName==null) {
      throw new NullPointerException("homeName is null");
    }

    if(homeClassName==null) {
      throw new NullPointerException("homeClassName is null");
    }

    if(ejbCommand==null) {
      throw new NullPointerException("contains no ejbcommand");
    }

    if(ejbObject==null) {
      ejbObject = createEJBObject();
    }

    try{
      return ejbCommand.execute(ejbObject);
    }catch(InvocationTargetException e){
      LogHelper.generalError(e);
      throw e;
    }
  }

  private EJBObject createEJBObject() throws NamingException, ClassNotFoundException,
  NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    EJBHome home = getRemoteHome();

    // The home's public no-argument create method is found by reflection, so any home interface
    // with such a method works without a compile-time type.
    Method createMethod = home.getClass().getMethod("create");
    return (EJBObject) createMethod.invoke(home,new Object[]{});
  }

  private EJBHome getRemoteHome() throws NamingException, ClassNotFoundException {
    Context ctx = null;
    if (jndiProperties==null) {
      ctx = new InitialContext();
    }
    else {
      ctx = new InitialContext(jndiProperties);
    }

    Object objref = ctx.lookup(homeName);
    // Narrowing converts the looked-up reference to the class named by homeClassName, which must
    // be loadable here.
    Object obj = PortableRemoteObject.narrow(objref, Class.forName(homeClassName));
    return (EJBHome)obj;
  }

  public void setContentHandler(ContentHandler chandler) {
    this.chandler=chandler;
  }

  public void setSerializationRule(SerializationRules rules) {
    this.rules=rules;
  }
}
