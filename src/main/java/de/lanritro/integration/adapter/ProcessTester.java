/*
 * Runs a batch of workflow test cases described by an input XML document and reports each run as
 * an element of a new <Data> document. For every Process element it looks up the workflow service
 * through JNDI. For each Files child it reads the input file from the user's repository folder,
 * runs the named workflow, writes the result file and compares it byte for byte with the expected
 * output file. Timings, process id, state, errors and the comparison outcome are added as
 * attributes. A failure outside a single workflow call ends the whole run with the exception text
 * as output and status -1.
 */
package de.lanritro.integration.adapter;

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
import java.util.Hashtable;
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

public class ProcessTester implements XadManInterface {

  private static final Logger logger = Logger.getLogger(ProcessTester.class);

  /**
   * Status value that getStatus returns while no run has failed.
   */
  private static final int OK = 1;
  
  /**
   * Set to -1 by execute when a failure aborts the whole run; nothing shown sets it back to OK.
   */
  private int status = OK;

  /**
   * Workflow service found by createXserv; execute calls createXserv before its loop, so every run
   * does a fresh lookup.
   */
  private i_iXjava myXserv;
  
  /**
   * Returns whatever the caller stored under "input", cast to X4Document; a missing entry yields
   * null, and execute then fails when it queries the document.
   */
  private X4Document getInputDocument(Hashtable params) {
    X4Document doc = (X4Document) params.get("input");
    return doc;
  }

  /**
   * Resolves name below repository/userId and rejects results that canonicalise outside the
   * repository. For example, repository "/data/repo/", user "u1" and name "../../x" give
   * "/data/x", which lacks the prefix "/data/repo/" and throws IOException. The repository is
   * joined to userId without a separator, so callers must pass it with a trailing slash, as
   * execute does.
   */
  private static File resolveInRepository(String repository, String userId, String name) throws IOException {
    String basePath = new File(repository).getCanonicalPath();
    // A trailing separator on the prefix keeps a sibling folder such as "/data/repo2" from passing
    // the startsWith test.
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    File file = new File(repository + userId + "/" + name).getCanonicalFile();
    if (!file.getPath().startsWith(basePath)) {
      throw new IOException("Path is outside of the repository: " + userId + "/" + name);
    }
    return file;
  }

