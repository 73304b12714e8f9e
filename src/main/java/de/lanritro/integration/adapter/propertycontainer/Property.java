/*
 * Defines a serializable value that is filled from one string and rendered as a W3C DOM element or
 * a Saxon node.
 */
package de.lanritro.integration.adapter.propertycontainer;

import java.io.Serializable;

import net.sf.saxon.om.NodeInfo;

import org.w3c.dom.Element;

public interface Property extends Serializable
{
	
	void initialize(String init_string);
	Element getPropertyAsElement() throws Exception;
	NodeInfo getPropertyAsNodeInfo() throws Exception;
	 

}
