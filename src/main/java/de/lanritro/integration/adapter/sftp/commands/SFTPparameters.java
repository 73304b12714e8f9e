package de.lanritro.integration.adapter.sftp.commands;

import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Holds the SFTP adapter settings read from a parameter map. Most string values are stored
 * URL-encoded as UTF-8, and the getters return the encoded form, so "in box" becomes "in+box".
 */
public class SFTPparameters
{
	
	private String host; //the remote sftp server host name or IP
	private int port; //the remote sftp server port number
	private String login; //your login on the remote sftp server
    private String password; //your password on the remote sftp server
    private String privateKey=null; 
    private String userID=null;
    private String dir=null; //the directory on the remote sftp server on which the file transfer is to operate
    private String delete=null; //(true means "delete after transfer")
    private boolean deleteFlag=true; //(boolean representation of "delete(true means "delete after transfer")
   	private int timeout=30000; //timeout value for socket operations going to/coming from the remote sftp server. 
   	private int time_delay=1800; //delay, taken from the "timeout" parameter
    private int max; 
	private int trialNr=3; //number of attempts to deliver a package
	
	/*
	 * Type of the input. Defaults to "modules" if max is 1, otherwise "directory".
	 */
	private String input_type=null; 
	
	/*
	 * Use this parameter to define the remote file name to be manipulated. Use great care in defining this 
	 * parameter as it may result in unintended deletions of remote files!
	 */
	private String remoteFileName=null;
	
	private String action=null;
	private Object input=null;           
	private String localDir=null;
	private String filter=null;
	private String webPort=null;
	
	
	public SFTPparameters(Map data) throws MissingParameterException, UnsupportedEncodingException
	{
		try 
		{
			this.webPort=X4ConfigFactory.get().getValue("x4.webContainerURL");
			// A null or unreadable config value also ends up in the catch below, and is reported
			// as a missing "webPort".
			if(!this.webPort.trim().toLowerCase().startsWith("http:"))//add http if needed
				this.webPort="http:"+this.webPort;
		}
		catch (Exception e) 
		{
			throw new MissingParameterException("webPort");
		}
		try
		{
			// A missing "action" key gives null here, and that is turned into
			// MissingParameterException.
			this.action=data.get("action").toString();
		}
		catch(NullPointerException npe) //the parameter "action" is not optional
		{
			throw new MissingParameterException("action"); 
		}
		this.initParameter(data);
	}
	