  public X4Document execute(Hashtable params) {
    String strX4Repository = "";
    Document outputDocument = null;
    SAXReader xmlReader = X4XMLReaderFactory.createSAXReader();

    try {
      X4Document inputDocument = getInputDocument(params);
      outputDocument= DocumentHelper.parseText("<Data/>");

      strX4Repository = X4ConfigFactory.get().getValue("x4.xstore.repositoryPath");
      // Appended so that resolveInRepository can join the user id directly.
      if(!strX4Repository.endsWith("/") && !strX4Repository.endsWith("\\"))
      {
        strX4Repository += "/";
      }

      createXserv();

      // Every Process element at any depth is a test case; each needs User and Name children.
      List lstProcesses = inputDocument.getAsDocument().selectNodes("//Process");
      Iterator itIt = lstProcesses.iterator();
      while(itIt.hasNext())
      {
        // Start values; PID and state are reset again for each file, so a failed call reports -1
        // for both.
        long lPID = -1;
        long lState = -10;
        long processTime = 0;
        Element eProcess = (Element)itIt.next();
        String iUserID = eProcess.selectSingleNode("User").getStringValue();
        String strName = eProcess.selectSingleNode("Name").getStringValue();
        // Each Files child is one test file and produces its own result element, so a process with
        // n Files yields n Process elements in the output.
        List lstFiles = eProcess.selectNodes("Files");
        Iterator itFiles = lstFiles.iterator();
        long numFiles = 0;

        logger.debug("Processing process "+strName);

        while(itFiles.hasNext())
        {
          numFiles++;
          long fileStartTime = System.currentTimeMillis();
          // The result element is created before any work, so even a failing file leaves a record.
          Element eResult = (Element)outputDocument.getRootElement().addElement("Process");
          eResult.addAttribute("Name", strName);
          
          Element eFiles = (Element)itFiles.next();
          String strInput = eFiles.selectSingleNode("Input").getStringValue();
          String strOutput = eFiles.selectSingleNode("Output").getStringValue();
          String strResult = eFiles.selectSingleNode("Result").getStringValue();

          eResult.addAttribute("Input", strInput);

          // The input is read outside the inner try, so a missing or unparsable input file aborts
          // the whole run rather than being recorded for this file.
          File fInput = resolveInRepository(strX4Repository, iUserID, strInput);
          Document docInputData = xmlReader.read(fInput);
          
          lPID = -1;
          lState = -1;
          
          try
          {
            long startTime = System.currentTimeMillis();
            // Only this call is timed; file reading and writing count only toward
            // TimeNeededToProcessAFile.
            Result objResult = myXserv.executeWorkflow(iUserID, strName, params, docInputData);
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            processTime += time;
            eResult.addAttribute("ExecutionTime", Long.toString(time));
            logger.debug("Execution time " + time);
            X4Document docResultData = objResult.getResultAsX4Document();
            lPID = objResult.getPid();
            lState = objResult.getNumStatus();

            // The result file is written and compared only when the workflow returned data and a
            // Result name is given; an empty Output name skips the comparison.
            if(docResultData != null && !"".equals(strResult))
            {
              eResult.addAttribute("Result", strResult);
              FileOutputStream fos = new FileOutputStream(resolveInRepository(strX4Repository, iUserID, strResult));
              fos.write(docResultData.getAsByteArray());
              fos.close();
              if(!"".equals(strOutput))
              {
                boolean bEqual = true;
                X4Document docOutputData;
                File fOutput = resolveInRepository(strX4Repository, iUserID, strOutput);

                try
                {
                  docOutputData = X4DocumentFactory.createX4Document(
                      xmlReader.read(fOutput));
                }
                catch (DocumentException docex)
                {
                  // expected output is no XML: compare it as raw bytes
                  byte[] baTemp = new byte[3072];
                  FileInputStream in = new FileInputStream(fOutput);
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  int c;
                  while((c = in.read(baTemp,0,baTemp.length)) != -1)
                  {
                    baos.write(baTemp,0,c);
                  }
                  in.close();
                  baos.close();
                  docOutputData = X4DocumentFactory.createX4Document(baos.toByteArray(), null, null);
                }

                byte[] baOutput = docOutputData.getAsByteArray();
                byte[] baResult = docResultData.getAsByteArray();

                // Different lengths mean unequal without scanning; otherwise the first differing
                // byte ends the loop by setting l to the length.
                if(baResult.length == baOutput.length)
                {
                  for(int l = 0; l < baResult.length; l++)
                  {
                    if(baResult[l] != baOutput[l])
                    {
                      bEqual = false;
                      l = baResult.length;
                    }
                  }
                }
                else
                {
                  bEqual = false;
                }

                eResult.addAttribute("Equal", Boolean.toString(bEqual));
              }
            }
          }
          catch(Exception e)
          {
            // Any failure of the workflow call, the result writing or the comparison is logged and
            // stored as the Error attribute, and processing goes on with the next file.
            LogHelper.generalError(e);
            eResult.addAttribute("Error", e.toString());
          }
          // Written for every file, after success or failure.
          eResult.addAttribute("PID", Long.toString(lPID));
          eResult.addAttribute("State", Long.toString(lState));

          long fileEndTime = System.currentTimeMillis();
          long fileTime = fileEndTime - fileStartTime;
          eResult.addAttribute("TimeNeededToProcessAFile", Long.toString(fileTime));
        }
        logger.debug("End processing "+strName);
        // The average covers all Files entries, failed ones included; the guard avoids division by
        // zero for a process without Files.
        logger.debug("Process: " + strName + " Time: " + processTime + " ms Average time: " + (numFiles > 0 ? processTime/numFiles : 0) + " ms");
      }
      
      return X4DocumentFactory.createX4Document(outputDocument);
    } catch (Exception e) {
      // Any exception outside the per-file catch ends the run: the partial report is dropped and
      // the exception text is returned instead.
      LogHelper.generalError(e);
      status = -1;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  /**
   * Looks up the service under Keywords.IXSERV in the default JNDI context and returns false when
   * the lookup fails or yields null; execute does not check this result.
   */
  public boolean createXserv()
  {
    boolean state = false;
    Context ctx;

    try {
        ctx = new InitialContext();
        myXserv = (i_iXjava) ctx.lookup(
                Keywords.IXSERV);
        if(myXserv != null)
        {
          state = true;
        }
    }
    catch (Throwable t) {
        LogHelper.generalError(t);
        state = false;
    }
    return state;
  }

  public int getStatus() {
    return status;
  }

  public boolean Passivate() {
    return true;
  }

  public boolean Activate() {
    return true;
  }

  public void init() {
  }
}
