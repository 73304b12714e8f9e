/*
 * Starts workflows through a server object obtained by a JNDI lookup, either from an XML list on
 * the class path or from the command line. create() performs the lookup and stores the result in
 * ixserv; startProgram and execProgram call it, so create() must succeed before either is used.
 * startProcessesFromXML calls create() itself. main turns key=value arguments into one start and
 * ends the JVM with an exit code.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class X4Starter {
	private static final Logger logger = Logger.getLogger(X4Starter.class);
	private static String CLASS_NAME = "[X4Starter]";

	private i_iXjava ixserv = null;

	public X4Starter() {
	}

	/**
	 * Returns true only when the lookup yields a non-null object; any Throwable, including a
	 * failed cast to i_iXjava, is printed and gives false.
	 */
	public boolean create() {
		boolean state = false;
		try {
			Context ctx = new InitialContext();
			ixserv = (i_iXjava) ctx.lookup(Keywords.IXSERV);
			if (ixserv != null)
				state = true;
		} catch (Throwable t) {
			t.printStackTrace();
			state = false;
		}
		return state;
	}

	public boolean startProcessesFromXML(String fileName) {
		boolean state = true;
		Document doc;
		long pid;
		Node nd;
		List qfacs;
		int count;
		String name;
		String user;

		logger.debug("FileName = " + fileName);

		if ((fileName == null) || (fileName.trim().length() == 0))
			fileName = "pstarter.xml";

		SAXReader sx = X4XMLReaderFactory.createSAXReader();

		try {
			// The name is resolved on the class path, not the file system; a missing resource
			// returns false before create() is tried.
			InputStream is = this.getClass().getClassLoader()
					.getResourceAsStream(fileName);
			if (is == null) {
				logger.debug("Can't find " + fileName + "!");
				return false;
			}
			doc = sx.read(is);

			if (create()) {
				qfacs = doc.selectNodes("/Processes/Process");
				name = "";
				user = "";
				count = 0;
				// Each Process element needs WrfName, User and a numeric Count child; only
				// DocumentException is caught here.
				for (Iterator it = qfacs.iterator(); it.hasNext();) {
					pid = 0;
					nd = (Node) it.next();
					name = nd.selectSingleNode("WrfName").getText();
					user = nd.selectSingleNode("User").getText();
					count = Integer.parseInt(nd.selectSingleNode("Count")
							.getText());
					// Count 3 gives three asynchronous starts. A failed start sets the result to
					// false, but the remaining starts still run. A Count of 0 or less starts
					// nothing.
					for (int i = 0; i < count; i++) {
						pid = startProgram(user, name, null);
						if (pid != -1) {
							logger.debug("Process started: " + name);
						} else {
							System.err.println("Failed to start process" + name);
							state = false;
						}
					}
				}
				return state;
			} else {
				state = false;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			state = false;
		}

		return state;
	}

	/**
	 * Returns the id from startWorkflow with an empty Hashtable as third argument, or -1 when the
	 * call throws, for example when create() never set ixserv.
	 */
	public long startProgram(String user, String workflowName, String strInput) {
		long pid = -1;
		try {
			logger.debug("asynchron: " + workflowName);
			pid = ixserv.startWorkflow(user, workflowName, new Hashtable(),
					strInput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid;
	}

	public long execProgram(String user, String workflowName, String strInput) {
		long pid = -1;
		try {
			logger.debug("synchron: " + workflowName);

			Result myResult = null;
			// Null or empty input picks the three-argument executeWorkflow. The method returns 0
			// once the result has been logged, or -1 if anything threw, including a null result.
			if (strInput != null && strInput.length() > 0)
				myResult = ixserv.executeWorkflow(user, workflowName, null,
						strInput);
			else
				myResult = ixserv.executeWorkflow(user, workflowName, null);

			logger.debug(myResult.getResultAsX4Document().getAsString());
			pid = 0;
		} catch (Exception e) {
			pid = -1;
			e.printStackTrace();
		}
		return pid;
	}

	public static void main(String[] args) {
		X4Starter starter = null;
		String userID = "";
		String workName = "";
		String strSynchron = "N";
		String strInput = "";

		boolean runOK = false;
		int retValue = 0;

		// Keys match by case-insensitive prefix, and the value is everything after the first '=',
		// so input=a=b gives a=b. A repeated key keeps the last value.
		for (int lauf = 0; lauf < args.length; lauf++) {
			if (args[lauf].toUpperCase().startsWith("USER")) {
				userID = args[lauf].substring(args[lauf].toUpperCase().indexOf(
						"=") + 1);
			} else if (args[lauf].toUpperCase().startsWith("INPUT")) {
				strInput = args[lauf].substring(args[lauf].toUpperCase()
						.indexOf("=") + 1);
			} else if (args[lauf].toUpperCase().startsWith("SYNC")) {
				strSynchron = args[lauf].substring(args[lauf].toUpperCase()
						.indexOf("=") + 1);
			} else if (args[lauf].toUpperCase().startsWith("WORKNAME")) {
				workName = args[lauf].substring(args[lauf].toUpperCase()
						.indexOf("=") + 1);
			}
		}
		// Exit codes are 3 for a missing User or Workname, 2 when create() fails, 1 when the start
		// fails and 0 otherwise. A Throwable caught below keeps the code already set.
		if (userID.length() == 0 || workName.length() == 0) {
			logger.debug(CLASS_NAME + " Incorrect parameters");
			System.out
					.println(CLASS_NAME
							+ " java X4Starter User=User-ID Workname=Workflowname [Sync=y/n] [Input=Input-String]");
			retValue = 3;
		} else {
			runOK = true;
		}

		if (runOK) {
			try {
				starter = new X4Starter();
				logger.debug(strSynchron);

				if (starter.create()) {
					// Only a Sync value starting with Y or y runs synchronously; the default N
					// starts asynchronously.
					if (strSynchron.toUpperCase().startsWith("Y")) {
						if (starter.execProgram(userID, workName, strInput) == -1) {
							System.err
									.println(CLASS_NAME
											+ " Error during synchronous execution!");
							retValue = 1;
						} else
							retValue = 0;
						starter = null;
					} else {
						if (starter.startProgram(userID, workName, strInput) == -1) {
							System.err
									.println(CLASS_NAME
											+ " Error during asynchronous execution!");
							retValue = 1;
						} else
							retValue = 0;
						starter = null;
					}
				} else {
					System.err.println(CLASS_NAME + " Error connecting to server!");
					retValue = 2;
					starter = null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		System.exit(retValue);
	}
}
