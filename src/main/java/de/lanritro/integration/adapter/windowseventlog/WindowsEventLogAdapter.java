/*
 * Reads one Windows event log through the JNIWrapper EventLog class, filters its messages in Java
 * against the criteria in ConfigurationBean, and returns the matches as an X4Document: a dom4j
 * logs element with one log child per message. Callers get the bean from getConfigurationBean and
 * fill it, call init to supply the Status, then call doExecute, which reads both. Each doExecute
 * ends with setOk on success, or with setError plus a document holding the error text; an
 * unparsable start date only drops that filter, while an unparsable end date or a reversed range
 * ends the run.
 */
package de.lanritro.integration.adapter.windowseventlog;

import com.jniwrapper.win32.system.eventlog.EventLog;
import com.jniwrapper.win32.system.eventlog.EventLogMessage;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WindowsEventLogAdapter implements Adapter
{
	private Status status;
	private ConfigurationBean confBean;
	/**
	 * Instance fields, reset at the start of each doExecute and read by the per-message date
	 * filters.
	 */
	Date dateFrom  = null;
	Date dateTo  = null;
	/**
	 * A literal T separates the date from a time given to the second; parsing uses
	 * SimpleDateFormat's default lenient mode and default time zone.
	 */
	private final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	
	private static final Logger logger = Logger.getLogger(WindowsEventLogAdapter.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	public void cleanup() throws AdapterException
	{
		//nothing to clean up at this point, because there are no system resources
		//allocated here. All is done with each execution request of doExecute.
	}

	/**
	 * Each call replaces the held bean with a new one, so doExecute sees only the most recently
	 * returned instance; without any bean, the getComputer call fails inside the first inner try
	 * and is reported as an unreadable log.
	 */
	public Object getConfigurationBean()
	{
		confBean = new ConfigurationBean();

		return confBean;
	}

	public void init(Status status, long actionId) throws AdapterException
	{
		this.status = status;
	}

	public X4Document doExecute(X4Document input) 
	{
		X4Document output = null;
		EventLog eventLog = null;
		EventLogMessage eventLogMessage = null;
		dateFrom = null;
		dateTo = null;
		
		try
		{
			Document doc = DocumentHelper.parseText("<logs/>");
			Element root = doc.getRootElement();
		
			//Obtain a log object. Should this fail it will be most likely  
			//because of wrongly specified computer and/or log name. 
			try {
				// The bean's setter turns a blank computer name into null, which selects the
				// constructor for the local machine.
				if (confBean.getComputer() == null) {
					eventLog = new EventLog(confBean.getLog());
				} else {
					eventLog = new EventLog(confBean.getComputer(), confBean.getLog());
				}
			} catch(Exception e) {
				logger.error(MessageFormat.format(bundle.getString("unable_to_read_log"), e.getMessage())); 
				logger.debug(e.getMessage(), e);							
				status.setError();
				return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
			}
			logger.debug("\n Category is set to =  " + confBean.getCategory());
			
			// An unparsable start date is only logged as a warning; dateFrom stays null and the
			// run continues with no lower bound.
			if (confBean.getFrom() != null) {
				try {									
					SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
					dateFrom = format.parse(confBean.getFrom());
				} catch (Exception e) {
					logger.warn(MessageFormat.format(bundle.getString("illegal_value_for_parameter"), confBean.getFrom(), "from", "null"));
					dateFrom = null;
				}
			}
			
			// An unparsable end date ends the run with error, returning the exception text.
			if (confBean.getTo() != null) {
				try {									
					SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
					dateTo = format.parse(confBean.getTo());					
				} catch (Exception e) {
					logger.warn(MessageFormat.format(bundle.getString("illegal_value_for_parameter"), confBean.getTo(), "to", "null"));
					dateTo = null;
					status.setError();
					return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				}
			}
			
			// Equal bounds pass this check, but the filters below require a date strictly after
			// the start and strictly before the end, so such a range matches nothing and returns
			// an empty logs element.
			if (confBean.getFrom() != null && confBean.getTo() != null && dateFrom != null && dateTo != null) {
				if (dateTo.getTime() < dateFrom.getTime()) {
					logger.error("Wrong date range parameters values: end date cannot be set before start date.");
					status.setError();
					return X4DocumentFactory.createX4Document("Wrong date range parameters values: end date cannot be set before start date.", "UTF-8", null);
				}
			}
							
			// All messages are loaded first and then tested; each test can only clear isOk, so a
			// message is kept only if it passes every configured filter.
			List messages = eventLog.getMessages(); 
			int length = messages.size();						
			for(int i=0;i<length;i++){
				boolean isOk = true;
				
				eventLogMessage = (EventLogMessage)messages.get(i);
				
				// The numeric id is compared as decimal text, and the setter does not trim, so the
				// configured value must match exactly, with no surrounding spaces.
				if(confBean.getEventId()!=null) {
					if (!String.valueOf(eventLogMessage.getEventID()).equals(confBean.getEventId())) {
						isOk = false;
					}
				}
				
				// The value N/A turns the user filter off; the output also uses N/A for messages
				// that have no user.
				if(confBean.getUser()!=null && (!confBean.getUser().equals("N/A"))) {
					if (eventLogMessage.getUser() == null) {
						isOk = false;
					} else if (!eventLogMessage.getUser().equals(confBean.getUser())) {
						isOk = false;
					}
				}
				
				// The type filter compares against the event type's toString, so the configured
				// text must match that string form exactly.
				if(confBean.getType()!=null) {
					if (eventLogMessage.getEventType() == null) {
						isOk = false;
					} else  if (!eventLogMessage.getEventType().toString().equals(confBean.getType())) {
						isOk = false;
					}					
				}
				
				if(confBean.getSource()!=null) {
					//get source of message
					if (eventLogMessage.getSource() == null) {
						isOk = false;
					} else if(!eventLogMessage.getSource().equals(confBean.getSource())) {
						isOk = false;
					}
				}
				
				//Comparison based on category is done on the java side, 
				//by comparing values after conversion to a String.
				if(confBean.getCategory()!=null) {
						if (String.valueOf(eventLogMessage.getCategory()) == null) {
							isOk = false;
						} else if(!String.valueOf(eventLogMessage.getCategory()).equals(confBean.getCategory())) {
							isOk = false;
						}
				}
				
				//do "from" date condition here
				if (dateFrom != null) {
					if (eventLogMessage.getDate() == null) {
						isOk = false;
					} else if (!eventLogMessage.getDate().after(dateFrom)) {
						isOk = false;
					}
				}
				
				//do "to" date condition here
				if (dateTo != null) {
					if (eventLogMessage.getDate() == null) {
						isOk = false;
					} else if (!eventLogMessage.getDate().before(dateTo)) {
						isOk = false;
					}
				}
				
				//Final test: if current message fulfills all the given conditions, take action.
				if (isOk ) {
					// Null user and null message text get placeholders, while the other attributes
					// are copied as they are; the date is written with Date.toString, not with
					// DATE_PATTERN.
					String user = eventLogMessage.getUser();
					if (user == null) {
						user = "N/A";
					}
					String message = eventLogMessage.getMessage();
					if (message == null) {
						message = "error : missing description";
					}
					
					root.addElement("log").addAttribute("type",eventLogMessage.getEventType().toString())
											.addAttribute("date", eventLogMessage.getDate().toString())
											.addAttribute("source", eventLogMessage.getSource())
											.addAttribute("category",String.valueOf(eventLogMessage.getCategory()))
											.addAttribute("event",String.valueOf(eventLogMessage.getEventID()))
											.addAttribute("user",user)
											.addAttribute("computer", eventLogMessage.getComputer())
											.setText(message);
				}				
			}
			
			
			output = X4DocumentFactory.createX4Document(doc);
				
		}
		catch (Exception e)
		{
			// Any other failure, including one raised while reading or converting messages, is
			// logged and returned as the exception text with error status.
			LogHelper.generalError(e); // <- Fehlermeldung in Log-Datei

			status.setError();

			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		// Reached only on the success path; every earlier return has already called setError.
		status.setOk();

		return output;
	}
	
}
