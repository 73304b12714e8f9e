/*
 * Facade a console uses to talk to a remote server object, which is looked up once and then reused
 * for every call. Through it the console starts and stops workflows, reads log file names and
 * contents, checks logins and rights, and queries the interface table. User names, per-user
 * workflow names and the admin flag are kept in this instance after the first successful fetch.
 * Remote failures go to printError, which prints only when the x4.cc.debug setting is "on"; the
 * methods then return null, -1, an empty string or an empty list instead. Static helpers format
 * the time, parse dates, sort log XML by pid, echo request parameters as HTML and replace
 * substrings.
 */
package de.lanritro.integration.console;

import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.iXservClient;
import de.lanritro.integration.server.management.IFTableProxy;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class Connector {
    /**
     * Only held for getWlist and setWlist; nothing else in this class reads it.
     */
    private Hashtable wlist = null;
    private Hashtable htAllWorkflowNames = null;
    private Hashtable htUserNames = null;
    private Vector new_keys = null;
    private int runningWorkflowCount = -1;
    private StringBuffer tableType = null;

    private i_iXjava server = null;
    private Boolean is_admin = null;
    /**
     * Static, so one instance built with debug "on" turns on printing for every instance and for
     * the static helpers; nothing sets it back to false.
     */
    private static boolean DEBUG = false;

    /**
     * Upper bound that getMaxDateAsLong returns when a date cannot be parsed, leaving a date range
     * open at its end.
     */
    public static final long MAX=9999999999999999L;

    public Connector() {
        wlist = new Hashtable();
        htAllWorkflowNames = new Hashtable();
        htUserNames = new Hashtable();
        new_keys = new Vector();
        runningWorkflowCount = -1;
        tableType = new StringBuffer("000");
        String tmp = X4ConfigFactory.get().getValue("x4.cc.debug");
        if (tmp != null && tmp.equalsIgnoreCase("on")) {
            DEBUG = true;
        }

    }

    /**
     * The lookup is cached in server. When it fails, null is returned, and callers then fail on
     * server and report that through their own catch blocks.
     */
    private i_iXjava getIXserv() {
        try {
            if (server == null)
                server = (i_iXjava) iXservClient.lookup(Keywords.IXSERV);
            return server;
        } catch (Exception e) {
            printError(e, null);
            return null;
        }
    }

    public Vector getKeys() {
        return new_keys;
    }

    public int getRunningWorkflowCount() {
        return runningWorkflowCount;
    }

    public String getTableType() {
        return tableType.toString();
    }

    public Hashtable getWlist() {
        return wlist;
    }

    /**
     * Builds H:MM:SS with the hour unpadded and minutes and seconds padded to two digits, so 9 h 5
     * min 7 s gives "9:05:07".
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String min = String.valueOf(calendar.get(Calendar.MINUTE));
        String sec = String.valueOf(calendar.get(Calendar.SECOND));
        if (min.length() == 1)
            hour = hour + ":0" + min;
        else
            hour = hour + ":" + min;
        if (sec.length() == 1)
            hour = hour + ":0" + sec;
        else
            hour = hour + ":" + sec;

        return hour;
    }

    /**
     * Gives the server timestamp in milliseconds, the local current time when the server returns
     * null, and -1 on any failure.
     */
    public long getChanged() {

        Date date = null;
        try {
            server = getIXserv();
            date = server.getDateTimeStamp();
            if (date == null)
                date = new Date();
            return date.getTime();
        } catch (Exception e) {
            printError(e, null);
            return -1;
        }
    }

    public String getUserName(String userID) {
        return (String) getUserNames().get(String.valueOf(userID));
    }    
    
    public Hashtable getUserNames() {
        // Downloads only while the table is empty. A null result keeps the empty table, so the
        // next call tries again.
        if (htUserNames.isEmpty()) {
            Hashtable downloaded = downloadUserNames();
            if (downloaded != null)
                htUserNames = downloaded;
        }
        return htUserNames;
    }

    private Hashtable downloadUserNames() {
        try {
            server = getIXserv();
            return server.getUserNames();
        } catch (Exception e) {
            printError(e, null);
            return null;
        }
    }

    /**
     * Returns the name as looked up in both branches; null stays null.
     */
    private String getWorkflowNameWithExt(String userID, int workflowID) {
        String wrfName = getWorkflowName(userID, workflowID);
        return (wrfName == null) ? wrfName : wrfName;
    }

    public String getWorkflowName(String userID, int workflowID) {
        Hashtable htTemp = getWorkflowNames(userID);
        if (htTemp == null)
            return null;
        else
            return (String) htTemp.get(new Integer(workflowID));
    }

    public Hashtable getWorkflowNames(String userID) {
        // Workflow names are cached per user ID. A failed download is not stored, so it is retried
        // on the next call.
        Hashtable htTemp = (Hashtable) htAllWorkflowNames.get(String.valueOf(userID));
        if (htTemp == null) {
            htTemp = downloadWorkflowNames(userID);
            if (htTemp != null)
                htAllWorkflowNames.put(String.valueOf(userID), htTemp);
        }
        return htTemp;
    }

    private Hashtable downloadWorkflowNames(String userID) {
        try {
            server = getIXserv();
            Hashtable workflows = new Hashtable();
            // Keys are read as user.process.type. Only rows of this user with type 8 are kept,
            // mapped by process number; for example key "7.12.8" for user "7" stores that row's
            // value under 12. A key with fewer than three parts or a non-numeric part throws, and
            // the whole download then returns null.
            Hashtable rows = server.getIFTable().getWholeTable();
            for (Iterator it = rows.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                StringTokenizer stk = new StringTokenizer(key, ".");
                String t_user = stk.nextToken();
                int t_proc = Integer.parseInt(stk.nextToken());
                int t_extt = Integer.parseInt(stk.nextToken());

                if (t_user.equals(userID) && t_extt == 0x00000008) {
                    workflows.put(new Integer(t_proc), rows.get(key));
                }
            }
            return workflows;
        } catch (Exception e) {
            printError(e, null);
            return null;
        }
    }

    public String checkAccess(String login, String password) {
        try {
            server = getIXserv();
            // The password is upper-cased before it is sent. A null password or a remote failure
            // ends in the catch block and gives "".
            return server.checkAccess(login, password.toUpperCase());
        } catch (Exception e) {
            printError(e, null);
            return "";
        }
    }

    public void setWlist(Hashtable wlist) {
        this.wlist = wlist;
    }

    public long startProcess(String userId, int workflowId) {
        long pid = -1;
        try {
            server = getIXserv();
            // Returns -1 when the lookup or the start fails; the workflow name passed on is null
            // if this user has no such workflow.
            pid = server.startWorkflow(userId, getWorkflowNameWithExt(userId, workflowId), null);
        } catch (Exception e) {
            printError(e, null);
        }
        return pid;
    }

    public void stopProcess(long pid) {
        try {
            server = getIXserv();
            server.stopWorkflow(pid);
        } catch (Exception e) {
            printError(e, null);
        }
    }

    public ArrayList getLogFileNames(String userId) {
        ArrayList content = new ArrayList();
        try {
            server = getIXserv();
            String[] contents = server.getLogFileNames(userId);
            // order the files by the length of their names
            for (int ll = 0; content.size() < contents.length; ll++) {
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i].substring(contents[i].lastIndexOf("/") + 1).length() == ll)
                        content.add(contents[i]);
                }
            }
            return content;
        } catch (Exception e) {
            printError(e, null);
        }
        return content;
    }

    public String getAnyLogFileContent(String userId, int workflowId, String path, String template) {
        String content = null;
        try {
            server = getIXserv();
            content = server.getLogFileContent(path, getWorkflowNameWithExt(userId, workflowId), template);
        } catch (Exception e) {
            printError(e, null);
        }
        // Callers never get null: a failure or a null reply becomes "".
        if (content == null)
            content = "";
        return content;
    }

    public String getLogFileContent(String userId, int workflowId) {
        String content = null;
        try {
            server = getIXserv();
            String path = userId + "/log.xml";

            // Same fixed path as the three-argument overload below, but with a null template.
            content = server.getLogFileContent(path,getWorkflowNameWithExt(userId,workflowId),null);

        } catch (Exception e) {
            printError(e, null);
        }
        
        
        if (content == null)
            content = "";
        return content;
    }

    public String getLogFileContent(String userId, int workflowId, String template) {
        String content = null;
        try {
            server = getIXserv();
            String path = userId + "/log.xml";
            content = server.getLogFileContent(path,
                    getWorkflowNameWithExt(userId, workflowId), template);

        } catch (Exception e) {
            printError(e, null);
        }

        
        if (content == null)
            content = "";
        return content;
    }

    public boolean getRights(String usrID) {
        // The admin flag is cached once per instance whatever usrID is given, so a later call for
        // another user returns the first answer. It becomes true if any returned right equals the
        // constant below.
        if (is_admin != null)
            return is_admin.booleanValue();
        try {
            server = getIXserv();
            int[] rights = server.getCC_Rights(usrID);
            is_admin = new Boolean(false);
            if (rights != null)
                for (int i = 0; i < rights.length; i++)
                    if (rights[i] == 0x000003e9)
                        is_admin = new Boolean(true);
            return is_admin.booleanValue();
        } catch (Exception e) {
            printError(e, null);
            return false;
        }
    }

    public IFTableProxy getIFTable() {
        try {
            server = getIXserv();
            return server.getIFTable();
        } catch (Exception e) {
            printError(e, null);
            return null;
        }
    }

	/**
	 * Returns "user.process" keys sorted numerically by both parts, keeping only type-0 entries.
	 * Non-admins see only their own. Padding each part to ten digits makes a string sort match
	 * numeric order: "7.12.0" becomes "0000000007.0000000012.0" and sorts before
	 * "0000000010.0000000002.0". Longer parts keep only their last ten digits, and keys with fewer
	 * than three parts are not padded.
	 */
	public Vector getSortedKeys(IFTableProxy iftbl,String userID) {
        Hashtable ht_wlist = iftbl.getWholeTable();
        Vector vc_keys = new Vector();
        Vector new_vc_keys = new Vector();
        Enumeration e = ht_wlist.keys();
        // pad the numeric parts with zeros so that sorting is numeric
        while (e.hasMoreElements()) {
			String element=e.nextElement().toString();
			StringTokenizer st=new StringTokenizer(element,".");
			String token1="";
			String token2="";
			String token3="";
			if (st.hasMoreTokens())
			{
				token1=st.nextToken();
				token1="0000000000".concat(token1);
				token1=token1.substring(token1.length()-10,token1.length());
			}
			if (st.hasMoreTokens())
			{
				token2=st.nextToken();
				token2="0000000000".concat(token2);
				token2=token2.substring(token2.length()-10,token2.length());
			}
			if (st.hasMoreTokens())
			{
				token3=st.nextToken();			
				element=token1+"."+token2+"."+token3;				
			}
			vc_keys.add(element);
        }
                        
        Collections.sort(vc_keys);
        Enumeration e1=vc_keys.elements();
        while (e1.hasMoreElements()) {
			String element=e1.nextElement().toString();			
			StringTokenizer st=new StringTokenizer(element,".");
			String token1="";
			String token2="";
			String token3="";
			if (st.hasMoreTokens())
			{
				token1=st.nextToken();
				// Removes the padding again; a part made only of zeros, such as user "0", ends up
				// as an empty string.
				while (token1.startsWith("0"))
				{					
					token1=token1.substring(1,token1.length());	
				}
			}
			if (st.hasMoreTokens())
			{
				token2=st.nextToken();
				while (token2.startsWith("0"))
				{
					token2=token2.substring(1,token2.length());
				}
			}
			if (st.hasMoreTokens())
			{
				token3=st.nextToken();			
				// Drops the type part, so only "user.process" reaches the result.
				element=token1+"."+token2;				
			}
			// keep only entries of type 0 that the user may see
			if(token3.equals("0"))
				if(getRights(userID)||token1.equals(userID))
					new_vc_keys.add(element);
		}
		return new_vc_keys;
	}

	/**
	 * Collects the distinct user parts of the keys in string order, so "10" sorts before "7".
	 */
	public TreeSet getWhichUserKeysAreInIfTable(Vector p_keys) {
        TreeSet set = new TreeSet();        
        Enumeration e=p_keys.elements();
        while (e.hasMoreElements()) { 
        	String element=e.nextElement().toString();
        	StringTokenizer st=new StringTokenizer(element,".");
			String token1="";                            
			if (st.hasMoreTokens())
			{
                token1 = st.nextToken();
            }
            set.add(token1);
		}	
        return set;
    }

	/**
	 * Keeps every key whose part before the first dot equals the user ID exactly.
	 */
	public ArrayList getIndexesForUser(String pt_userID, Vector p_keys) {
	    ArrayList new_keys = new ArrayList();
        Enumeration e=p_keys.elements();
        while (e.hasMoreElements()) {
        	String element=e.nextElement().toString();
        	StringTokenizer st=new StringTokenizer(element,".");
			String token1="";                            
			if (st.hasMoreTokens())
			{
                token1 = st.nextToken();
            }
            if(token1.equals(String.valueOf(pt_userID)))
            {
                new_keys.add(element);
            }

		}
        return new_keys;
    }
    
	/**
	 * Adds up the table counts of this user's keys, skipping counts of zero or below.
	 */
	public int getUserCount(IFTableProxy iftbl,String pt_userID, Vector pt_keys) {
		int count=0;
        String indexes[] = (String[]) getIndexesForUser(pt_userID,pt_keys).toArray(
                                new String[0]);
		if (indexes!=null)		
		{
			for (int i=0;i<indexes.length;i++)
			{				
				int tmpc = iftbl.getCount(indexes[i]);
                if(tmpc>0) 
                    count+=tmpc;
			}
			return count;
		} else
			return count;
	}

	/**
	 * An admin gets every user, and anyone else gets only their own entry, sorted by ID as a
	 * string. Null means the server call failed.
	 */
	public TreeMap getSharedUsersFor(String pt_userID) {
        Hashtable ht = new Hashtable();
        TreeMap hm = new TreeMap();
        try {
            server = getIXserv();
            ht = server.getUserNames();
        } catch (Exception e) {
            printError(e, null);
            return null;
        }
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
        	String element = e.nextElement().toString();
            if (getRights(pt_userID) || element.equals(pt_userID))
            hm.put(element, ht.get(element));
        }
        return hm;
    }
    
    public static void printError(Exception e, PrintWriter out) {
        if (DEBUG) {
            e.printStackTrace();
            if (out != null)
                out.println(e.toString());
        }
    }

    /**
     * Expects a two-digit day, month and year, then 24-hour time, read in the default time zone.
     */
    public static long getDateAsLong(String date) throws ParseException {
        SimpleDateFormat targetDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        return(targetDateFormat.parse(date).getTime());
    } 
    
    /**
     * An unparseable or null date gives 0, so a missing lower bound lets every timestamp through.
     */
    public static long getMinDateAsLong(String date) {
        long lDate=-1;
        try {
            lDate = getDateAsLong(date); 
        } catch(Exception e) {
            lDate=0;
        }
        return lDate;
    } 
    
    public static long getMaxDateAsLong(String date) {
        long lDate=-1;
        try {
            lDate = getDateAsLong(date); 
        } catch(Exception e) {
            lDate=MAX;
        }
        return lDate;
    }
    
    /**
     * Copies each log element under logs, sorted by its pid attribute: ascending when sortingNr is
     * 1, descending for any other value. xsl:sort compares as text by default, so pid "10" sorts
     * before "9". Returns null if parsing or transforming fails.
     */
    public static String transform(String in,int sortingNr) {
        String xslt =new StringBuilder("")
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">")
                .append("<xsl:output method=\"xml\" indent=\"yes\"/>")
                .append("<xsl:template match=\"/\">")
                .append("<xsl:apply-templates/>")
                .append("</xsl:template>")
                .append("<xsl:template match=\"logs\">")
                .append("<logs>")
                .append("<xsl:for-each select=\"log\">")
                .append("<xsl:sort select=\"@pid\" order=\"")
                .append((sortingNr==1)?"ascending":"descending")
                .append("\"/>")
                .append("<xsl:copy-of select=\".\"/>")
                .append("</xsl:for-each>")
                .append("</logs>")
                .append("</xsl:template>")
                .append("</xsl:stylesheet>")
                .toString();
        
        String result = null;
        try {
            StringWriter out = new StringWriter();
            TransformerFactory tFactory = TransformerFactory.newInstance();
            tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer =
            tFactory.newTransformer(new StreamSource(new StringReader(xslt)));
            transformer.transform(new StreamSource(new StringReader(in)), new StreamResult(out));
            result = out.toString();
        } catch (Exception e) {
           Connector.printError(e,null);
        }
        return result;
    }

    public static void viewParams(HttpServletRequest request, HttpServletResponse response) {
        // Writes each parameter name and its first value, HTML-escaped, one value line per
        // parameter ending in a line break.
        response.setContentType("text/html; charset=windows-1250");
        try {
            PrintWriter out = response.getWriter();

            String param;
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements()) {
                param = (String) en.nextElement();
                out.println(new StringBuilder("parameter:").append(escapeHtml(param)).toString());
                out.println(new StringBuilder("value:").append(escapeHtml(request.getParameter(param)))
                        .append("<BR>").toString());
            }
        } catch (Exception e) {
            Connector.printError(e, null);
        }
    }

    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        // Ampersands are replaced first so that the entities added by the later replacements are
        // not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

      /**
      * Method to get application version
      * @return version
      */

    public static String getVersion() {
        String version = null;         
            try {
                // Takes the manifest's implementation version up to the first space. If there is
                // no space, substring throws and the full string is kept. A missing package or
                // version leaves null, and the fallback below applies.
                Package pkg = Package.getPackage("de.lanritro.integration.console");
                version = pkg.getImplementationVersion(); 
                version = version.substring(0,version.indexOf(" "));                                 
            }catch(Exception ex) {
                Connector.printError(ex,null);
            }        
         if(version==null) version="3.7";
        return version;    
    }

    /**
     * Replaces every occurrence of old, searching again from the start after each replacement; for
     * example ("a%b%", "%", "-") gives "a-b-".
     */
    public static String substituteSymbol(String str, String old, String value) {
        String ret = str;
        while (ret.indexOf(old)>=0) {
            StringBuffer buffer = new StringBuffer(ret);          
            buffer.replace(ret.indexOf(old), ret.indexOf(old)+old.length(), value);
            ret = buffer.toString();
        }
        return ret;
    }
}
