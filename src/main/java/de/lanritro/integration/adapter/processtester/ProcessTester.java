package de.lanritro.integration.adapter.processtester;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.zipadapter.ZipAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 *
 * ProcessTester executes workflows with input files from the repository, stores
 * the results and compares them with the expected output files.
 */
public class ProcessTester implements Adapter {
	
    /**
     * Logger for the ProcessTester.
     */
    private static final Logger logger = Logger.getLogger(ProcessTester.class);

    /**
     * Status instance for the transport result.
     */	
	private Status status = new Status();
	
	/**
	 * Handler for the external xserv.
	 * Set by createXserv().
	 */
    private i_iXjava myXserv; 
	
	/**
	 * JavaBean to carry the configuration settings.
	 */
    private ZipAdapter.Configuration cbean = new ZipAdapter.Configuration();	
    
    
    
    /**
     * Implementation and main entry point for the adapter. For every Process element of the input
     * document the workflow is executed with each of its input files.

     * @param input X4Document which provides the processes and files to test
     * 
     * @return document with one Process element per executed file, or an error document
     */
       
    public X4Document execute(X4Document input) {
    	String strX4Repository = "";
    	Document outputDocument = null;
    	SAXReader xmlReader = X4XMLReaderFactory.createSAXReader();
        try {
        	outputDocument = DocumentHelper.parseText("<Data/>");

            strX4Repository = X4ConfigFactory.get().getValue("x4.xstore.repositoryPath");
            if (!strX4Repository.endsWith("/") && !strX4Repository.endsWith("\\")){
            	strX4Repository = strX4Repository + "/";
            }
        	// The return value is ignored; if the lookup fails, every workflow call fails inside
        	// the per-file catch, so each file gets an Error attribute instead of aborting the
        	// run.
        	createXserv();
        	List lstProcesses = input.getAsDocument().selectNodes("//Process");
        	Iterator itIt = lstProcesses.iterator();
        	
            while (itIt.hasNext()){
            	long lPID = -1;
            	long lState = -10;
            	long processTime = 0;
            	Element eProcess = (Element)itIt.next();
            	// User, Name, Input, Output and Result must exist in the process element; a
            	// missing one throws outside the per-file try and ends the whole run with an error
            	// document.
            	String iUserID = eProcess.selectSingleNode("User").getStringValue();
            	String strName = eProcess.selectSingleNode("Name").getStringValue();
            	File userDir = resolveInside(new File(strX4Repository), iUserID);

            	List lstFiles = eProcess.selectNodes("Files");
            	Iterator itFiles = lstFiles.iterator();
            	long numFiles =0;
            	
            	logger.debug("Processing process " + strName);
            	while (itFiles.hasNext()){
            		numFiles++;
            		//getting time needed to process a single file
            		long fileStartTime = System.currentTimeMillis();
            		
            		// One Process element is added per Files element, before any step that can
            		// fail, so a per-file error is still recorded on it.
            		Element eResult = outputDocument.getRootElement().addElement("Process");
            		eResult.addAttribute("Name", strName);
            		Element eFiles = (Element)itFiles.next();
            		String strInput = eFiles.selectSingleNode("Input").getStringValue();
            		String strOutput = eFiles.selectSingleNode("Output").getStringValue();
            		String strResult = eFiles.selectSingleNode("Result").getStringValue();
            		eResult.addAttribute("Input", strInput);

            		// Input resolution and parsing sit outside the per-file try, so a bad or
            		// unreadable input file aborts the whole run and the partial output is
            		// discarded.
            		File fInput = resolveInside(userDir, strInput);
            		Document docInputData = xmlReader.read(fInput); 

            		// Reset per file so a failed workflow call reports PID -1 and State -1 rather
            		// than the previous file's values.
            		lPID = -1;
            		lState = -1;

            		FileOutputStream fos = null;            		
            		
            		try{
            			long startTime = System.currentTimeMillis();
            			// ExecutionTime covers only this call; the file time below also includes
            			// writing and comparing the result.
            			Result objResult = myXserv.executeWorkflow(iUserID, strName, null, docInputData);
            			long endTime = System.currentTimeMillis();
                    
                    	// getting the time (in ms) needed to execute only one document 

                    	long time = endTime - startTime;
                    	processTime = processTime + time;
                    	eResult.addAttribute("ExecutionTime", Long.toString( (time)));
                    	logger.debug("Execution time " + time);

            			X4Document docResultData = objResult.getResultAsX4Document();

                    	lPID = objResult.getPid();
                    	lState = objResult.getNumStatus();
                    	
            			// The result is written to file and compared only when the workflow
            			// returned a document.
            			if (docResultData != null && !"".equals(strResult)){
            				eResult.addAttribute("Result", strResult);

        					fos = new FileOutputStream(resolveInside(userDir, strResult));
        					fos.write(docResultData.getAsByteArray());
        					fos.close();
            				
            				if (!"".equals(strOutput)){
                				boolean bEqual = true;
                				X4Document docOutputData = null;
                				// The expected output is read as XML first; if it does not parse,
                				// its raw bytes are used instead.
                				try{
                					File fOutput = resolveInside(userDir, strOutput);
                					docOutputData = X4DocumentFactory.createX4Document(xmlReader.read(fOutput));
                				}
                				catch (DocumentException docex){
                					// the document does not seem to be a XML document -> Read the document as byte array
                					int c = 0;
                					byte[] baTemp = new byte[3*1024];
                					FileInputStream in = null;
                					in = new FileInputStream(resolveInside(userDir, strOutput));
                					ByteArrayOutputStream baos = new ByteArrayOutputStream();
                					while ((c = in.read(baTemp, 0, baTemp.length)) != -1) {
                						baos.write(baTemp, 0, c);
                					}
                					in.close();
                					in = null;
                					baos.close();
                  
                					docOutputData = X4DocumentFactory.createX4Document(baos.toByteArray(), null, null);
                				}

                				// Both documents are compared in their byte form; a different
                				// length or any differing byte gives Equal=false.
                				byte[] baOutput = docOutputData.getAsByteArray();
                				byte[] baResult = docResultData.getAsByteArray(); 
                				if (baResult.length == baOutput.length){
                					for (int l = 0; l < baResult.length; l++){
                						if (baResult[l] != baOutput[l]){
                							bEqual = false;
                							// Setting the index to the length ends the loop at the
                							// first mismatch.
                							l = baResult.length;
                						}
                					}
                				}
                				else{
                						bEqual = false;
                				}    
                				// Equal is only added when an Output file is named.
                				eResult.addAttribute("Equal", Boolean.toString(bEqual));
                			}
            			}
            			
            		}
            		catch (Exception e){
            			de.lanritro.integration.logging.LogHelper.generalError(e);
            			eResult.addAttribute("Error", e.toString());
            		}
            		// PID and State are written on both the success and the error path.
            		eResult.addAttribute("PID", Long.toString(lPID));
            		eResult.addAttribute("State", Long.toString(lState));

                    //getting the time (in ms) needed to execute a File
        		 	long fileEndTime = System.currentTimeMillis();
        		 	long fileTime = fileEndTime - fileStartTime;
        			eResult.addAttribute("TimeNeededToProcessAFile", Long.toString((fileTime)));

            		
            	}
            	
            	logger.debug("End processing " + strName);
            	// Integer average guarded against zero files, e.g. 1000 ms over 3 files gives 333
            	// ms.
            	logger.debug("Process: " + strName + " Time: " + processTime + " ms Average time: " + (numFiles > 0 ? processTime / numFiles : 0) + " ms");
            }
            return X4DocumentFactory.createX4Document(outputDocument); 
        }
        catch (Exception e){
        	de.lanritro.integration.logging.LogHelper.generalError(e);
 	       status.setError();
 	       return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

	/**
	 * Resolves name against base and rejects any result outside base, e.g. base /data/repo with
	 * name ../repo2/a.xml gives /data/repo2/a.xml and throws IOException. Canonical paths resolve
	 * ".." and links first; a name that resolves to base itself is allowed.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File baseDir = base.getCanonicalFile();
		File file = new File(baseDir, name).getCanonicalFile();
		String basePath = baseDir.getPath();
		// The trailing separator keeps a sibling such as /data/repo2 from passing the prefix test
		// for /data/repo.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.equals(baseDir) && !file.getPath().startsWith(basePath)) {
			throw new IOException("Path is outside of the repository folder: " + name);
		}
		return file;
	}

	/**
	 * Looks up the server interface through JNDI under Keywords.IXSERV; returns true only for a
	 * non-null result, and any Throwable is logged and gives false.
	 */
	public boolean createXserv(){
		
		boolean state = false;
    	try{
    		   	   		
    		Context ctx = new InitialContext();
    		myXserv = (i_iXjava)ctx.lookup(Keywords.IXSERV); 
    		if (myXserv != null){
    			state = true;
    		}     		

    	}catch(Throwable t){
    		de.lanritro.integration.logging.LogHelper.generalError(t);
    		state = false;
    	}
		
		return state;
	}    
    
    
    
	/**
     * Returns the status.
     * @return A Status object reflecting the status of the adapter.
     */
    public Status getStatus() {
        return status;
    }

	/**
     * Cleanup.
     * @throws AdapterException Standard exception.
     */
	public void cleanup() throws AdapterException {
	}

	/**
     * Gets the configuration bean.
     * @return A JavaBean with the configuration data.
     */
    public Object getConfigurationBean() {
        return cbean;
    }

    /**
     * Initialize the adapter.
     * @param status An instance of class Status.
     * @param actionId Id of the action.
     * @throws AdapterException Standard exception.
     */
	public void init(Status status, long actionId) throws AdapterException {
        // Replaces the default status created with the field, so the caller's status receives the
        // error state.
        this.status = status;
	}
}
