/*
 * Gathers and checks the settings for one FTP action from a parameter map and from the configured
 * web-container URL. Most string values are URL-encoded so callers can place them directly into a
 * query string. The constructor reads webPort and action before initParameter, because several
 * checks there depend on the action. A missing or invalid required value ends construction with a
 * MissingParameterException naming it. After construction the object is read through getters; only
 * max and append can be changed.
 */
package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FTPparameters {
	private String host, 
	login, 
	password, 
	dir = null, 
	delete = null, 
	mode = null, 
	input_type = null, 
	remoteFileName = null, 
	action = null,
	localDir = null,
	filter = null,
	webPort = null;
	private boolean deleteFlag = true, append = false, toXML = false;
	/**
	 * Defaults apply when the map gives no value: timeout 30000, time_delay 1800, and 3 trials.
	 */
	private int port,
	timeout = 30000,
	time_delay = 1800,
	max,
	trialNr = 3;
	private Object input = null;
	
	
	public FTPparameters(Map params) throws MissingParameterException, UnsupportedEncodingException {
		
		try {
			webPort = X4ConfigFactory.get().getValue("x4.webContainerURL");
			if (!webPort.trim().toLowerCase().startsWith("http:")) {
				webPort ="http:" + webPort;
			}
		} catch(Exception ex) {
			throw new MissingParameterException("webPort");			
		}
		
		try {
			// A missing action makes toString throw a NullPointerException, which is reported as
			// the missing parameter "action".
			action = params.get("action").toString();
		} catch(NullPointerException e) {
			throw new MissingParameterException("action");
		}		
		
		initParameter(params);
	}	
	
	private void initParameter(Map params) throws MissingParameterException, UnsupportedEncodingException {		
		input = params.get("input");
		
		//localPath is local!!!
		localDir = (String)params.get("lokalDir");
		// A trailing separator is added before encoding, e.g. "C:\tmp" becomes "C:\tmp/" and then
		// "C%3A%5Ctmp%2F".
		if (!localDir.endsWith("/") && !localDir.endsWith("\\")) {
			localDir += "/";
		}
		localDir = URLEncoder.encode(localDir, "UTF-8");
		
		filter = (String)params.get("filter");
		if (filter != null) {
			filter = filter.trim();
		}
		// A blank or absent filter becomes "*", which URLEncoder leaves unchanged.
		if (filter == null || filter.length() == 0) {
			filter = "*";
		}
		filter = URLEncoder.encode(filter, "UTF-8");
		
		host = URLEncoder.encode((String)params.get("host"), "UTF-8");
		if (host == null) {
			throw new MissingParameterException("host");
		} 
		
		String portStr = URLEncoder.encode((String)params.get("port"), "UTF-8");
		if (portStr == null) {
			throw new MissingParameterException("port");
		} 
		// Short.parseShort caps the port at 32767; a larger or non-numeric value throws
		// NumberFormatException out of the constructor.
		port = Short.parseShort(portStr); 
		
		login = URLEncoder.encode((String)params.get("login"), "UTF-8");
		if (login == null) {
			throw new MissingParameterException("login");
		} 
		
		password = URLEncoder.encode((String)params.get("password"), "UTF-8");
		if (password == null) {
			throw new MissingParameterException("password");
		} 
		
		dir = (String)params.get("dir");
		if (dir == null) {
			throw new MissingParameterException("dir");
		}
		if (!dir.endsWith("/") && !dir.endsWith("\\")) {
			dir += "/";
		}
		dir = URLEncoder.encode(dir, "UTF-8");
		
		// Only for actions other than list, delete and mkdir is delete required, and it must be
		// "true" or "false" in any case.
		if (!action.equalsIgnoreCase("list") && 
				!action.equalsIgnoreCase("delete") && 
				!action.equalsIgnoreCase("mkdir")) {
			
			delete = URLEncoder.encode((String)params.get("delete"), "UTF-8");
			if (delete == null || (!delete.equalsIgnoreCase("true") && !delete.equalsIgnoreCase("false"))) {
				throw new MissingParameterException("delete");								
			}
			
			if (delete.equalsIgnoreCase("true")) {
				deleteFlag = true;
			}
			
			if (delete.equalsIgnoreCase("false")) {
				deleteFlag = false;
			}
		}
		
		mode = URLEncoder.encode((String)params.get("transfer_mode"), "UTF-8");
		// transfer_mode must be "active" or "passive"; any other value is reported under the name
		// "mode".
		if (mode == null || (!mode.equalsIgnoreCase("active") && !mode.equalsIgnoreCase("passive"))) {			
			throw new MissingParameterException("mode");
		}
		
		String str_timeout = URLEncoder.encode((String)params.get("timeout"), "UTF-8");
		if (str_timeout != null && str_timeout.length() > 0) {
			// A single timeout value sets both time_delay and timeout, e.g. "5000" makes both
			// 5000.
			time_delay = Integer.parseInt(str_timeout);
			timeout = time_delay;
		}
		
		String str_max = URLEncoder.encode((String)params.get("max"), "UTF-8");			
		if (str_max == null || str_max.length() == 0) {
			max = 1;
		} else {
			// max is 1 when blank, 0 for "*", and a negative number is also clamped to 0.
			if (str_max.equalsIgnoreCase("*")) {
				max = 0;
			} else {
				max = Integer.parseInt(str_max);
				if (max<0) {
					max = 0;
				}
			}
		}
		
		String str_trialNr = URLEncoder.encode((String)params.get("retries"), "UTF-8");
		if (str_trialNr != null && str_trialNr.length() > 0) {
			trialNr = Integer.parseInt(str_trialNr);
		}
		
		input_type = URLEncoder.encode((String)params.get("input_type"), "UTF-8");
		if (input_type == null) {
			// This default depends on max, so max has to be parsed before input_type.
			if (max == 1) {
				input_type = "modules";
			} else {
				input_type = "directory";
			}
		}
		
		if (params.get("append")!=null) {
			String str_append = URLEncoder.encode((String)params.get("append"), "UTF-8");
			// Any value other than "true", ignoring case, leaves append false.
			if (str_append.equalsIgnoreCase("true")) {
				append = true;
			}
		}
		
		remoteFileName = URLEncoder.encode((String)params.get("documentname"), "UTF-8");		
		
		// These actions need either a document name or a filter to select what they act on.
		if (action.equalsIgnoreCase("delete") || 
				action.equalsIgnoreCase("deldir") || 
				action.equalsIgnoreCase("receive") || 
				action.equalsIgnoreCase("send")) {
			if ((remoteFileName == null || remoteFileName.trim().length() == 0) &&
					(filter == null || filter.trim().length() == 0)) {
				throw new MissingParameterException("documentname or filter");
			}
		}
		
		if (params.get("toXML")!=null) {
			String str_toXML = URLEncoder.encode((String)params.get("toXML"), "UTF-8");
			// Surrounding whitespace is ignored here, unlike the append check.
			if (str_toXML != null && str_toXML.trim().equalsIgnoreCase("true")) {
				toXML = true;
			}
		}
	}
	
	/**
	 * 
	 * @return action
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * 
	 * @return append
	 */
	public boolean isAppend() {
		return append;
	}

	/**
	 * 
	 * @return delete
	 */
	public String getDelete() {
		return delete;
	}

	/**
	 * 
	 * @return deleteFlag
	 */
	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * 
	 * @return dir
	 */
	public String getDir() {
		return dir;
	}

	/**
	 * 
	 * @return host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 
	 * @return input_type
	 */
	public String getInput_type() {
		return input_type;
	}

	/**
	 * 
	 * @return login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * 
	 * @return max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * 
	 * @return mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * 
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 
	 * @return remoteFileName
	 */
	public String getRemoteFileName() {
		return remoteFileName;
	}

	/**
	 * 
	 * @return time_delay
	 */
	public int getTime_delay() {
		return time_delay;
	}
	
	/**
	 * 
	 * @return trialNr
	 */
	public int getTrialNr() {
		return trialNr;
	}

	/**
	 * 
	 * @return timeout
	 */
	public int getTimeout() {
		return timeout;
	}	
	
	/**
	 * @return filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * 
	 * @return input
	 */
	public Object getInput() {
		return input;
	}
	
	/**
	 * @return localDir
	 */
	public String getLocalDir() {
		return localDir;
	}
	
	/**
	 * @return webPort
	 */
	public String getWebPort() {
		return webPort;
	}
	
	/**
	 * 
	 * @param max	sets a max parameter
	 */
	public void setMax(int max) {
		// Overrides the value parsed from the map; input_type is not recomputed.
		this.max = max;
	}

	/**
	 * 
	 * @param append	sets append parameter
	 */
	public void setAppend(boolean append) {
		this.append = append;
	}
	
	/**
	 * 
	 * @return toXML
	 */
	public boolean isToXML() {
		return toXML;
	}	
}
