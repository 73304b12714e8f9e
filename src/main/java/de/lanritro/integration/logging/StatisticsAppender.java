package de.lanritro.integration.logging;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Diesen Appender einfuegen, um die Ausfuehrungszeit von Prozessen in der Gesamtlaufzeit anzugeben.
 *
 */

public class StatisticsAppender extends DailyRollingFileAppender {
	
	/**
	 * Prefixes of the start, end and action-time messages come from this bundle, so they must
	 * match the text the engine logs.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("de/lanritro/integration/general_bundle");
	
	/**
	 * Speichert die einzelnen Zwischenschritte der einzelnen Prozesse. Der erste Schluessel ist die Prozess-ID. 
	 * Darunter sind die Schritte nach Modulname und Aktion gruppiert als LogEvents gespeichert.  
	 */
	
	private Map processModules;
	
	private Map processNames;
		
	/**
	 * Verschachtelungstiefe der laufenden Ausfuehrungen je Prozess.
	 */
	
	private Map innerLevels;
	
	private Map log4jAdapterMsgs;
	
	private static int instances= 0;
		
	/**
	 * Legt fest, wieviel Events je Aktion gespeichert werden koennen.
	 */
	
	private int cacheSize = 1000;
	
	private String timeSeparator = " ";
	
	private String actionSeparator = " ";
	
	
	public StatisticsAppender() 
	{
		super();
		processModules = new Hashtable();
		processNames = new Hashtable();
		innerLevels = new Hashtable();
		log4jAdapterMsgs = new Hashtable();
		instances++;
	}

	
	/**
	 * Nothing is written per event. Data is collected per process ID and only one summary event is
	 * written when the outermost execution of that process ends.
	 */
	public void doAppend(LoggingEvent event) 
	{
		String pid = MDC.getProcessId();
		String messageId = MDC.getMessageId();
		Object message = event.getMessage();
		
		
		// Events without a process ID or message are ignored entirely.
		if(pid != null && message != null) {
			
			String messageStr = message.toString();

			/**
			 * Analysiert das Event und sammelt die Daten, bis die Ausfuehrung endet 
			 */
			
			if(messageStr.startsWith(bundle.getString("ixengine_action_time"))){
				
				addRecord(pid, messageStr);
				
			}
			
			
			// Nested executions of the same process only raise the depth counter. The name is
			// taken from the outermost start only.
			if(messageStr.startsWith(bundle.getString("ixengine_execution_starts"))){
				
				int innerLevel = 0;
				
				Integer l = (Integer) innerLevels.get(pid);
				
				
				if(l != null)
					innerLevel = l.intValue();
								
				
				if(innerLevel == 0){
					
					/**
					 * Nur der Name der aeussersten Ausfuehrung wird gemerkt.
					 */
					
					processNames.put(pid, messageStr.substring(bundle.getString("ixengine_execution_starts").length()));
				}

				
					
				innerLevel++;
				
				innerLevels.put(pid, new Integer(innerLevel));						
												
			}
			
			if(messageStr.startsWith(bundle.getString("ixengine_execution_ends"))){
				
				int innerLevel = 0;
				
				Integer l = (Integer) innerLevels.get(pid);
							
				// An end without a recorded start is dropped, together with any adapter message it
				// carries.
				if(l == null)
				{
					/**
					 * Es gab keinen erfassten Prozessstart.
					 */
					return;				
				}
				

				innerLevel = l.intValue();

				// Only the end that brings the depth to zero writes the summary.
				if(--innerLevel > 0) {
					/**
					 * Der Prozess wird nur nach dem letzten Aufruf protokolliert.
					 */
					
					 innerLevels.put(pid, new Integer(innerLevel) );
					
				}
				else {
					/**
					 * Der Prozess kann abgeschlossen werden...
					 */
					
					printResult(pid, event);
					
					// All state of the process is dropped after the summary, so a later run with
					// the same ID starts empty.
					innerLevels.remove(pid);
					processModules.remove(pid);
					processNames.remove(pid);					
					log4jAdapterMsgs.remove(pid);
				}

			}
		
			if(messageId != null && "Log4jAdapterMessage".equals(messageId)) {
				try {
					
					Vector logmsgs = (Vector) log4jAdapterMsgs.get(pid);

					if(logmsgs == null) {
						logmsgs = new Vector();
						log4jAdapterMsgs.put(pid, logmsgs);												
					}
				
					// Without "Message: " the index is -1, so the text is kept minus its first 8
					// characters.
					String msg = messageStr.substring( messageStr.indexOf("Message: ") + "Message: ".length() );
				
					logmsgs.add( msg );					
				}
				catch(Exception e) {
					// Nicht auswertbare Nachrichten werden ignoriert.
				}				
			}

			
		}
		
		
		
	}
	
	
	/**
	 * Action times are kept only while an execution of the process is open. Times logged before
	 * its start are lost.
	 */
	private void addRecord(String pid, String messageStr)
	{
	
		String actionLabel = MDC.getActionLabel();
		String moduleId = MDC.getModuleId();

		if(actionLabel == null || moduleId == null) return;
		
		
		Integer l = (Integer) innerLevels.get(pid);
		
		
		if(l == null) return;
				

	
		/**
		 * Modul OK.
		 * 
		 */
		
		
		Hashtable module = null;

		Hashtable modules  = (Hashtable) processModules.get(pid);


		if(modules == null){
			modules = new Hashtable();
				
			processModules.put(pid, modules);							
		}
				

		// The module name is the text after the last colon, or the whole message if there is none.
		String moduleName = messageStr.substring(messageStr.lastIndexOf(":") + 1 );

		module = (Hashtable) modules.get(moduleName);

		if(module == null) {
			module = new Hashtable();
			modules.put(moduleName, module);
		}
				
		/**
		 * Aktion OK
		 */
				
		Vector events = (Vector) module.get(actionLabel);

		if(events == null) {
			events = new Vector(); 
			module.put(actionLabel, events);					
		}
				
		// Only one event is dropped per add, so a list can hold cacheSize + 1 entries (1001 with
		// the default).
		if(events.size() > cacheSize) {
			events.remove(0);					
		}
											
		LogEvent event = new LogEvent(messageStr, moduleId);
		event.setActionId(actionLabel);
		event.setActionLabel(MDC.getActionLabel());				
		events.add(event);
		
		/* Ende addRecord */
		
	}

	
	
