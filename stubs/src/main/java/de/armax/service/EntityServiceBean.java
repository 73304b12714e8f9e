/* Stand-in for the Armax entity service, a host the service connector calls as an EJB (adapter/serviceconnector/armax) and which no registry serves: a session bean that makes the entities of de.armax.entity by name and keeps the saved ones in memory under their object id. */
package de.armax.service;

import de.armax.entity.Entity;

import java.util.Hashtable;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class EntityServiceBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/** the saved entities of all service instances, by object id */
	private static final Map store = new Hashtable();

	private static int lastId = 0;

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext sessionContext) {
	}

	/** A new entity of the class de.armax.entity.&lt;entityId&gt; with a new object id. */
	public Object createNewObject(String entityId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		return createNewObject(entityId, entityId + "-" + nextId());
	}

	public Object createNewObject(String entityId, String oId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Entity entity = (Entity) Class.forName(Entity.class.getPackage().getName() + "." + entityId).newInstance();
		entity.setOId(oId);
		return entity;
	}

	/** The saved entity of the object id, or null. */
	public Object get(String oId) {
		return store.get(oId);
	}

	/** Keeps the entity under its object id and returns it. */
	public Object save(Object entity) {
		store.put(((Entity) entity).getOId(), entity);
		return entity;
	}

	private static synchronized int nextId() {
		return ++lastId;
	}
}
