/*
 * Servlet that starts a workflow from a form submission. service reads the x4-prefixed control
 * parameters, turns every other parameter into an XML document and checks the login against the
 * server looked up once at class load. It then either runs the workflow and writes back its
 * result, or starts the workflow in the background and reports its pid. Every session attribute
 * goes along as context, except those removed because they share a name with a request parameter.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.iXservClient;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class HTTPFormStarter extends HttpServlet{
	private static final long serialVersionUID = 7419026149856245201L;
	private static final String CONTENT_TYPE = "text/plain; charset=iso-8859-1";
	private final static Logger logger = Logger.getLogger(HTTPFormStarter.class);
	private static final i_iXjava server;
	
	static{
		try {
			// Runs once when the class loads. A failed lookup rethrows as RuntimeException, so
			// class initialisation fails and the servlet cannot be used.
			server = (i_iXjava)iXservClient.lookup(Keywords.IXSERV);
		} catch (NamingException e) {
			LogHelper.generalError(e);
			throw new RuntimeException(e);
		}
	}
	
	 protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// Plain text is the default for the messages below; printResult may replace it with the
		// result's own MIME type.
		response.setContentType(CONTENT_TYPE);
		

		//process name
		String process = extractParameter("x4process", request);
		
		//user login
		String login = extractParameter("x4login", request);
		//user password
		String password = extractParameter("x4password", request);
		
		String asynch;
		boolean synch = true;
		asynch = extractParameter("x4asynch", request);
		// Only the exact lowercase "true" selects the asynchronous start. Any other value, or no
		// value, keeps the synchronous path.
		if(asynch!=null && asynch.equals("true")){
			synch = false;
		}
		// The document is built before validation, so matching session attributes are removed even
		// when the request is rejected afterwards.
		Document doc = extractParameters(request);
		logger.debug("login: "+login);
		logger.debug("password: "+(password == null ? null : "******"));
		logger.debug("process: "+process);
		logger.debug("synch: "+synch);
		logger.debug("data: "+doc.asXML());
		// Checks run in order: process, then login, then the credentials. Each failure writes one
		// line and returns.
		if(process ==null || process.trim().length()<1){
			response.getWriter().println("Missing argument: 'process'");
			return;
		}
		if(login ==null || login.trim().length()<1){
			response.getWriter().println("Missing argument: 'login'");
			return;
		}
		String userID;
		userID = checkAccess(login, password);
		logger.debug("Check result (userID): "+userID);
		// checkAccess returns an empty string both for a rejected login and for any exception from
		// the server, so both cases show this message.
		if("".equals(userID)){
			response.getWriter().println("Access denied. Login or password is incorrect.");
			return;
		}
		try{
			if(synch){
				logger.info("Synchronously starting process: "+process);
				// The context is gathered after extractParameter and extractParameters removed the
				// session attributes named like request parameters.
				Result result = server.executeWorkflow(userID, 
						process.trim(), 
						getSessionContextParams(request.getSession()),
						doc);
				printResult(result, response);
			}else{
				logger.info("Asynchronously starting process "+process);
				long pid = server.startWorkflow(userID,
						process.trim(),
						getSessionContextParams(request.getSession()),
						doc);
				// The pid is sent both as the X-X4-Pid header and in the body.
				response.addHeader("X-X4-Pid", Long.toString(pid));
				response.getWriter().println("Pid: "+pid);
			}
		}catch(Exception e){
			// Any failure from the server becomes a one-line message in the body and is not logged
			// here.
			response.getWriter().println("Error: "+e.getMessage());
		}
	}
	 
	 /**
	  * Writes a workflow result as pid and numeric status headers, then sends a redirect when the
	  * result text starts with one of the listed schemes, or else streams the raw result with its
	  * MIME type and encoding. A null result or null document leaves the body empty. An exception
	  * is written as a text line and is only logged when that write also fails.
	  */
	 private static final void printResult(Result result, HttpServletResponse response){
		 try{
			 if(result != null){
				 response.addHeader("X-X4-Pid", Long.toString(result.getPid()));
				 response.addIntHeader("X-X4-Status", result.getNumStatus());
				 X4Document x4doc = result.getResultAsX4Document();
				 if(x4doc!=null){
					 String content = x4doc.getAsString();
					 // Example: a result text beginning with "https:" is treated as a target for a
					 // redirect, not as content.
					 if(content.startsWith("http:")
							 ||content.startsWith("https:")
							 ||content.startsWith("file:")
							 ||content.startsWith("ftp:")){
						 response.sendRedirect(content);
					 }else{
						 String encoding = x4doc.getEncoding();
						 if(encoding == ""){
							 encoding ="UTF-8";
						 }
						 // Replaces the text/plain type set in service.
						 response.setContentType(x4doc.getMimeType()+";charset="+encoding);
						 streamCopy(x4doc.getAsInputStream(), response.getOutputStream());
					 }
				 }
			 }
		 }catch(Exception e){
			 try{
				 response.getWriter().println("Error: "+e.getMessage());
			 }catch(IOException e1){
				 logger.warn("Error while writing out an Errormessage to HTTP:",e1);
				 logger.warn("Original errors was:",e);
			 }
		 }
	 }
	 
	private static void streamCopy(InputStream source, OutputStream destination) throws IOException{
		// Copies in 4096-byte chunks until read returns -1. Neither stream is closed here.
		byte[] buffer = new byte[4096];
		int count=source.read(buffer);
		while(count!=-1){
			destination.write(buffer, 0, count);
			count = source.read(buffer);
		}
	}
	 
	
	 private static final String checkAccess(String login, String password){
		 try{
			 // The password is upper-cased before the check, and a missing password is sent as an
			 // empty string.
			 return server.checkAccess(login, password==null?"":password.toUpperCase());
		 }catch(Exception e){
			 LogHelper.generalError(e);
			 return "";
		 }
	 }
	 
     private static final String extractParameter(String name, HttpServletRequest request){
		 String param = request.getParameter(name);
		 // Removing the session attribute with the same name keeps getSessionContextParams from
		 // passing it on as context.
		 request.getSession().removeAttribute(name);
		 return param;
	 }
     
     /**
      * Builds a document from the request parameters,
      * leaving out x4process, x4login and x4password.
      */
     private static final Document extractParameters(HttpServletRequest request){
		    // Uses the request's declared character encoding, which is null when the client
		    // declared none.
		    Document doc = DocumentFactory.getInstance().createDocument(request.getCharacterEncoding());
		    logger.debug("encoding: "+request.getCharacterEncoding());
		    
		    Element root = doc.addElement("parameters");
			Enumeration paramNames = request.getParameterNames();
			while(paramNames.hasMoreElements()){
				 String name = (String) paramNames.nextElement();
				 if(!"x4process".equals(name)
						 && !"x4login".equals(name)
						 && !"x4password".equals(name)){
					 // Names starting with "btn" are stored with the fixed text "x", so
					 // btnSave=Save becomes an element btnSave with text x.
					 if(name.startsWith("btn")){
						 root.addElement(name).setText("x");
						 continue;
					 }
					 try{
						 String value = request.getParameter(name);
						 logger.debug(name+": "+value);
						 request.getSession().removeAttribute(name);
						 root.addElement(name).setText(value);
					 }catch(Exception e){
						 // When reading or setting the value fails, an empty element is still
						 // added, so the name stays in the document.
						 root.addElement(name);
					 }
				 }
			}
			return doc;
	 }
	 
	 private static final Map getSessionContextParams(HttpSession session){
		 // Copies the attributes into a new Hashtable, so the workflow gets a map separate from
		 // the session, though the value objects are shared.
		 Map params = new Hashtable();
		 Enumeration en = session.getAttributeNames();
		 while(en.hasMoreElements()){
			 String key = (String)en.nextElement();
			 params.put(key, session.getAttribute(key));
		 }
		 return params;
	 }
}
