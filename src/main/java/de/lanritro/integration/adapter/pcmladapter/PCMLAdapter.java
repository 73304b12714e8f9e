package de.lanritro.integration.adapter.pcmladapter;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.Trace;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Adapter that calls AS/400 programs described by a PCML input document.
 */

public class PCMLAdapter implements Adapter {

	private static Logger logger = Logger.getLogger(PCMLAdapter.class);
	/**
	 * init replaces this with the caller's Status.
	 */
	private Status status = new Status();
	private Configuration cbean = new Configuration();
	private String fileSeparator = System.getProperty("file.separator");

	/**
	 * This method returns the input document
	 * 
	 * @param input
	 * @return
	 */

	private X4Document getInputDocument(X4Document input) {
		// A null input throws here. The outer catch in doExecute turns that into an error status
		// and a null result.
		X4Document doc = input;
		if (doc == null) {
			throw new RuntimeException("Missing input document");
		}
		return doc;
	}

	/**
	 * This method returns a X4Document as output, including document elements
	 * from the CALL.
	 * 
	 * @return X4Document result document
	 */
	public X4Document doExecute(X4Document input) {
		// Writes the input as a uniquely named PCML file into a class path directory, so that
		// ProgramCallDocument can load it by resource name. Each /pcml/program is then called in
		// turn, and the results are collected under a <pcml> root. A failed call adds <msg msgId>
		// elements and the loop continues. A PcmlException stops everything and returns its text.
		// The finally block always deletes the file and disconnects.
		String pcmlPath = null;
		String pcmlResource = null;
		// Unset connection values are passed to AS400 as empty strings. An unset encoding means
		// the platform default when the file is written.
		String systemName = "";
		String userId = "";
		String password = "";
		String encoding = null;
		AS400 as400System = null;
		try {
			Hashtable htOutputs = null;
			Program prg = null;
			Output out = null;
			Data dat = null;
			Element elm = null;
			if (cbean.getSystemName() != null) {
				systemName = cbean.getSystemName();
			}
			if (cbean.getUserId() != null) {
				userId = cbean.getUserId();
			}
			if (cbean.getPassword() != null) {
				password = cbean.getPassword();
			}
			if (cbean.getEncoding() != null) {
				encoding = cbean.getEncoding();
			}
			pcmlPath = getPath();
			if (pcmlPath == null || (pcmlPath.length() == 0)) {
				logger.error("PCMLAdapter: missing pcmlPath parameter. Add temporary directory to CLASSPATH.");
				status.setError();
				return null;
			}
			// For example, "C:\tmp" becomes "C:\tmp\" before the file name is appended.
			if (!pcmlPath.endsWith(fileSeparator)) {
				pcmlPath = new StringBuilder(String.valueOf(pcmlPath))
						.append(fileSeparator).toString();
			}
			pcmlResource = generateID();
			Document iDoc = getInputDocument(input).getAsDocument();
			// The file has to exist before ProgramCallDocument is constructed, because the
			// constructor loads it by resource name. That is why its directory must be on the
			// class path.
			savePCMLFile(iDoc, new StringBuilder(String.valueOf(pcmlPath))
					.append(pcmlResource).toString(), encoding);
			boolean rc = false;
			as400System = new AS400(systemName, userId, password);
			ProgramCallDocument pcml = new ProgramCallDocument(as400System,
					pcmlResource);
			Document oDoc = DocumentHelper.parseText("<pcml/>");
			Element elemProg = null;
			// The loop update clears htOutputs, and a new table is made for each program.
			for (Iterator itrPgms = iDoc.selectNodes("/pcml/program")
					.iterator(); itrPgms.hasNext(); htOutputs = null) {

				// collect all program names to call and the names of the
				// outputs
				htOutputs = new Hashtable();
				elemProg = (Element) itrPgms.next();
				Program program = new Program(elemProg);
				List ls;
				// Outputs named in parseorder come first in the listed order, then the remaining
				// outputs in document order. With parseorder="B A" and outputs A, B, C, the order
				// is B, A, C.
				if (program.getParseOrder() != null) {
					ls = new ArrayList();
					Iterator itrOrder = program.getParseOrder().iterator();
					while (itrOrder.hasNext()) {
						ls.add(elemProg.selectSingleNode((new StringBuilder(
								"./data[(@usage='output' or @usage='inputoutput') and @name='"))
								.append(itrOrder.next()).append("']")
								.toString()));
					}

					for (Iterator itrNoOrder = elemProg
							.selectNodes(
									"./data[@usage='output' or @usage='inputoutput']")
							.iterator(); itrNoOrder.hasNext();) {
						Element elmNoOrder = (Element) itrNoOrder.next();
						if (!program.getParseOrder().contains(
								elmNoOrder.attributeValue("name")))
							ls.add(elmNoOrder);
					}

				} else {
					ls = elemProg
							.selectNodes("./data[@usage='output' or @usage='inputoutput']");
				}
				List alOutputs = new ArrayList();
				Iterator itr = ls.iterator();
				Iterator dataIterator = null;
				Element elem;
				Output outputDef;
				while (itr.hasNext()) {
					elem = (Element) itr.next();
					outputDef = new Output(elem);
					alOutputs.add(outputDef);
				}
				itr = alOutputs.iterator();
				Data dataDef;
				while (itr.hasNext()) {
					outputDef = (Output) itr.next();
					// A struct output maps to the output Data of the matching /pcml/struct. Any
					// other output maps to its type string. Output does not override equals, so
					// later lookups must use these same instances from alOutputs.
					if (outputDef.getType().equalsIgnoreCase("struct")) {
						Element elmStruct = (Element) iDoc
								.selectSingleNode((new StringBuilder(
										"/pcml/struct[@name='")).append(
										outputDef.getStruct()).append("']")
										.toString());
						dataIterator = elmStruct.selectNodes(
								"./data[@usage='output' or @usage='inputoutput']")
								.iterator();
						List alDatas = new ArrayList();
						while (dataIterator.hasNext()) {
							elem = (Element) dataIterator.next();
							dataDef = new Data(elem);
							alDatas.add(dataDef);
						}

						htOutputs.put(outputDef, alDatas);
					} else {
						htOutputs.put(outputDef, outputDef.getType());
					}
				}
				try {
					// Enable full tracing of the AS/400 Toolbox for Java.
					Trace.setTraceAllOn(true);
					logger.debug((new StringBuilder("Calling program: "))
							.append(program.getName()).append(" on path: ")
							.append(program.getPath())
							.append(" API requesting information for the "
									+ "sign-on user.").toString());
					// A false result only adds messages to the root. No program element is
					// written, and the next program is still called.
					rc = pcml.callProgram(program.getName());
					if (!rc) {
						// If the call failed, print the messages returned.
						AS400Message[] msgs = pcml.getMessageList(program
								.getName());
						for (int m = 0; m < msgs.length; m++) {
							String msgId = msgs[m].getID();
							String msgText = msgs[m].getText();
							Element eHlp = DocumentHelper.createElement("msg");
							eHlp.addAttribute("msgId", msgId);
							eHlp.setText(msgText);
							oDoc.getRootElement().add(eHlp);
							logger.debug(new StringBuilder(String
									.valueOf(msgId)).append(" - ").append(
									msgText).toString());
						}

						logger.info((new StringBuilder("Call to ")).append(
								program.name).append(" failed. See messages "
								+ "above").toString());
					} else {
						itr = alOutputs.iterator();
						int count;
						Element ePrg = DocumentHelper.createElement(program
								.getName());
						// The program element is added only when the program has outputs.
						if (itr.hasNext())
							oDoc.getRootElement().add(ePrg);
						while (itr.hasNext()) {
							outputDef = (Output) itr.next();
							count = 0;
							// getCount never returns null because the field defaults to "". An
							// absent or non-numeric count therefore gives 1 and takes the indexed
							// branch, while only count="0" takes the unindexed one.
							if (outputDef.getCount() != null) {
								try {
									count = (new Integer(outputDef.getCount()))
											.intValue();
								} catch (Exception e) {
									count = 1;
								}
							}
							if (count == 0) {
								Element eOut = DocumentHelper
										.createElement(outputDef.getName());
								ePrg.add(eOut);
								if (outputDef.getType().equalsIgnoreCase(
										"struct")) {
									List alDatas = (List) htOutputs
											.get(outputDef);
									dataIterator = alDatas.iterator();
									while (dataIterator.hasNext()) {
										dataDef = (Data) dataIterator.next();
										// Values are addressed by qualified name, as in
										// "PGM.OUT.FIELD".
										Object val = pcml
												.getValue((new StringBuilder(
														String.valueOf(program
																.getName())))
														.append(".")
														.append(
																outputDef
																		.getName())
														.append(".").append(
																dataDef
																		.getName())
														.toString());
										Element eVal = DocumentHelper
												.createElement(dataDef
														.getName());
										eVal.setText(objectToString(val));
										eOut.add(eVal);
										logger.debug(new StringBuilder(
												"Bytes returned: ").append(val)
												.toString());
									}
								} else {
									Object val = pcml
											.getValue((new StringBuilder(String
													.valueOf(program.getName())))
													.append(".").append(
															outputDef.getName())
													.toString());
									eOut.setText(objectToString(val));
								}
							} else {
								if (outputDef.getType()
										.equalsIgnoreCase("struct")) {
									// getValue takes one index per array dimension. Here there is
									// a single dimension, so the array has length 1 and is reused
									// across the loop.
									int index[] = new int[1];
									for (index[0] = 0; index[0] < count; index[0]++) {
										Element eOut = DocumentHelper
												.createElement(outputDef
														.getName());
										ePrg.add(eOut);
										List alDatas = (List) htOutputs
												.get(outputDef);
										for (dataIterator = alDatas.iterator(); dataIterator
												.hasNext();) {
											dataDef = (Data) dataIterator
													.next();
											Object val = pcml
													.getValue(
															(new StringBuilder(
																	String
																			.valueOf(program
																					.getName())))
																	.append(
																			".")
																	.append(
																			outputDef
																					.getName())
																	.append(
																			".")
																	.append(
																			dataDef
																					.getName())
																	.toString(),
															index);
											Element eVal = DocumentHelper
													.createElement(dataDef
															.getName());
											eVal.setText(objectToString(val));
											eOut.add(eVal);
											logger
													.debug((new StringBuilder(
															"Bytes returned:      "))
															.append(val)
															.toString());
										}

									}

								} else {
									int index[] = new int[1];
									for (index[0] = 0; index[0] < count; index[0]++) {
										Element eOut = DocumentHelper
												.createElement(outputDef
														.getName());
										ePrg.add(eOut);
										Object val = pcml.getValue(
												(new StringBuilder(String
														.valueOf(program
																.getName())))
														.append(".").append(
																outputDef
																		.getName())
														.toString(), index);
										eOut.setText(objectToString(val));
									}
								}
							}
						}
					}
				} catch (PcmlException e) {
					logger.error((new StringBuilder("Call to "))
							.append(program.name).append(" failed.").toString(), e);
					status.setError();
					return X4DocumentFactory.createX4Document(e.toString(),
							"UTF-8", null);
				}
			}
			return X4DocumentFactory.createX4Document(oDoc, "UTF-8", "text/xml");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return null;
		} finally {
			// Runs on every path. pcmlPath and pcmlResource are concatenated exactly as they were
			// when the file was written.
			File resFile = new File(new StringBuilder(String
					.valueOf(pcmlPath)).append(pcmlResource).toString());
			if (resFile.exists()) {
				resFile.delete();
			}
			if(as400System != null)
				as400System.disconnectAllServices();
		}
	}

