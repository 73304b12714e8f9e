/* Stand-in for the command line servlet of the X4 server (<x4.webContainerURL>/<instance>/commandline/commandline) that the CMD adapters call when a timeout is set and the tree lacks: it runs the posted command with ProcessBuilder within the timeout. */
package de.lanritro.integration.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Takes the form fields command, shell, option (both optional, as the adapters run them: shell,
 * option, command, or command, option), encoding (of the program's output) and timeout (in
 * milliseconds). Answers &lt;CommandLine&gt;&lt;Status&gt;1|0|-1&lt;/Status&gt;&lt;Data&gt;...&lt;/Data&gt;&lt;/CommandLine&gt;:
 * 1 with Data holding the exit code (Status), the output (Result) and the error output (Error),
 * as the adapters build it locally; 0 when the command did not end within the timeout (it is
 * killed); -1 when it could not run (Data holds the exception text).
 */
public class CommandLineGateway extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CommandLineGateway.class);

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String command = req.getParameter("command");
		String shell = req.getParameter("shell");
		String option = req.getParameter("option");
		String encoding = req.getParameter("encoding") == null ? "UTF-8" : req.getParameter("encoding");
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("CommandLine");
		Element status = root.addElement("Status");
		Element data = root.addElement("Data");
		try {
			long timeout = Long.parseLong(req.getParameter("timeout"));
			List cmd = new ArrayList();
			if (shell != null && shell.trim().length() > 0)
				cmd.add(shell);
			else
				cmd.add(command);
			if (option != null)
				cmd.add(option);
			if (shell != null && shell.trim().length() > 0)
				cmd.add(command);
			logger.debug("running " + cmd + " within " + timeout + " ms");
			Process proc = new ProcessBuilder(cmd).start();
			Reader out = new Reader(proc.getInputStream());
			Reader err = new Reader(proc.getErrorStream());
			if (!proc.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				proc.destroyForcibly();
				status.setText("0");
				root.remove(data);
			} else {
				out.join();
				err.join();
				status.setText("1");
				data.addElement("Status").setText(Integer.toString(proc.exitValue()));
				String result = new String(out.bytes.toByteArray(), encoding);
				String error = new String(err.bytes.toByteArray(), encoding);
				if (result.trim().length() > 0)
					data.addElement("Result").setText(result);
				if (error.trim().length() > 0)
					data.addElement("Error").setText(error);
			}
		} catch (Exception e) {
			logger.error("command " + command + " failed", e);
			status.setText("-1");
			data.setText(e.toString());
		}
		resp.setContentType("text/xml; charset=UTF-8");
		resp.getOutputStream().write(doc.asXML().getBytes("UTF-8"));
	}

	/** reads a stream of the process to its end */
	private static class Reader extends Thread {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		private final InputStream in;

		Reader(InputStream in) {
			this.in = in;
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				byte[] buf = new byte[2048];
				for (int n = in.read(buf); n >= 0; n = in.read(buf))
					bytes.write(buf, 0, n);
				in.close();
			} catch (IOException e) {
				logger.debug("output not read", e);
			}
		}
	}
}