	/**
	 * Stores one line per module under its lower-case name, such as "label t1 t2 label2 t3", and
	 * then writes a single event. Each time is the message text between the action-time prefix and
	 * its last colon, or the end of the message if there is no colon after the prefix.
	 */
	private void printResult(String pid, LoggingEvent event)
	{
		
		Hashtable modules  = (Hashtable) processModules.get(pid);
		
		StringBuffer sb = null;
		
		if(modules == null) {
			/**
			 * Prozess enthaelt keine zu loggenden Module
			 */
			return;
		}
		
		Iterator i;		
		Iterator actions;

		Hashtable module;
		
		Vector moduleNames = new Vector();
		
		i = modules.keySet().iterator();
		
		while(i.hasNext()){
			
			sb = new StringBuffer();
						
			String moduleName = i.next().toString();
			
			
			module = (Hashtable) modules.get(moduleName);
						
			int actionsCounter = 0;
			
			actions = module.keySet().iterator();
						
			while(actions.hasNext()){
				
				actionsCounter++;
				
				String actionName = actions.next().toString();
				
				Vector events = (Vector) module.get(actionName);
				
				int j = events.size();
				for(int k = 0;k < j; k++){
					
					LogEvent e = (LogEvent) events.get(k);
										
					if(k == 0) {
						
						/**
						 * Vor den Zeiten einer Aktion wird einmal ihr Label ausgegeben.
						 */
					
			
						if(actionsCounter != 1) sb.append(actionSeparator);
										
						sb.append(e.getActionLabel());
						
					}
					
					int timeStart = bundle.getString("ixengine_action_time").length();
					int timeEnd = e.getMessage().lastIndexOf(":");
					if(timeEnd < timeStart) timeEnd = e.getMessage().length();
					sb.append(timeSeparator + e.getMessage().substring(timeStart, timeEnd));						
				}
				
			}
			
			MDC.put(moduleName.toLowerCase(), sb.toString());
			moduleNames.add(moduleName.toLowerCase());
			
		}

		Vector logmsgs = (Vector) log4jAdapterMsgs.get(pid);
		
		if(logmsgs != null) {
			StringBuffer sbc = new StringBuffer();
			
			int j = logmsgs.size();
			for( int k=0;k < j;k++ ) {
				if(k > 0) sbc.append(" ");				
				sbc.append(logmsgs.get(k).toString());				
			}
			
			MDC.put("Log4jAdapterMessages", sbc.toString());
			
		}
		
		// The total time is the end message without its prefix.
		MDC.put("time", event.getMessage().toString().substring(bundle.getString("ixengine_execution_ends").length()));
		
		
		MDC.setWorkflowName((String) processNames.get(pid));
		
		// The forwarded event has an empty message and the current time. Its content reaches the
		// layout only through the values put above.
		LoggingEvent forwarded = new LoggingEvent(event.getLoggerName(), Logger.getInstance(event.getLoggerName()), new Date().getTime(), event.getLevel(), "", null);

		
		super.doAppend(forwarded);

		// These values are removed after writing so they are not left behind for other events.
		MDC.remove("time");
		MDC.remove("Log4jAdapterMessages");
		MDC.remove("workflowName");
		
		int j = moduleNames.size();
		for(int k = 0;k < j; k++){
			String name = (String) moduleNames.get(k);
			MDC.remove(name);
		}
		
	}

	
	
	public class LogEvent {
		private String message;
		private String actionLabel;
		private String actionId;
		private String moduleId;
		
		public LogEvent(String message, String moduleId){
			this.message = message;
			this.moduleId = moduleId;
		}
		
		public String getActionId() {
			return actionId;
		}
		public void setActionId(String actionId) {
			this.actionId = actionId;
		}
		public String getActionLabel() {
			return actionLabel;
		}
		public void setActionLabel(String actionLabel) {
			this.actionLabel = actionLabel;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}		
		public String getModuleId(){
			return moduleId;
		}
		public void setModuleId(String moduleId){
			this.moduleId = moduleId;
		}
		
	}



	public int getCacheSize() {
		return cacheSize;
	}



	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}



	public String getTimeSeparator() {
		return timeSeparator;
	}



	public void setTimeSeparator(String timeSeparator) {
		this.timeSeparator = timeSeparator;
	}



	public String getActionSeparator() {
		return actionSeparator;
	}



	public void setActionSeparator(String actionSeparator) {
		this.actionSeparator = actionSeparator;
	}
	
}
