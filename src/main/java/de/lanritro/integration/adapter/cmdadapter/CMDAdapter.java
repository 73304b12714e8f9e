/*
 * Runs a configured command line and returns its exit code, standard output and standard error as
 * an XML Data document. doExecute reads the Configuration bean that getConfigurationBean hands
 * out. With a positive timeout it hands the command to connect, which posts it to a servlet on the
 * configured web container and rebuilds the result from the servlet's reply. Otherwise it starts
 * the process with Runtime.exec, and it builds output only when wait is set. Every path reports
 * its outcome through the Status object given to init.
 */
package de.lanritro.integration.adapter.cmdadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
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
 * Command line adapter supports waiting or passing the execution to the
 * background.
 */
public class CMDAdapter implements Adapter, Serializable {

	/**
	 * Element names of the result document; Status and Data are also looked up in the servlet's
	 * reply.
	 */
	private static final String ERROR = "Error";

	private static final String RESULT = "Result";

	private static final String STATUS = "Status";

	private static final String DATA = "Data";

	private static final String WAIT = "wait";

	/**
	 * These names are also the POST parameter names that connect sends.
	 */
	private static final String ENCODING = "encoding";

	private static final String OPTION = "option";

	private static final String COMMAND = "command";

	private static final String SHELL = "shell";

	private static final String TIMEOUT = "timeout";

	private static final long serialVersionUID = 6426626965493626531L;

	private static final Logger logger =
		Logger.getLogger(CMDAdapter.class);

	private static final ResourceBundle bundle =
		ResourceBundle.getInstance(
			"de/lanritro/integration/adapter/Adapters");

	/**
	 * Only passed on to the servlet as the debug parameter.
	 */
	private boolean debug = false;

	/**
	 * Replaced by the caller's Status in init.
	 */
	private Status status = new Status();

