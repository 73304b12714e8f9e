package de.lanritro.integration.adapter.map;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This class represents the results of a stylesheet transformation. The result can contain
 * log entries and params and the state of the action and a new result document.
 * It is the class which the TransformerOutputParser produces while parsing the output
 * of an xsl style sheet transformation.
 *
 * @see TransformerOutputParser
 *
 */
public class XmapProcessingInstructions {
	
	/**
	 *Simple class to represent one log entry in XmapProcessingInstructions.
     */
	public class LogInfo {
        /** A number specifying the level of the log entry */
        private String number = null;
        /** The message of the log entry */
        private String text = null;
        
		/**
		 * LogInfo is an inner, non-static class, so an instance needs an enclosing object, for
		 * example pi.new LogInfo("2", text). Xmap.clog matches the number by prefix: 3 is error, 2
		 * is warn, 1 is info.
		 */
		public LogInfo(String number, String text) {
		    this.number = number;
			this.text = text;
		}
		public String getNumber(){
			return number;
		}
		public void setNumber (String number){
			this.number = number;
		}
		public String getText(){
			return text;
		}
		public void setText(String text){
			this.text = text;
		}
	}
	
    /** All the log entries */
    private Vector logs = new Vector();
    /** All the parameter entries */
    private Hashtable params = new Hashtable();
    /** The state of the result document of the stylesheet transformation */
    private Integer state = null;
    /** States whether the result document should be represented as null object */
    private boolean noResult = false;
    /** The result document of the xsl stylesheet transformation */
    private X4Document result = null;
    
    /**
     * Creates an empty XmapProcessingInstructions object
     */
    public XmapProcessingInstructions() {
    }
       
    /**
     * Returns the live vector. Changes made by the caller change this object.
     */
    public Vector getLogs() {
        return logs;
    }

    public void addLog(LogInfo log) {
        this.logs.add(log);
    }

    /**
     * Returns the live table. Xmap copies its entries into the action's dynamic output parameters.
     */
    public Hashtable getParams() {
        return params;
    }

    /**
     * Hashtable throws on a null key or value.
     */
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Return the state of the stylesheet transformation
     * @return The state of the transformation
     */
    public Integer getState() {
        return state;
    }

    /**
     * Set the state of the stylesheet transformation
     * @param state The state of the transformation
     */
    public void setState(Integer state) {
        this.state = state;
    }
    
    /**
     * Return whether there is a state set for the stylesheet transformation
     * @return True when a state is set, false otherwise
     */
    public boolean isStateSet() {
        // A null state means the stylesheet gave none, and the action keeps its own status.
        if(state != null) {
            return true;
        }
        return false;
    }

    /**
     * Return the result document produced by the stylesheet transformation
     * @return The result of the transformation
     */
    public X4Document getResult() {
        return result;
    }

    /**
     * Set the result document which has been produced by the stylesheet transformation
     * @param resultDoc The result of the transformation
     */
    public void setResult(X4Document resultDoc) {
        this.result = resultDoc;
    }
    
    /**
     * Return whether there is a result document produced by the stylesheet transformation
     * @return True when there is a result document, false otherwise.
     */
    public boolean isResult() {
        // Independent of noResult; both flags can be true together.
        if(result != null) {
            return true;
        }
        return false;
    }

    /**
     * Return whether no result has been produced by the stylesheet transformation
     * @return True when there is no result document produced, false otherwise.
     */
    public boolean isNoResult() {
        // Xmap applies this after any result document, so it always yields a null result.
        return noResult;
    }

    /**
     * Set whether no result has been produced by the stylesheet transformation
     * @param noResult - True when the case that no result is produced, false otherwise.
     */
    public void setNoResult(boolean noResult) {
        this.noResult = noResult;
    }
}
