/*
 * Serializable holder that pairs a process id with an arbitrary result object and an engine
 * status. The status is kept as an XML string. Setting it also derives a numeric status from a
 * Transition's To/Status element, and getNumStatus parses the stored string again on every call.
 * The result can be unwrapped through nested Result objects or converted to an X4Document from
 * several source types.
 */
package de.lanritro.integration.server.api;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class Result implements Serializable
{
	private static final long serialVersionUID = 2347703725760653466L;
	
	private Object result = null;
	private long pid = 0;
	private int numStatus = 0;
	private Object status = null;

	public Result(){
	}
	
	public Result(long pid, Object res)
	{
		this.pid=pid;
		this.result=res;
	}
	
	public Object getResult()
	{
		// Unwraps recursively, so a Result holding a Result that holds X returns X.
		if ( result != null && result instanceof de.lanritro.integration.server.api.Result )
		{
			return ( (Result) result ).getResult();
		}
		else
		{
			return result;
		}
	}
	
	public X4Document getResultAsX4Document(){
		if ( result == null ) { // result object could be null
			// A null result yields an empty document rather than null.
			return X4DocumentFactory.createX4Document( new byte[ 0 ], null, null );
		}
		
		if ( result instanceof X4Document ) {
			return (X4Document) result;
		} else if ( result instanceof InputStream ) {
			try {
				InputStream ixin = (InputStream) result;
				return X4DocumentFactory.createX4Document(ixin, null, null);
			} catch (Exception e) {
				// Conversion failures are logged and reported as null, unlike unsupported types,
				// which throw.
				LogHelper.generalError(e);
				return null;
			}
		} else if ( result instanceof Document ) {
			try {
				Document ixin = (Document) result;
				return X4DocumentFactory.createX4Document(ixin.getDocument());
			} catch (Exception e) {
				LogHelper.generalError(e);
				return null;
			}			
		}
		else {
			// Any type not handled above, such as a String, ends here.
			throw new IllegalStateException("unsupported type ["+(result!=null?result.getClass():null)+"]");
		}
	
	}
	
	public long getPid()
	{
		return this.pid;
	}
	
	public void setResult( Object object ) {
		result = object;
	}
	public void setPid( long pid ) {
		this.pid = pid;
	}
	
		
	public Object getStatus() {
		return status;
	}
	public void setStatus(Object object) {
		// The cast makes a non-String status throw ClassCastException before anything is stored. A
		// non-numeric To status throws NumberFormatException, so status stays unchanged.
		String tmp = extractStatusFromEngineStatus((String)object);
		if ( tmp != null)
				setNumStatus(Integer.parseInt(tmp));
		status = object;
	}
	
	
	public static String extractStatusFromEngineStatus(String engine_status) {
		List res=null;
		String status=null;
		
		// Returns null for null, empty or unparsable input, and also when no Transition element
		// exists.
		if(engine_status==null || engine_status.length()==0) return null;
		try {
			Document wf = DocumentHelper.parseText( engine_status );
			if(wf.selectSingleNode("//Engine_status/Transition")==null)	return status;
			Node transition = wf.selectSingleNode("//Engine_status/Transition");
			
			res = transition.selectNodes("./From");
			Iterator i = res.iterator();
			
			res = transition.selectNodes("./To");
			i = res.iterator();
			// With two To elements whose Status values are 3 and 5, the result is "5". A To
			// without a Status child throws inside the try block, so the method returns null.
			while (i.hasNext()) {
				Element elm= (Element)i.next();
				status = elm.selectSingleNode("Status").getText();	// the last "To" wins
			}
			
		} catch ( Exception e ) {
			LogHelper.generalError( e );
			return null;
		}
		return status;
	}
	
	/**
	 * Whenever status is non-null, this recomputes from the stored string and overwrites any value
	 * from setNumStatus. Here selectSingleNode takes the first matching To, and a non-numeric
	 * value throws NumberFormatException, which is not caught.
	 */
	public int getNumStatus() {
		if(status!=null){
			Document doc = null;
			try {
				doc = DocumentHelper.parseText((String) status);
				numStatus = Integer.parseInt(doc.selectSingleNode("/Engine_status/Transition/To/Status").getText());
			} catch (DocumentException e) {
				LogHelper.generalError(e);
			}
		}
		return numStatus;
	}
	public void setNumStatus(int i) {
		numStatus = i;
	}
	

}
