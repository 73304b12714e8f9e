/* Stand-in for the entities of the Armax system, a host the service connector (adapter/serviceconnector/armax) reaches through an EJB and which no registry serves: the common part, the object id under which the stand-in's service keeps an object. */
package de.armax.entity;

import java.io.Serializable;

public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oId;

	public String getOId() {
		return oId;
	}

	public void setOId(String oId) {
		this.oId = oId;
	}
}