	private final Configuration configuration = new Configuration();

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}

	/**
	 * Executes the command line with the configured parameters.
	 *
	 * @param input not used.
	 *
	 * @return X4Document.
	 */
	public X4Document doExecute(X4Document input) {

		// A missing command stops at once with an error document.
		String command = configuration.getCOMMAND();

		if (command == null) {

			logger.error(
				MessageFormat.format(
					bundle.getString("general_missing_parameter"),
					"Commnad line adapter",
					COMMAND));

			status.setError();
			return X4DocumentFactory.createX4Document("Empty command.", "UTF-8", null);
		}

		String shell = configuration.getSHELL();
		//optional
		String option = configuration.getOPTION();
		//is optional
		String encoding = configuration.getENCODING();
		//optional if present run servlet implementation....
		String timeoutStr = configuration.getTIMEOUT();
		// Remains -1 when the timeout is missing or blank. A value such as "5s" fails to parse and
		// returns an error document.
		int timeout = -1;
		try {
			if (timeoutStr != null && timeoutStr.trim().length() > 0)
				timeout = Integer.parseInt(timeoutStr);
		} catch (Exception e) {
			logger.debug(new StringBuilder("timeout: ").append(timeoutStr)
					.toString());
			logger.debug(
				"Unable to decide whether to use servlet or standalone implementation.");
			logger.error(
				new StringBuilder(
						"Wrong format of parameter timeout: ").append(
					e.getMessage()).toString(),
				e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		// Without a configured encoding, the JVM's file.encoding is mapped to its IANA name. It is
		// used to decode output and is also sent to the servlet.
		if (encoding == null || encoding.trim().length() == 0)
			encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));

		// convert to one string...
		command = command.trim();
		// Only line feeds are replaced, so "dir\n/w" becomes "dir /w", while carriage returns
		// stay.
		command = command.replace('\n', ' ');

		logger.debug(
			new StringBuilder(
				"Adapter[CMDAdapter] command: ").append(
				command).toString());
		logger.debug(
			new StringBuilder(
				"Adapter[CMDAdapter] shell: ").append(shell)
					.toString());
		logger.debug(
			new StringBuilder(
				"Adapter[CMDAdapter] option: ").append(
				option).toString());
		logger.debug(
			new StringBuilder(
				"Adapter[CMDAdapter] encoding: ").append(
				encoding).toString());

		// A placeholder; the waiting branch overwrites it with the process exit code.
		int exitValue = status.getStatus();

		// Any timeout above 0 chooses the servlet. A value of 0 or below runs locally, where no
		// time limit is applied.
		if (timeout > 0) {
			logger.debug("CMDAdapter: Starting servlet version");
			return connect(shell, command, option, timeout, encoding);
		}

		logger.debug("CMDAdapter: Starting standalone version");

		boolean waitForEnd = false;
		// A null wait setting counts as false.
		if (Boolean.TRUE.equals(configuration.getWAIT()))
			waitForEnd = true;

		try {
			// have shell
			String commandForShell[] = null;

			// Each array element is passed to exec as one argument. With a shell the layout is
			// {shell, option, command}, e.g. {"cmd", "/c", "dir"}, so the shell splits the
			// command. Without one, the whole command string is used as the program name. A
			// missing option is left out.
			if (shell == null || shell.trim().length() == 0)
				commandForShell = option == null ? new String[] { command } : new String[] { command, option };
			else
				commandForShell = option == null ? new String[] { shell, command } : new String[] { shell, option, command };

			Process proc = Runtime.getRuntime().exec(commandForShell);

			if (waitForEnd) {

				// The error stream is read on its own thread while standard output is read here,
				// so neither pipe fills up.
				final BufferedInputStream errIn = new BufferedInputStream(proc.getErrorStream());
				final String errEncoding = encoding;
				FutureTask<String> errTask = new FutureTask<String>(new Callable<String>() {
					public String call() throws IOException {
						return getStringFromStream(errIn, errEncoding);
					}
				});
				new Thread(errTask).start();
				String result =
					getStringFromStream(
						new BufferedInputStream(proc.getInputStream()),
						encoding);

				// Blocks until the process closes its error stream. A failure inside the task
				// arrives here as an exception and is handled by the outer catch.
				String error = errTask.get();

				// Called only after both streams have been read to the end.
				exitValue = proc.waitFor();
				// The status is ok for any exit code; a nonzero code shows only in the Status
				// element.
				status.setOk();

				Document doc = DocumentHelper.createDocument();

				Element rootEl = DocumentHelper.createElement(DATA);

				doc.setRootElement(rootEl);

				Element statusEl = rootEl.addElement(STATUS);

				statusEl.setText(Integer.toString(exitValue));

				// Output that is empty or only whitespace leaves out the Result and Error
				// elements.
				if (result.trim().length() > 0) {
					Element resultEl = rootEl.addElement(RESULT);
					// Characters that are not allowed in XML 1.0 are filtered out before the text
					// goes into the document.
					resultEl.setText(XML10Support.filterToValidXmlString(result));
				}

				if (error.trim().length() > 0) {
					Element el = rootEl.addElement(ERROR);
					el.setText(XML10Support.filterToValidXmlString(error));
				}

				return X4DocumentFactory.createX4Document(doc);
			} else {
				// Without waiting, the process keeps running unread, and the caller gets a
				// timeout-exceeded status with no document.
				status.setTimeoutExceed();
				return null;
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 * Reads in 2048-byte chunks until end of stream, closes the stream, then decodes all bytes at
	 * once. An unknown encoding name raises an IOException.
	 */
	private String getStringFromStream(BufferedInputStream in, String encoding)
		throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		byte[] buf = new byte[2048];

		int i = 0;

		while ((i = in.read(buf)) != -1)
			bout.write(buf, 0, i);

		in.close();

		return new String(bout.toByteArray(), encoding);
	}

	/**
	 * Builds the servlet URL from x4.webContainerURL, the instance name and a fixed suffix. It
	 * posts the parameters and expects XML whose root has Status and Data children. Every failure
	 * returns null with an error status.
	 */
	private X4Document connect(
		String shell,
		String command,
		String option,
		int timeout,
		String encoding) {
		try {

			// servlet connection
			String webPort = null;
			try {
				webPort = X4ConfigFactory.get().getValue("x4.webContainerURL");
			} catch (Exception ex) {
				logger.error(
					bundle.getString("general_webcontainerurl_not_set"),
					ex);
				status.setError();
				return null;
			}

			String str_url =
				webPort
					+ "/"
					+ Keywords.INSTANCENAME
					+ "/commandline/commandline";

			logger.debug(
				new StringBuilder("CMDAdapter: connecting: ").append(
					str_url).toString());

			HttpClient client = new HttpClient();
			PostMethod method = new PostMethod(str_url);

			method.addParameter(TIMEOUT, Integer.toString(timeout));
			method.addParameter("debug", Boolean.toString(debug));

			// a missing shell or option is not sent
			if (shell != null)
				method.addParameter(SHELL, shell);
			method.addParameter(COMMAND, command);
			if (option != null)
				method.addParameter(OPTION, option);
			method.addParameter(ENCODING, encoding);

			client.executeMethod(method);

			int responseCode = method.getStatusCode();

			// Any reply other than 200 releases the connection and ends with an error status and
			// no result.
			if (responseCode != 200) {
				method.releaseConnection();
				logger.error(bundle.getString("general_connection_error"));
				status.setError();
				return null;
			}

			InputStream in = method.getResponseBodyAsStream();

			SAXReader reader = X4XMLReaderFactory.createSAXReader();

			Document result = reader.read(in);

			in.close();
			method.releaseConnection();

			// A reply without a Status element throws here, and the general catch turns that into
			// an error status.
			int status_int =
				Integer.parseInt(
					result
						.getRootElement()
						.selectSingleNode(STATUS)
						.getText());

			// Status code 1 means ok, 0 means timeout exceeded and -1 means error. Any other value
			// leaves the status as it was.
			if (status_int == 1)
				status.setOk();
			else if (status_int == 0)
				status.setTimeoutExceed();
			else if (status_int == -1)
				status.setError();

			if (!status.isOk())
				return null;

			Document document = DocumentHelper.createDocument();

			Element data =
				(Element) result.getRootElement().selectSingleNode(DATA);

			// An ok reply without a Data element yields null.
			if (data == null)
				return null;

			// The Data element is detached from the reply first, because a dom4j element can only
			// belong to one parent.
			document.setRootElement((Element) data.detach());

			return X4DocumentFactory.createX4Document(document);

		} catch (IOException e) {

			LogHelper.generalError(e);
			status.setError();
			return null;

		} catch (Exception e) {

			LogHelper.generalError(e);
			status.setError();
			return null;
		}
	}

	/**
	 * The bean that configuration setters fill in. Every value is a string except WAIT, so the
	 * timeout is parsed later in doExecute.
	 */
	public static class Configuration {

		private String COMMAND;

		private String SHELL;

		private String OPTION;

		private String ENCODING;

		private String TIMEOUT;

		private Boolean WAIT;

		public String getCOMMAND() {
			return COMMAND;
		}

		public void setCOMMAND(String command) {
			COMMAND = command;
		}

		public String getSHELL() {
			return SHELL;
		}

		public void setSHELL(String shell) {
			SHELL = shell;
		}

		public String getOPTION() {
			return OPTION;
		}

		public void setOPTION(String option) {
			OPTION = option;
		}

		public String getENCODING() {
			return ENCODING;
		}

		public void setENCODING(String encoding) {
			ENCODING = encoding;
		}

		public String getTIMEOUT() {
			return TIMEOUT;
		}

		public void setTIMEOUT(String timeout) {
			TIMEOUT = timeout;
		}

		public Boolean getWAIT() {
			return WAIT;
		}

		public void setWAIT(Boolean wait) {
			WAIT = wait;
		}

	}

}
