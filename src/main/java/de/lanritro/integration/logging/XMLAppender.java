package de.lanritro.integration.logging;

import de.lanritro.integration.logging.util.string.StringEscapeUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes each event as a <log> element into repositoryPath/userId/log.xml and keeps the file a
 * closed <logs> document after every write.
 */
public class XMLAppender implements Appender{

	/** The Vector that holds all the Filters for this Appender. */
	private Vector filters = new Vector();
	/** The name of the Appender. */
	private String name = "de.lanritro.integration.logging.XMLAppender";
	/** The maximum size of one logfile in kb. */
	private int logSize = 10; //(10 kb)
	/** Integer for number of log files. */	
	private int logCount = 5;
	/** The threshold value as 4 byte Integer (for comparison). */
	private int thresholdValue = 0;
	/** The repository base path. */
	private String repositoryPath = null;
	
	
	public int getLogCount() {
		return logCount;
	}

	public void setLogCount( int logCount ) {
		this.logCount = logCount;
	}
	
	public void setLogCount( String logCount ) {
		this.logCount = Integer.parseInt( logCount );	
	}
	
	public int getLogSize() {
		return logSize;
	}

	public void setLogSize( int logSize ) {
		this.logSize = logSize;
	}
	
	public void setLogSize( String logSize ) {
		this.logSize = Integer.parseInt( logSize );
	}
	
	public void addFilter(Filter filter) {
		this.filters.add(filter);
	}

	public void clearFilters() {
		this.filters.removeAllElements();
	}

	public void close() {
	}

	
	
  	/**
  	 * 
  	 * @param level
  	 * @return String-representation for numeric level
  	 */
  	private String getLevelAsString( int level ) {
		switch (level) {
		case Level.DEBUG_INT: return "Debug";
		case Level.INFO_INT: return "Information";		
		case Level.WARN_INT: return "Warning";		
		case Level.ERROR_INT: return "Error";		
		case Level.FATAL_INT: return "Fatal error";		
		}
		return "Level " + level;
	} 
	
