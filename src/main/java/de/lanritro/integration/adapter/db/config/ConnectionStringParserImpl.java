package de.lanritro.integration.adapter.db.config;

import de.lanritro.integration.logging.LogHelper;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * The connectionstring parser 
 * <ul>
 * <li>incorporates the connection configuration given in the given 
 *    connectionstring into the default configuration from the <code>iXlink.xml</code> 
 * <li>overrides specific connection configuration values (set by the developer in the <code>iXlink.xml</code>) 
 *    with values given in the connectionstring.
 * </ul><br/>
 * Connection argument structure:
 * <pre>
 * &lt;ConnectionData>
 *       &lt;Adapter>ResultSetReader&lt;/Adapter>
 *         &lt;Provider>
 *             &lt;Parameter name="WFSID" value="TEST_WFS" />
 *     	   &lt;/Provider>
 * &lt;/ConnectionData>
 * </pre>
 */
public class ConnectionStringParserImpl implements ConnectionStringParser
{

	
	public Configuration parse(String cs, String ixlinkxml) throws XQLConfigurationException {
        
        try
        {
            // Defaults are loaded first so that the connection-string parameters below override
            // them.
            Configuration conf = ConfigurationObjectFactory.getInstance().getConfiguration(ixlinkxml);
	        
	        
	        // parse connectionstring XML
	        Document csdoc=DocumentHelper.parseText(cs);

	        // override values for preset parameters
	        List<Node> ndlist = csdoc.selectNodes("/ConnectionData/Provider/Parameter"); 
	        Iterator<Node> it = ndlist.iterator();
	        while(it.hasNext()){
	             Node paramNd = it.next();
	             // A Parameter without a name or value attribute makes selectSingleNode return
	             // null, and the call fails; the whole parse then throws
	             // XQLConfigurationException.
	             String name = paramNd.selectSingleNode("@name").getText();
	             String value = paramNd.selectSingleNode("@value").getText();	             
	             conf.setValue(name, value); // overlap variables  
	        }

	        // determine connection way
	        if (conf.getValue(URL)!=null) {
	        	conf.setValue(CONNTYPE, JDBCCONN);
	        } else {
	        	conf.setValue(CONNTYPE, DSCONN);	        	
	        }
	        
	        return conf;
		        	        
        }
        catch(Exception e){
            LogHelper.generalError(e);
            throw new XQLConfigurationException(e);
        }	
		
	}
}
