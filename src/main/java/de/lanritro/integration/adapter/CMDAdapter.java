/*
 * Runs an external command described by string parameters, either remotely or locally. With a
 * positive timeout the parameters are posted to a commandline servlet in the web container, and
 * the Data element of its XML reply becomes the result. Otherwise the command is started locally
 * with ProcessBuilder. When waiting is requested, stdout, stderr and the exit code go into a Data
 * document. The status field links execute and getStatus: -1 after an error, 0 when a process was
 * only started, 1 after a local wait, and the reply's Status value after a remote call.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Adapter to execute any command line program like shell scripts, batch files, ...
 * <p/>
 * <b> Config Values: <br/>
 * <table border="1">
 * <tr><td><b>Name</b></td><td><b>Alias</b></td><td><b>Pflicht</b></td><td><b>Bedeutung</b></td></tr>
 * <tr><td><code>shell</code></td><td></td><td>nein</td><td></td></tr>
 * <tr><td><code>command</code></td><td></td><td>ja</td><td></td></tr>
 * <tr><td><code>option</code></td><td></td><td>nein</td><td></td></tr>
 * <tr><td><code>encoding</code></td><td></td><td>nein</td><td></td></tr>
 * <tr><td><code>timeout</code></td><td></td><td>nein</td><td></td></tr>
 * <tr><td valign="top"><code>wait</code></td><td valign="top"></td><td valign="top">nein</td>
 * <td valign="top">true: the adapter waits for the process and returns its exit code and output.<br/>
 * false: the adapter only starts the process and returns no document.
 * </td></tr>
 * </table>
 * <p/>
 * <b>Input:</b> none <br/>
 * <b>Output:</b><br/>
 * <pre>
 * &lt;Data&gt;
 *   &lt;Status&gt;0&lt;/Status&gt;
 *   &lt;Result&gt;ok&lt;/Result&gt;
 *   &lt;Error&gt;&lt;/Error&gt;
 * &lt;/Data&gt;
 * </pre>
 * </b>
 * The "stdout" messages (Original Standard-Output) are written into the tag &lt;Result&gt;&lt;/Result&gt;. The "stderr" messages
 * (Original Error-Output) are written into the tag &lt;Error&gt;&lt;/Error&gt;.
 */
public class CMDAdapter implements XadManInterface, Serializable {

  private static final String ERROR = "Error";
  private static final String RESULT = "Result";
  private static final String STATUS = "Status";
  private static final String DATA = "Data";
  private static final String WAIT = "wait";
  private static final String ENCODING = "encoding";
  private static final String OPTION = "option";
  private static final String COMMAND = "command";
  private static final String SHELL = "shell";
  private static final String TIMEOUT = "timeout";
  private static final long serialVersionUID = 6426626965493626531L;

  private static final Logger logger = Logger.getLogger(CMDAdapter.class);
  private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/adapter/Adapters");

  private boolean debug = false;

  /**
   * Starts at 1; execute and connect overwrite it on each call, and getStatus returns the last
   * value.
   */
  private int status = 1;

  public CMDAdapter() {
  }