	private void initParameter(Map data) throws MissingParameterException, UnsupportedEncodingException
	{
		 this.input=data.get("input");//input is optional
		 this.localDir=(String)data.get("lokalDir");
         // The separator is added before encoding, so it is encoded too: "out" becomes "out/" and
         // then "out%2F".
         if(!this.localDir.endsWith("/") && !this.localDir.endsWith("\\"))
        		 this.localDir+="/";
         this.localDir=URLEncoder.encode(localDir,"UTF-8");
         this.filter=(String)data.get("filter");
         if(this.filter!=null)
        	 this.filter=this.filter.trim();
         // A blank or absent filter becomes "*", which URL encoding leaves unchanged.
         if(this.filter==null || this.filter.length()==0)
        	 this.filter="*";
         
         this.filter=URLEncoder.encode(filter,"UTF-8");
         this.host=URLEncoder.encode((String)data.get("host"),"UTF-8");
         if(this.host==null)
             throw new MissingParameterException("host");
         String portStr=null;
         portStr= URLEncoder.encode((String)data.get("port"),"UTF-8");
         if(portStr==null)
             throw new MissingParameterException("port");
         // The port is parsed as a short, so values above 32767 raise NumberFormatException.
         this.port=Short.parseShort(portStr);
         this.login=URLEncoder.encode((String)data.get("login"),"UTF-8");
         if(this.login==null)
             throw new MissingParameterException("login");
         this.password=URLEncoder.encode((String)data.get("password"),"UTF-8");
         if(this.password==null)
             throw new MissingParameterException("password");
         this.privateKey=URLEncoder.encode((String)data.get("privatekey"),"UTF-8");
         // A blank key counts as absent. A key without a user ID is rejected below.
         if(this.privateKey.trim().length()<1)
        	 this.privateKey=null;
         this.userID=URLEncoder.encode((String)data.get("userid"),"UTF-8");
         if(this.userID.trim().length()<1)
        	 this.userID=null;
         if(this.privateKey!=null && this.userID==null)
        	 throw new MissingParameterException("privateKey and/or userID");
         this.dir=(String)data.get("dir");
         if(this.dir==null)
        	 throw new MissingParameterException("dir");
         if(!this.dir.endsWith("/") && !this.dir.endsWith("\\"))
      		 this.dir+="/";
         this.dir=URLEncoder.encode(dir, "UTF-8");
         // Only transfer actions need "delete". For list, delete and mkdir the string stays null
         // and deleteFlag keeps its default of true.
         if(!action.equalsIgnoreCase("list") && !action.equalsIgnoreCase("delete") && !action.equalsIgnoreCase("mkdir"))
         {
        	 this.delete=(String)data.get("delete"); //true means "delete after transfer"
        	 // Only "true" or "false" is accepted, in any case. Any other value is reported as a
        	 // missing parameter.
        	 if( this.delete==null ||  (!this.delete.equalsIgnoreCase("true") && !this.delete.equalsIgnoreCase("false") ))
        		 throw new MissingParameterException("delete");
        	 if(this.delete.equalsIgnoreCase("true"))deleteFlag=true;
        	 if(this.delete.equalsIgnoreCase("false"))deleteFlag=false;
         }
         
         String str_timeout=URLEncoder.encode((String)data.get("timeout"),"UTF-8");
         if(str_timeout!=null && str_timeout.length()>0)//throws NumberFormatException, if the res is not a valid number 
       	 time_delay=Integer.parseInt(str_timeout);
         String str_max=URLEncoder.encode((String)data.get("max"),"UTF-8");//max is optional
         if(str_max==null || str_max.length()==0)
         {
        	 max=1;
         }
         else
         {
	         // Here 0 means no limit, so "*", "0" and "-5" all give 0. An absent or empty value
	         // gives 1.
	         if(str_max.equalsIgnoreCase("*"))
	        	 max=0; //that means that all kinds of packages can be downloaded of a specified tree
	         else
	         {
	        	 max=Integer.parseInt(str_max);
	        	 if(max<0)
	        		 max=0;
	         }
         }
         
         String str_trialNr=URLEncoder.encode((String)data.get("retries"),"UTF-8");
 		if(str_trialNr!=null && str_trialNr.length()>0)//throws NumberFormatException, if the res is not a valid number 
 		      trialNr=Integer.parseInt(str_trialNr);
 		input_type=URLEncoder.encode((String)data.get("input_type"),"UTF-8");	
 		// The default depends on max, so max has to be parsed before this point. With max 1 the
 		// type is "modules"; with 0 (unlimited) or any other value it is "directory".
 		if(input_type==null)
 		{
 			if(max==1)	
 				input_type="modules";
 			else
 				input_type="directory";
 		}	
         
 		remoteFileName=URLEncoder.encode((String)data.get("documentname"),"UTF-8");
 		// Removing or transferring files needs a document name or a filter to choose the remote
 		// files.
 		if(action.equalsIgnoreCase("delete") || action.equalsIgnoreCase("rmdir") || action.equalsIgnoreCase("receive") || action.equalsIgnoreCase("send"))
 		{
 			if(remoteFileName==null || remoteFileName.trim().length()==0)
 				if(filter==null || filter.trim().length()==0)
 					throw new MissingParameterException("documentname or filter");
 		}

	}

	public String getAction()
	{
		return this.action;
	}

	public String getDelete()
	{
		return this.delete;
	}
	
	public boolean isDeleteFlag()
	{
		return this.deleteFlag;
	}

	public String getDir()
	{
		return this.dir;
	}

	public String getFilter()
	{
		return this.filter;
	}

	public String getHost()
	{
		return this.host;
	}

	public Object getInput()
	{
		return this.input;
	}
	
	public String getInput_type()
	{
	 return this.input_type;
	}
	
	public String getLocalDir()
	{
		return this.localDir;
	}

	public String getLogin()
	{
		return this.login;
	}

	public int getMax()
	{
		return this.max;
	}

	public String getPassword()
	{
		return this.password;
	}

	public int getPort()
	{
		return this.port;
	}
	
	public String getPrivateKey()
	{
		return this.privateKey;
	}

	
	public String getRemoteFileName()
	{
		return this.remoteFileName;
	}
	
	public int getTime_delay()
	{
		return this.time_delay;
	}
	
	public int getTimeout()
	{
		return this.timeout;
	}
	
	public int getTrialNr()
	{
		return this.trialNr;
	}
	
	public String getUserID()
	{
		return this.userID;
	}
	
	public String getWebPort()
	{
		return this.webPort;
	}
	
	/**
	 * Changing max later does not recompute the input_type default.
	 */
	public void setMax(int max)
	{
		this.max=max;
	}

}
