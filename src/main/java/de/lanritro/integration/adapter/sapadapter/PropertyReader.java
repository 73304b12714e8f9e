/*
 * Builds the JCo connection Properties from a generic parameter table by copying only the
 * recognised jco.client.* keys. The static block fills propIds with all 35 key constants.
 * readJCOProperties walks that list and copies each key whose value in params is a non-blank
 * String, leaving out everything else.
 */
package de.lanritro.integration.adapter.sapadapter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class PropertyReader {

	private static String CLIENT = "jco.client.client";
	private static String USER = "jco.client.user";
	private static String PWD = "jco.client.passwd";
	private static String LANG = "jco.client.lang";
	private static String SYSNR = "jco.client.sysnr";
	private static String ASHOST = "jco.client.ashost";
	private static String MSHOST = "jco.client.mshost";
	private static String GWHOST = "jco.client.gwhost";
	private static String GWSERV = "jco.client.gwserv";
	private static String R3NAME = "jco.client.r3name";
	private static String GROUP = "jco.client.group";
	private static String TPNAME = "jco.client.tpname";
	private static String TPHOST = "jco.client.tphost";
	private static String TYPE = "jco.client.type";
	private static String TRACE = "jco.client.trace";
	private static String CODEPAGE = "jco.client.codepage";
	private static String DEBUG = "jco.client.abap_debug";
	private static String USE_SAPGUI = "jco.client.use_sapgui";
	private static String GETSSO2 = "jco.client.getsso2";
	private static String MYSAPSSO = "jco.client.mysapsso2";
	private static String X509CERT = "jco.client.x509cert";
	private static String LCHECK = "jco.client.lcheck";
	private static String GRT_DATA = "jco.client.grt_data";
	private static String USE_GUIHOST = "jco.client.use_guihost";
	private static String GUISERV = "jco.client.use_guiserv";
	private static String USE_GUIPROGID = "jco.client.use_guiprogid";
	private static String SNC_MODE = "jco.client.snc_mode";
	private static String SNC_PARTNERNAME = "jco.client.snc_partnername";
	private static String SNC_QOP = "jco.client.snc_qop";
	private static String SNC_MYNAME = "jco.client.snc_myname";
	private static String SNC_LIB = "jco.client.snc_lib";
	private static String DEST = "jco.client.dest";
	private static String SAPLOGIN_ID = "jco.client.saplogon_id";
	private static String EXTIDDATA = "jco.client.extiddata";
	private static String EXTIDTYPE = "jco.client.extidtype";
		
	/**
	 * This list is public and mutable, so readJCOProperties also copies any entries added to it at
	 * runtime; the order of the list has no effect on the result.
	 */
	public static List propIds = new Vector();
	
	static {

	    // Each constant above is added exactly once, in reverse declaration order.
	    propIds.add(EXTIDTYPE);
	    propIds.add(EXTIDDATA);
	    propIds.add(SAPLOGIN_ID);
	    propIds.add(DEST);
	    propIds.add(SNC_LIB);
	    propIds.add(SNC_MYNAME);
	    propIds.add(SNC_QOP);
	    propIds.add(SNC_PARTNERNAME);
	    propIds.add(SNC_MODE);
	    propIds.add(USE_GUIPROGID);
	    propIds.add(GUISERV);
	    propIds.add(USE_GUIHOST);
	    propIds.add(GRT_DATA);
	    propIds.add(LCHECK);
	    propIds.add(X509CERT);
	    propIds.add(MYSAPSSO);
	    propIds.add(GETSSO2);
	    propIds.add(USE_SAPGUI);
	    propIds.add(DEBUG);	
	    propIds.add(CODEPAGE);
	    propIds.add(TRACE);
	    propIds.add(TYPE);
	    propIds.add(TPHOST);
	    propIds.add(TPNAME);
	    propIds.add(GROUP);
	    propIds.add(R3NAME);
	    propIds.add(GWSERV);
	    propIds.add(GWHOST);
	    propIds.add(MSHOST);
	    propIds.add(ASHOST);
	    propIds.add(SYSNR);
	    propIds.add(LANG);
	    propIds.add(PWD);
	    propIds.add(USER);
	    propIds.add(CLIENT);

	}
	
	/** liest die nicht leeren JCo Verbindungsparameter aus params */
	public static Properties readJCOProperties(Hashtable params) {
	    Properties props = new Properties();
	    
	    Iterator it = propIds.iterator();
	    while (it.hasNext()) {
	        String id = (String)it.next();
	        // For example, params {"jco.client.client":"100", "jco.client.user":"  ", "foo":"x"}
	        // yields only jco.client.client=100, because the blank user is skipped and foo is not
	        // a listed key. Values are copied untrimmed, and a non-String value under a listed key
	        // fails the cast with a ClassCastException.
	        if (params.containsKey(id) && params.get(id)!=null && ((String)params.get(id)).trim().length() > 0){
	            props.put(id, params.get(id));
	        }
	    }
	    
	    // An empty Properties is returned when no listed key has a usable value.
	    return props;
	}

}