	public synchronized void doAppend(LoggingEvent event) {

		RandomAccessFile randomFile = null;
		
		try {
			// Check if level of log-entry is proper
			if ( event.getLevel().toInt() < this.thresholdValue)
				return;
			
			// Consult the filter chain
			for ( int i = 0; i < this.filters.size(); i++ ) {
				int decision = ((Filter)this.filters.get(i)).decide( event );
				if ( decision == Filter.DENY )
					return;
				if ( decision == Filter.ACCEPT )
					break;
			}
			
			// Always append log entry
			boolean log = true;
				            	
			  
			Element logEl = DocumentHelper.createElement("log");
			  
			// If user id specified write it to log entry
			String userId = "0";
			// A non-numeric user ID throws here. The outer catch then only prints the trace and
			// the event is not written. Negative IDs are logged as "0".
			if ( MDC.getUserId() != null ) {
				userId = MDC.getUserId();
				if ( Integer.parseInt(userId) < 0 )
					userId = "0";
			}
			logEl.addAttribute( "userID" , userId );
			
			// If workflow name specified write it to log entry
			if ( MDC.getWorkflowName() != null ) {
				String msg = MDC.getWorkflowName();
				logEl.addAttribute( "wrkflName", msg );
			}
			
			// If process specified write it to log entry
			if ( MDC.getProcessId() != null ) {
				logEl.addAttribute( "pid", MDC.getProcessId() );
			}
			
			// If start process path specified write it to log entry
			if ( MDC.getStartProcessPath() != null ) {
				String msg = MDC.getStartProcessPath();
				logEl.addAttribute( "startProcessPath", msg );
			}
			
			// Write severity level of log entry			
			logEl.addAttribute( "sev_level", getLevelAsString( event.getLevel().toInt() ) );
			
			// If module specified write it to log entry
			if ( MDC.getModuleId() != null ) {
				logEl.addAttribute( "module", MDC.getModuleId() );
			}
			
			// Write message of log entry						
			String msg = event.getMessage().toString();
			logEl.addAttribute( "msg", msg );
			
			// Write date of log entry 
			NumberFormat format = NumberFormat.getIntegerInstance();
	    	format.setMinimumIntegerDigits( 2 );
		  	Calendar cal = Calendar.getInstance();	    	
      		// Calendar months start at 0, hence the + 1. Day 5 of month index 2 gives "05.03."
      		// followed by the year.
      		logEl.addAttribute( "date", format.format( cal.get(Calendar.DATE) ) + "." + 
    			format.format( cal.get(Calendar.MONTH) + 1 ) + "." + cal.get(Calendar.YEAR) );
      		
      		// Write time of log entry
      		logEl.addAttribute( "time", format.format( cal.get(Calendar.HOUR_OF_DAY) ) + ":" +
      			format.format( cal.get(Calendar.MINUTE) ) + ":" + format.format( cal.get(Calendar.SECOND) ) );
			  
							
      		// If stack trace available write it to log entry
			if ( event.getThrowableInformation() != null ) {
				
				StringBuffer sb = new StringBuffer();
		    	String [] stackTraceLines = event.getThrowableInformation().getThrowableStrRep();
		    	for ( int i = 0; i < stackTraceLines.length; i++ )
		    		sb.append( stackTraceLines[i] + "\n" );
				logEl.setText( StringEscapeUtils.escapeXml(sb.toString()) );
				
			}
		  
			if ( log ) {
				boolean writeHeader = false;
				String path = ( this.repositoryPath + File.separator + userId + File.separator );
				File logFile = new File( path + "log.xml" );
				
				// If file does not exist I have to create it.
				if ( !logFile.exists() ) {
					writeHeader = true;
				} else
				if ( logFile.length() > ( logSize * 1024) ) {
					// Rename existing files 
					File lastFile = new File( path + "log-" + logCount + ".xml" );
					if ( lastFile.exists() ) 
						lastFile.delete();
					// Renaming runs from the highest number down, so each file moves into a slot
					// that is already free. log.xml then becomes log-1.xml.
					for ( int i = logCount; i > 0; i-- ) {
						File olderFile = new File( path + "log-" + (i-1) + ".xml" );
						if ( olderFile.exists() ) 
							olderFile.renameTo( new File( path + "log-" + i + ".xml" ) );
					}
					// Rename current file
					File currentFile = new File( path + "log.xml" );
					currentFile.renameTo( new File( path + "log-1.xml" ) );
					writeHeader = true;
				}
				// After a rollover log.xml no longer exists, so this opens a new empty file and
				// the header is written first.
				randomFile = new RandomAccessFile( logFile, "rw" );							
				if( writeHeader )
					randomFile.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<logs>\n</logs>\n".getBytes("UTF-8") ); /** write XML header */			
				// "</logs>\n" is exactly 8 bytes. The new element overwrites it and the closing
				// tag is written again after it. This relies on the file always ending with those
				// bytes.
				randomFile.seek( randomFile.length() - 8 ); /** position before the closing </logs> tag */				
				randomFile.write( logEl.asXML().getBytes("UTF-8") ); /** write (append) our new logElement. */
				randomFile.write( "\n</logs>\n".getBytes("UTF-8") ); /** close the root element again */
		
				randomFile.close();
			}
		  
		} catch ( Throwable th ) {
			th.printStackTrace();	    
		} finally {
			if ( randomFile != null ) {
				try {
					randomFile.close();
				} catch ( Exception e ) {
				}
			}
		}
		
		
	}

	public ErrorHandler getErrorHandler() {
		return null;
	}

	public Filter getFilter() {
		// Only the first added filter is returned.
		if(this.filters.size()<1)
			return null;
		return (Filter)this.filters.get(0);
	}

	public Layout getLayout() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	public boolean requiresLayout() {
		return true;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
	}

	public void setLayout(Layout layout) {
	}

	public void setName(String name) {
		this.name = name;
	}
	
  	/**
  	 * Returns the numeric level, for example "20000" for INFO, not its name.
  	 */
  	public String getThreshold() {
    	return "" + thresholdValue;
  	}

  	/**
  	 * log4j maps unknown names to DEBUG. If parsing throws, the previous threshold is kept.
  	 */
  	public void setThreshold( String threshold ) {
    	try {
        	thresholdValue = Level.toLevel( threshold ).toInt();      
    	} catch ( Exception e ) {
    	}    
  	}
  	
  	public String getRepositoryPath() {
  		return repositoryPath;
  	}
  	
  	public void setRepositoryPath( String repositoryPath ) {
  		this.repositoryPath = repositoryPath;
  	}
  	
}
