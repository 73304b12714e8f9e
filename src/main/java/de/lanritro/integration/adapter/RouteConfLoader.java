/*
 * Reads a user's route definition from the Xstore repository, copies its parameters into a table
 * supplied by the caller and returns the service type named on the root element.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RouteConfLoader {
   
    /**
     * Each direct child adds its name and value attributes, and later duplicates overwrite earlier
     * ones. Hashtable rejects nulls, so a child lacking either attribute makes put throw
     * NullPointerException.
     */
    private static void loadParameters(Element module, Hashtable params)
    {
    	List ndlist = module.elements();
    	int i;
    	Element tmpNode;
    	String paramName;
    	String paramValue;
    	
    	for (i=0; i<ndlist.size(); i++)
    	{
    		tmpNode = (Element) ndlist.get(i);
    		paramName = tmpNode.attributeValue("name");
    		paramValue = tmpNode.attributeValue("value");
    		params.put(paramName, paramValue);
    	}
    }
    
    /**
     * Returns the root element's type attribute; entries already in params stay unless a child
     * overwrites them.
     */
    public static String loadUserTransfer_soTr(String routeid, String userid, Hashtable params) throws DocumentException, 
    		DocumentNotFoundException, CollectionNotFoundException, RemoteException
    {
        Xstore xstore = new XstoreClient();
        String xml = xstore.selectDocument(userid, routeid);
        Document doc = DocumentHelper.parseText(xml);
        Element module = doc.getRootElement();
        String service = module.attributeValue("type");
        loadParameters(module, params);
        return service;
    }
}
