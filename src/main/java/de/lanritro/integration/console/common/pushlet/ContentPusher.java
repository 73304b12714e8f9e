/*
 * Turns the process table into JavaScript snippets that update the parent browser frame, writing
 * each one through the Service's synchronized writer. For event types 1 and 2 it only redirects
 * the parent window. For any other type it visits each shared user of the Service's user and each
 * index that user owns. For each index it clears the instance list, emits one entry per process
 * id, then writes the status, the last and next run dates, and finally each user's total count and
 * a closing push() call. Any failure is passed to Connector.printError and nothing further is
 * written.
 */
package de.lanritro.integration.console.common.pushlet;

import de.lanritro.integration.console.Connector;
import de.lanritro.integration.console.beans.Service;
import de.lanritro.integration.server.management.IFTableProxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
*  Helper class, pushing record specific data to the client
*/

public class ContentPusher {


    /**
     *  Html content generator
     *
     * @param  sr event object
     */

    public static void doOutput(Service sr) {
	String jsPre = "<script language=JavaScript>parent.set_date_val('";
	String jsPost = ")</script> ";
	String html = "";
	try {
	    Connector wlist = new Connector();
	    IFTableProxy iftbl = wlist.getIFTable();
	    if (iftbl == null) {
		html = "<br><b><h1>Error - connection lost!</h1></b>";
		throw new Exception("connection lost");
	    }
	    // The sorted keys are fetched before the event type is checked, so they are read even when
	    // the call only redirects.
	    Vector keys = wlist.getSortedKeys(iftbl, sr.getUserID());
	    if (sr.getEvent_type() == 1 || sr.getEvent_type() == 2)
		sr.synchronizedPrintln("<script language=JavaScript>parent.window.location='open'</script> ");
	    else {
		TreeMap sharedUsers = wlist.getSharedUsersFor(sr.getUserID());
		Object[] uidArray = sharedUsers.keySet().toArray(new Object[0]);

		for (int i = 0; i < uidArray.length; i++) {
		    String tmp_uid = (String) uidArray[i];

		    int count_for_user = 0;
		    String[] indexes = (String[]) wlist.getIndexesForUser(tmp_uid, keys).toArray(new String[0]);
		    for (int j = 0; j < indexes.length; j++) {
			String index = indexes[j];

			// Only the first two dot-separated tokens are kept, so "12.3" gives "12_3", "7" gives
			// "7_" and "a.b.c" gives "a_b"; the result is used to build the frame's variable
			// names.
			StringTokenizer st = new StringTokenizer(index, ".");
			String token1 = "";
			String token2 = "";
			if (st.hasMoreTokens())
			    token1 = st.nextToken();
			if (st.hasMoreTokens())
			    token2 = st.nextToken();
			String new_index = token1 + "_" + token2;

			Hashtable pidhash = iftbl.getPID(index);

			sr.synchronizedPrintln("<script language=JavaScript >parent.delete_all_inst(parent.inst" + new_index + ");</script> ");


			// k numbers the instances from 1 and ends as the number of process ids, or 0 when
			// getPID returns null.
			int k = 0;
			if (pidhash != null) {
			    Enumeration e = pidhash.keys();
			    while (e.hasMoreElements()) {
				k++;
				// The key is parsed as a long through its string form, and the time is then looked
				// up under the decimal string of that long.
				long pid = new Long(e.nextElement().toString()).longValue();
				String time = (String) pidhash.get(String.valueOf(pid));
				// Derived by subtracting the pid from 10^14, so pid 1234 gives 99999999998766.
				long mem_adr = 100000000000000L - pid;
				// Wrapped by jsPre and jsPost, this yields set_date_val('time');
				// parent.create_inst(parent.instX_Y, k, pid, mem_adr) in one script tag.
				html = time + "'); parent.create_inst(parent.inst" + new_index + ", " + k + ", " + pid + ", " + mem_adr;
				sr.synchronizedPrintln(jsPre + html + jsPost);
			    }
			}

			String bold_start = "";
			String bold_end = "";
			// The state is shown in bold only when its trimmed text starts with "running".
			if (iftbl.getState(index) != null && iftbl.getState(index).trim().startsWith("running")) {
			    bold_start = "<b>";
			    bold_end = "</b>";
			}

			sr.synchronizedPrintln("<script language=JavaScript >parent.change(parent.proc" + new_index + "_b, " + k + ");</script> ");
			sr.synchronizedPrintln("<script language=JavaScript >parent.change(parent.proc" + new_index + "_s, '" + bold_start + iftbl.getState(index) + bold_end + "');</script> ");
			count_for_user = count_for_user + k;

			sr.synchronizedPrintln("<script language=JavaScript >parent.set_proc_date_val(parent.proc" + new_index + "_d, '" + iftbl.getLastRun(index) + "');</script> ");
			sr.synchronizedPrintln("<script language=JavaScript >parent.set_proc_date_val(parent.proc" + new_index + "_f, '" + iftbl.getNextRun(index) + "');</script> ");
		    }

		    // Sums k over all of this user's indexes.
		    sr.synchronizedPrintln("<script language=JavaScript >parent.change(parent.user" + tmp_uid + "_b, " + count_for_user + ");</script> ");
		}
		sr.synchronizedPrintln("<script language=JavaScript >parent.push();</script>");
	    }
        } catch (Exception e) {
            Connector.printError(e, null);
	}
    }

}