  public X4Document execute(Hashtable params) {
    String command = (String) params.get(COMMAND);
    // command is the only required parameter; without it status is -1 and a short text document is
    // returned.
    if (command == null) {
      logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"),
              "Commnad line adapter", COMMAND));
      status = -1;
      return X4DocumentFactory.createX4Document("Empty command.", "UTF-8", null);        
    }

    String shell = (String) params.get(SHELL);
    String option = (String) params.get(OPTION);
    String encoding = (String) params.get(ENCODING);
    
    String timeoutStr = (String) params.get(TIMEOUT);
    // -1 means no timeout was given, which selects the local path below.
    int timeout = -1;
    try {
      // A blank timeout counts as absent; a non-numeric one sets status -1 and returns the
      // exception text as the document.
      if (timeoutStr != null && timeoutStr.trim().length() > 0) {
        timeout = Integer.parseInt(timeoutStr);
      }
    } catch (Exception e) {
      logger.debug("timeout: " + timeoutStr);
      logger.debug("Unable to decide whether to use servlet or standalone implementation.");
      logger.error("Wrong format of parameter timeout: " + e.getMessage(), e);
      status = -1;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }

    if (encoding == null || encoding.trim().length() == 0) {
      // When no encoding is given, the JVM's file.encoding is mapped to its IANA name; the result
      // decodes process output and is also sent to the servlet.
      encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
    }
    command = command.trim();
    // A multi-line command becomes one line, e.g. "ls\n-l" becomes "ls -l"; only '\n' is replaced,
    // so a '\r' is left in place.
    command = command.replace('\n', ' ');

    logger.debug("iXadMan[CMDAdapter] command: " + command);
    logger.debug("iXadMan[CMDAdapter] shell: " + shell);
    logger.debug("iXadMan[CMDAdapter] option: " + option);
    logger.debug("iXadMan[CMDAdapter] encoding: " + encoding);

    // Holds the current status until waitFor replaces it with the process exit code.
    int exitValue = this.status;

    // A timeout of 0 or below runs the command locally.
    if (timeout > 0) {
      logger.debug("CMDAdapter: Starting servlet version");
      return connect(shell, command, option, timeout, encoding);
    } else {
      logger.debug("CMDAdapter: Starting standalone version");
      boolean waitForEnd = false;
      // Waiting happens only when wait equals "true", ignoring case; any other value, or none,
      // just starts the process.
      if (params.get(WAIT) != null && ((String) params.get(WAIT)).equalsIgnoreCase(Boolean.TRUE.toString()))
        waitForEnd = true;

      try {
        String[] commandForShell;
        if (shell != null && shell.trim().length() != 0) {
          // Order is shell, option, command, as in "sh", "-c", "ls". A missing option is left out.
          commandForShell = option == null ? new String[]{shell, command} : new String[]{shell, option, command};
        } else {
          // ProcessBuilder passes each array element as one argument and does not split on spaces,
          // so here command is used whole as the program name and option as its single argument.
          commandForShell = option == null ? new String[]{command} : new String[]{command, option};
        }

        ProcessBuilder pb = new ProcessBuilder(commandForShell);
        Process proc = pb.start();

        if (waitForEnd) {
          // Stderr is read on its own thread while stdout is read here, so neither pipe fills up.
          final BufferedInputStream errIn = new BufferedInputStream(proc.getErrorStream());
          final String errEncoding = encoding;
          FutureTask<String> errTask = new FutureTask<String>(new Callable<String>() {
            public String call() throws IOException {
              return getStringFromStream(errIn, errEncoding);
            }
          });
          new Thread(errTask).start();
          String result = getStringFromStream(new BufferedInputStream(proc.getInputStream()), encoding);
          // get blocks until stderr has been read to its end; a read error there comes back as an
          // ExecutionException and is handled by the catch below.
          String error = errTask.get();

          // By now both pipes have been read to end of stream, so waiting for exit cannot stall on
          // a full pipe.
          exitValue = proc.waitFor();

          // Status is 1 whatever the exit code; the exit code itself is reported only in the
          // Status element.
          this.status = 1;

          Document doc = DocumentHelper.createDocument();
          Element rootEl = DocumentHelper.createElement(DATA);
          doc.setRootElement(rootEl);
          Element statusEl = rootEl.addElement(STATUS);
          statusEl.setText(Integer.toString(exitValue));
          // Result and Error are added only when their text is not blank, so a silent process
          // yields just <Data><Status>n</Status></Data>.
          if (result.trim().length() > 0) {
            Element resultEl = rootEl.addElement(RESULT);
            resultEl.setText(XML10Support.filterToValidXmlString(result));
          }
          if (error.trim().length() > 0) {
            Element element = rootEl.addElement(ERROR);
            element.setText(XML10Support.filterToValidXmlString(error));
          }

          return X4DocumentFactory.createX4Document(doc);
        } else {
          // The process keeps running unattended; status 0 and a null document mark that nothing
          // was collected.
          this.status = 0;
          return null;
        }
      } catch (Exception e) {
        LogHelper.generalError(e);
        // Failures to start the process, to read its streams or while waiting all end here with
        // status -1 and the exception text.
        status = -1;
        return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
      }
    }
  }

  /**
   * Reads the stream to its end in 2048-byte chunks, closes it, then decodes all bytes at once, so
   * a multi-byte character split across two chunks still decodes correctly.
   */
  private String getStringFromStream(BufferedInputStream in, String encoding)
          throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] buf = new byte[2048];
    int i = 0;
    while ((i = in.read(buf)) != -1) {
      bout.write(buf, 0, i);
    }
    in.close();
    return new String(bout.toByteArray(), encoding);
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

  /**
   * Posts the command parameters to a servlet under the configured web container URL and returns
   * the Data element of its XML reply as a new document, or null on any failure with status set.
   */
  private X4Document connect(String shell, String command, String option, int timeout, String encoding) {
    try {
      String webPort = null;
      try {
        webPort = X4ConfigFactory.get().getValue("x4.webContainerURL");
      } catch (Exception ex) {
        logger.error(bundle.getString("general_webcontainerurl_not_set"), ex);
        status = -1;
        return null;
      }
      // The URL is the configured x4.webContainerURL followed by the instance name and
      // "/commandline/commandline".
      String str_url = webPort + "/" + Keywords.INSTANCENAME + "/commandline/commandline";
      logger.debug("CMDAdapter: connecting: " + str_url);
      HttpClient client = new HttpClient();
      PostMethod method = new PostMethod(str_url);

      method.addParameter(TIMEOUT, Integer.toString(timeout));
      // Sends the debug field, which starts out false.
      method.addParameter("debug", Boolean.toString(this.debug));
      // The form encoding is the only encoding of the values; a missing shell or option is not sent.
      if (shell != null)
        method.addParameter(SHELL, shell);
      method.addParameter(COMMAND, command);
      if (option != null)
        method.addParameter(OPTION, option);
      method.addParameter(ENCODING, encoding);

      int responseCode = client.executeMethod(method);
      // Any response code other than 200 is treated as a failure; the connection is released
      // before returning null.
      if (responseCode != 200) {
        method.releaseConnection();
        logger.error(bundle.getString("general_connection_error"));
        status = -1;
        return null;
      }
      InputStream in = method.getResponseBodyAsStream();
      SAXReader reader = X4XMLReaderFactory.createSAXReader();
      Document result = reader.read(in);
      in.close();
      method.releaseConnection();

      // The reply root must have a numeric Status child; if it is missing or not a number, the
      // exception is caught below and status becomes -1.
      status = Integer.parseInt(result.getRootElement().selectSingleNode(STATUS).getText());
      // Only 1 counts as success; any other remote status returns null and leaves that value in
      // status.
      if (status != 1)
        return null;

      Document document = DocumentHelper.createDocument();
      Element data = (Element) result.getRootElement().selectSingleNode(DATA);
      if (data == null)
        return null;
      // detach removes Data from the reply document, because dom4j only accepts an element without
      // a parent as the root of another document.
      document.setRootElement((Element) data.detach());
      return X4DocumentFactory.createX4Document(document);
    } catch (IOException e) {
      LogHelper.generalError(e);
      status = -1;
      return null;
    } catch (Exception e) {
      LogHelper.generalError(e);
      status = -1;
      return null;
    }
  }

  public void init() {
  }
}
