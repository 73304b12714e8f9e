package de.lanritro.integration.util.sax.digesterext;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Diese Rule holt sich das Kindobjekt per getter methode vom Elternobjekt
 * und legt es auf den Stack.
 * 
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>methodname</B> String (erforderlich)</BR>
 * Name der parameterlosen getter methode des Elternobjekts.</BR>
 */
public class FetchFromParentRule extends Rule {
	
	/**
	 * Name der methode
	 */
	private String methodName;
	
	/**
	 * Konstruktor.
	 * @param atts Attributliste.
	 */
	public FetchFromParentRule(Attributes atts) {
		// The getter name is required, so a missing attribute fails when the rule is created, not
		// during parsing.
		if(atts.getValue("methodname") == null)
			throw new NullPointerException("methodname is null");
		methodName = atts.getValue("methodname");
	}
	
	
	
	/**
	 * 
	 * @see org.apache.commons.digester.Rule#begin(org.xml.sax.Attributes)
	 */
	@Override
	public void begin(Attributes atts) throws Exception {
		//Objekt muss per getter methode vom digester besorgt werden
		
		//Elternobjekt holen
		Object parent = digester.peek();
		
		// Empty argument and type arrays select a getter that takes no parameters. A null result
		// is pushed as it is.
		final Object[] params = new Object[0];
		final Class[] paramTypes = new Class[0];
		Object obj = MethodUtils.invokeMethod(parent, methodName, params, paramTypes);
		
		//Kindobjekt auf den Stack packen
		digester.push(obj);
		}
	

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#end()
	 */
	@Override
	public void end() throws Exception {
		// The pop balances the push in begin, so the parent is on top again for the rules that
		// follow.
		digester.pop();
	}

}