	/**
	 * This method returns the status of the adapter
	 * 
	 * @return Status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * This class represents an output as defined in the PCML Document
	 */
	private class Output {
		private String name;

		private String struct;

		private String type;

		private String count;

		/**
		 * Creates an Output object from an dom4j element which represents the
		 * node from the pcml document
		 * 
		 * @param element
		 *            pcml data node as dom4j element
		 */
		public Output(Element element) {
			name = "";
			struct = "";
			type = "";
			count = "";
			if (element.attributeValue("name") != null) {
				name = element.attributeValue("name");
			}
			if (element.attributeValue("struct") != null) {
				struct = element.attributeValue("struct");
			}
			if (element.attributeValue("type") != null) {
				type = element.attributeValue("type");
			}
			if (element.attributeValue("count") != null) {
				count = element.attributeValue("count");
			}
		}

		/**
		 * Returns the name of the data node
		 * 
		 * @return name node name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the name of the struct element the data node refers to
		 * 
		 * @return struct name
		 */
		public String getStruct() {
			return struct;
		}

		/**
		 * Returns the type of the node
		 * 
		 * @return type of the node
		 */
		public String getType() {
			return type;
		}

		/**
		 * Returns the count of the node
		 * 
		 * @return count of the node
		 */
		public String getCount() {
			return count;
		}
	}

