/*
 * Gives each distinct "userId/workflow" pair a stable int id, starting at 1, in the order the
 * pairs are first asked for.
 */
package de.lanritro.integration.server.management.iftable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WorkflowId implements Serializable{

	private static final long serialVersionUID = 6313985962941718038L;

	private Map name2Id = new HashMap();
	
	
	public synchronized int get(String userId, String wrf){
		String key = new StringBuilder(String.valueOf(userId)).append("/").append(wrf).toString();
		
		Integer id = (Integer) name2Id.get(key);
		if (id == null) {
			// The id is the map size plus one, so the third new pair gets 3. Nothing in this class
			// removes entries, so ids stay unique.
			id = new Integer(name2Id.size()+1);
			name2Id.put(key, id);
		}
		return id.intValue();
	}
}
