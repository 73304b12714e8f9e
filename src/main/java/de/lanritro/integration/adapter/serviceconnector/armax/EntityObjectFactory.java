/*
 * Creates digester objects by calling the remote bean through the EJBCommandExecutor kept in the
 * digester context. The element's entityId and oId attributes choose the remote method and its
 * arguments. Each element causes one remote call, and the returned object is what the factory
 * hands back to the digester.
 */
package de.lanritro.integration.adapter.serviceconnector.armax;

import de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommand;
import de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommandExecutor;
import de.lanritro.integration.adapter.serviceconnector.ejbmethod.EJBCommandParameter;
import de.lanritro.integration.util.sax.digesterext.MyDigester;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class EntityObjectFactory extends AbstractObjectCreationFactory {
  public static final String ENTITYID = "entityId";
  public static final String CREATENEWOBJECT = "createNewObject";
  public static final String OBJID = "oId";
  public static final String GET = "get";

  private static Logger logger = Logger.getLogger(EntityObjectFactory.class);

  public Object createObject(Attributes atts) throws Exception {
    logger.debug(
        new StringBuilder("attributes:").append(atts != null ? atts.toString() : "atts is null").toString());

    // This needs the digester to be a MyDigester whose context processor is an EJBCommandExecutor;
    // ServiceConnectorAdapter sets that when its configured processor is that class, and any other
    // processor gives ClassCastException.
    EJBCommandExecutor ejbCmdExec = (EJBCommandExecutor) ((MyDigester) super.digester).getContext().getProcessor();
    Object obj = null;
    String entityName = atts.getValue(ENTITYID);
    String objId = atts.getValue(OBJID);

    // Only entityId is given, so createNewObject is called with that single string.
    if(isValid(entityName) && !isValid(objId)){
      EJBCommand creationCmd = new EJBCommand();
      creationCmd.setMethodName(CREATENEWOBJECT);

      EJBCommandParameter parameter = new EJBCommandParameter();
      parameter.setStringValue(entityName);
      creationCmd.addParameter(parameter);

      logger.debug(creationCmd);

      obj = ejbCmdExec.executeCommand(creationCmd);
      logger.debug(new StringBuilder("returned object:").append(obj).toString());
      return obj;
    }
    else if(!isValid(entityName) && isValid(objId)){
      EJBCommand creationCmd = new EJBCommand();
      creationCmd.setMethodName(GET);

      EJBCommandParameter parameter = new EJBCommandParameter();
      parameter.setStringValue(objId);
      creationCmd.addParameter(parameter);

      logger.debug(creationCmd);

      obj = ejbCmdExec.executeCommand(creationCmd);
      logger.debug(new StringBuilder("returned object:").append(obj).toString());
      return obj;
    }

    // Both present or both blank: missing values become empty strings and a two-argument
    // createNewObject is called. For example, entityId "Order" with oId "7" gives
    // createNewObject("Order","7"), and neither gives createNewObject("","").
    if(entityName==null) {entityName="";}
    if(objId==null) {objId="";}

    EJBCommand creationCmd = new EJBCommand();
    creationCmd.setMethodName(CREATENEWOBJECT);
    EJBCommandParameter parameter = new EJBCommandParameter();
    parameter.setStringValue(entityName);
    creationCmd.addParameter(parameter);

    parameter = new EJBCommandParameter();
    parameter.setStringValue(objId);
    creationCmd.addParameter(parameter);

    logger.debug(creationCmd);
    obj = ejbCmdExec.executeCommand(creationCmd);
    logger.debug(new StringBuilder("returned object:").append(obj).toString());
    return obj;
  }

  /**
   * A value counts only when it is non-null and not just whitespace, so "  " behaves like a
   * missing attribute.
   */
  private boolean isValid(String s) {
    if(s!=null&&s.trim().length()>0) {
      return true;
    }
    return false;
  }

}