	/**
	 * This class represents a xml data element in the pcml as dom4j Element.
	 */
	private class Data {
		private String name;

		private String type;

		/**
		 * Creates a data object from a dom4j node represents the node from the
		 * pcml document
		 * 
		 * @param element
		 *            dom4j pcml data element
		 */
		public Data(Element element) {
			name = "";
			type = "";
			if (element.attributeValue("name") != null) {
				name = element.attributeValue("name");
			}
			if (element.attributeValue("type") != null) {
				type = element.attributeValue("type");
			}
		}

		/**
		 * Returns the name of the data element
		 * 
		 * @return name of the data element
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the type of the data element
		 * 
		 * @return type of the data element
		 */
		public String getType() {
			return type;
		}
	}

	/**
	 * This class defines a program mock to read the attribute values of the
	 * program element from the pcml document which is represented by a dom4j
	 * element. It does not implement functionality that directs the call to the
	 * commands being executed on the remote system. It is more like a specific
	 * data store.
	 */
	private class Program {
		private String name;

		private String path;

		private String parseorder;

		private List alOrder;

		/**
		 * Creates a new program object from a dom4j element which represents
		 * the program element of the pcml document
		 * 
		 * @param element
		 */
		public Program(Element element) {
			name = "";
			path = "";
			parseorder = "";
			alOrder = null;
			if (element.attributeValue("name") != null) {
				name = element.attributeValue("name");
			}
			if (element.attributeValue("path") != null) {
				path = element.attributeValue("path");
			}
			parseorder = element.attributeValue("parseorder");
			if (parseorder != null) {
				alOrder = new ArrayList();
				for (StringTokenizer st = new StringTokenizer(parseorder); st
						.hasMoreTokens();) {
					alOrder.add(st.nextToken());
				}
			}
		}

		/**
		 * Gets the name of the program element of the host program representing
		 * the pcml document node element
		 * 
		 * @return name of the element
		 */
		public String getName() {
			return name;
		}

		/**
		 * Gets the path of the program element of the host program representing
		 * the pcml document node element
		 * 
		 * @return path of the host program
		 */
		public String getPath() {
			return path;
		}

		/**
		 * List of parse order data element names. Output data elements not
		 * named in this list are appended in the order of the pcml document.
		 * 
		 * @return list of data node names reflecting the parse order, or null
		 *         if the program element has no parseorder attribute
		 */
		public List getParseOrder() {
			return alOrder;
		}
	}

	/**
	 * This method takes the input document and creates a PCML file reflecting
	 * the input document.
	 * 
	 * @param source
	 *            document
	 * @param target
	 *            target path
	 * @param encoding
	 *            target encoding
	 * @return Whether the creation of the target document was successful or not
	 */
	private boolean savePCMLFile(Document source, String target,
			String encoding) {
		try {
			// Writes the root element's XML without a declaration, in the configured encoding or
			// the platform default. On failure it prints the trace and returns false, and the
			// caller ignores the result.
			FileOutputStream out = new FileOutputStream(target);
			byte temp[] = (byte[]) null;
			if (encoding != null) {
				temp = ((Element) source.getRootElement()).asXML().getBytes(
						encoding);
			} else {
				temp = ((Element) source.getRootElement()).asXML().getBytes();
			}
			out.write(temp);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Generates an ID used for file name generation
	 * 
	 * @return ID
	 */

	private String generateID() {
		// A random UUID keeps concurrent calls from sharing a file, for example "<uuid>.pcml".
		String id = new StringBuilder(String.valueOf(UUID.randomUUID()
				.toString())).append(".pcml").toString();
		return id;
	}

	/**
	 * This method obtains the path the pcml files have to be stored in: the
	 * first class path entry that is a directory or not a jar file.
	 * 
	 * @return File path
	 */
	private String getPath() {
		// Splits java.class.path on the platform's path separator. The first entry ending with the
		// file separator or not ending in ".jar" wins, so "a.jar;C:\tmp\;b.jar" gives "C:\tmp\".
		// Returns null when no entry qualifies.
		StringTokenizer st = new StringTokenizer(System
				.getProperty("java.class.path"), File.pathSeparator);
		String path = null;
		String helper = null;
		do {
			if (!st.hasMoreTokens()) {
				break;
			}
			helper = st.nextToken();
			if (helper.endsWith(fileSeparator)
					|| !helper.endsWith(".jar")) {
				path = helper;
				break;
			}
		} while (true);
		return path;
	}

	/**
	 * Convert the parsed data element values to string representations removing
	 * un-used decimal fractions and scientific number representations
	 * 
	 * @param obj
	 * @return
	 */
	private String objectToString(Object obj) {
		// A BigDecimal is printed with exactly its scale in fraction digits, US symbols and no
		// grouping. BigDecimal("1E-7") gives "0.0000001" instead of "1E-7", and 12345.50 gives
		// "12345.50" rather than "12,345.5". Other values use toString.
		String val = "";
		if (obj instanceof BigDecimal) {
			DecimalFormat formatter = new DecimalFormat();
			formatter.setMinimumFractionDigits(((BigDecimal) obj).scale());
			formatter.setMaximumFractionDigits(((BigDecimal) obj).scale());
			formatter.setMinimumIntegerDigits(1);
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
			formatter.setDecimalFormatSymbols(dfs);
			formatter.setGroupingUsed(false);
			val = formatter.format((BigDecimal) obj);
		} else {
			val = obj.toString();
		}
		return val;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
		
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		// Returns the same bean every time, so settings made on it reach doExecute.
		return cbean;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long actionId) throws AdapterException {
		// Only the status is taken; the action id is not used.
		this.status = status;
	}

	/**
	 * This class defines the configuration bean for the PCMLAdapter
	 */
	public static class Configuration {
		/**
		 * A null system name, user id or password becomes an empty string in doExecute. A null
		 * encoding means the platform default.
		 */
		private String systemName;

		private String userId;

		private String password;

		private String encoding;
		
		private static final Logger logger = Logger.getLogger(Configuration.class);

		public String getSystemName() {
			return systemName;
		}

		public void setSystemName(String systemName) {
			this.systemName = systemName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getEncoding() {
			return encoding;
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}

		
	}
}
