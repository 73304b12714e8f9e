package de.lanritro.integration.adapter;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.Trace;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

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
 * <p>
 * This Adapter allows to integrate AS400 programs via a PCML configuration
 * </p>
 * <p>
 * Each call to the adapter follows this scheme:
 * <ul>
 * <li>A document with PCML instructions is submitted</li>
 * <li>The programs are called</li>
 * <li>New PCML with values filled in is returned</li>
 * </ul>
 * <b>NOTE:</b> The connection is opened and closed in every
 * call to <tt>execute</tt>. It does not pool or anything like that.
 * </p>
 * 
 * <p>
 * To get an idea, what the PCML document that you submit to this adapter can look
 * like, have a look at the following example:
 * 
 * <pre>
 * &lt;pcml&gt;
 * 	&lt;program path=&quot;/qsys.lib/mylib.lib/myprog.pgm&quot; name=&quot;AdaptTest&quot; parseorder=&quot;RET_VAL&quot;&gt;
 * 		&lt;data name=&quot;DELV_FLAG&quot; type=&quot;bin2&quot; usage=&quot;inputoutput&quot;/&gt;					
 * 		&lt;data name=&quot;PROD_CD&quot; type=&quot;byte&quot; length=&quot;20&quot; usage=&quot;inputoutput&quot;/&gt;
 * 		&lt;data name=&quot;DATA1&quot; type=&quot;byte&quot; length=&quot;5&quot; usage=&quot;output&quot;/&gt;
 * 		&lt;data name=&quot;RET_VAL&quot; type=&quot;bin2&quot; usage=&quot;output&quot;/&gt;
 * 		&lt;data name=&quot;STRUCT&quot; type=&quot;struct&quot; struct=&quot;MySTRUC&quot; count=&quot;211&quot; usage=&quot;output&quot;/&gt;						
 * 	&lt;/program&gt;
 * 	&lt;struct name=&quot;MySTRUC&quot;&gt;      	
 * 		&lt;data name=&quot;STR1&quot; type=&quot;zoned&quot; totalDigits=&quot;2&quot; decimalPos=&quot;0&quot; usage=&quot;output&quot;/&gt;     		
 * 		&lt;data name=&quot;STR2&quot; type=&quot;zoned&quot; totalDigits=&quot;5&quot; decimalPos=&quot;0&quot; usage=&quot;output&quot;/&gt; 				
 * 		&lt;data name=&quot;STR3&quot; type=&quot;bin4&quot; usage=&quot;output&quot;/&gt;
 * 	&lt;/struct&gt;
 * &lt;/pcml&gt;
 * </pre>
 *
 */
public class PCMLAdapter implements XadManInterface {
	
	private static Logger logger = Logger.getLogger(PCMLAdapter.class);
	
	/**
	 * The values returned by getStatus.
	 */
	private static final int OK = 1;
	private static final int ERROR = -1;
	
	private int status = OK;
	
	// fileseparator, depends on system
	private String fileSeparator = System.getProperty("file.separator");

	/**
	 * Basic getter for the input document
	 * @param params
	 * @return
	 */
	private X4Document getInputDocument(Hashtable params) {
		// The RuntimeException is caught by the outer catch in execute, which returns null with
		// ERROR.
		X4Document doc = (X4Document) params.get("input");
		if (doc == null) {
			throw new RuntimeException("Missing input document");
		} else {
			return doc;
		}
	}
		
	/**
	 * Main part of this class
	 */
	public X4Document execute(Hashtable params) {
		
		status = OK;
		Hashtable htOutputs = null;
		List alOutputs = null;
		
		String pcmlPath = null;
		String pcmlResource = null;
		
		// Missing credentials stay empty strings. A null encoding writes the temporary file in the
		// platform default charset.
		String systemName = "";
		String userId = "";
		String password = "";
		String encoding = null;
						
		AS400 as400System = null;
		Program prg = null;
		Output out = null;
		Data dat = null;
		Element elm = null;
				
		try {
					
		///////////////////////////////////////////////////////////////////////////
		// gather and setup the parameters                                       //
		///////////////////////////////////////////////////////////////////////////
		
		if (params.get("systemName") != null) {
			systemName = (String) params.get("systemName");
		}
		
		if (params.get("userId") != null) {
			userId = (String) params.get("userId");
		}
		if (params.get("password") != null) {
			password = (String) params.get("password");
		}
		if (params.get("encoding") != null) {
			encoding = (String) params.get("encoding");
		}
		
		// we need a path to store the temporary docs
		// caution: the first classpath entry that is not a jar is taken
		pcmlPath = getPath();
		if (pcmlPath == null || pcmlPath.length() == 0) {
			logger.error("PCMLAdapter: missing pcmlPath parameter. Add temporary directory to CLASSPATH.");
			status = ERROR;
			return null;
		}

		// add a slash if necessary
		if (!pcmlPath.endsWith(fileSeparator)) {
			// Ensures that pcmlPath + pcmlResource names a file inside the directory, e.g.
			// "C:\tmp" becomes "C:\tmp\".
			pcmlPath = pcmlPath + "" + fileSeparator;
		}

		// at this point we have a valid path
		pcmlResource = generateID(); // generate unique id
		Document iDoc = getInputDocument(params).getAsDocument();
		// The file must exist before ProgramCallDocument is built below. That class loads the PCML
		// by resource name through the classpath, which is why the directory has to be a classpath
		// entry.
		savePCMLFile(iDoc, pcmlPath + pcmlResource, encoding);
		
		///////////////////////////////////////////////////////////////////////////
		// end setup parameters                                                  //
		///////////////////////////////////////////////////////////////////////////
		
		///////////////////////////////////////////////////////////////////////////
		// start of pcml processing                                              //
		///////////////////////////////////////////////////////////////////////////
		
		boolean rc = false;
		// The finally block disconnects this system on every path, including the early returns.
		as400System = new AS400(systemName, userId, password);
		ProgramCallDocument pcml = new ProgramCallDocument(as400System, pcmlResource);
		
		// Collects the results: one element per program that returned outputs, plus <msg
		// msgId="..."> elements for failed calls.
		Document oDoc = DocumentHelper.parseText("<pcml/>");
		
		Element elemProg = null;
		
		Program prg1 = null;
		Output out1 = null;
		Data dat1 = null;
		Iterator itrPgms = iDoc.selectNodes("/pcml/program").iterator();
		
		while(itrPgms.hasNext()) {
			htOutputs = new Hashtable<Object, Object>();
			elemProg = (Element)itrPgms.next();
			prg1 = new Program(elemProg);
			List ls;
			
			// Names from parseorder come first, in that order, followed by the remaining output
			// data in document order. In the class example this gives RET_VAL, DELV_FLAG, PROD_CD,
			// DATA1, STRUCT. The order decides the order of the result elements.
			if (prg1.getParseOrder() != null) {
				ls = new ArrayList();
				Iterator itrOrder = prg1.getParseOrder().iterator();
				while(itrOrder.hasNext()) {
					// Each parseorder name must match an output or inputoutput data element of
					// this program. Otherwise null is added, building the Output fails, and the
					// whole call ends with ERROR.
					ls.add((Element)elemProg.selectSingleNode("./data[(@usage='output' or @usage='inputoutput') and @name='" + itrOrder.next() + "']"));
				}
				
				Iterator itrNoOrder = elemProg.selectNodes("./data[@usage='output' or @usage='inputoutput']").iterator();
				while (itrNoOrder.hasNext()) {
					Element elmNoOrder = (Element)itrNoOrder.next();
					if (!prg1.getParseOrder().contains(elmNoOrder.attributeValue("name"))) {
						ls.add(elmNoOrder);
					}
				}
			} else {
				ls = (List)elemProg.selectNodes("./data[@usage='output' or @usage='inputoutput']");
			}
					
			alOutputs = new ArrayList();
			
			Iterator itr = ls.iterator();
			Iterator itr2 = null;
			Element elm1;
			
			while(itr.hasNext()) {				
				elm1 = (Element)itr.next();
			
				out1 = new Output(elm1);
				alOutputs.add(out1);
			}
		
			itr = alOutputs.iterator();
			
			while (itr.hasNext()) {
				out1 = (Output)itr.next();
				
				if (out1.getType().equalsIgnoreCase("struct")) {
					
					// The referenced top-level struct must exist. Only its output and inputoutput
					// members are read back.
					Element elmStruct = (Element)iDoc.selectSingleNode("/pcml/struct[@name='" + out1.getStruct() + "']");
					itr2 = elmStruct.selectNodes("./data[@usage='output' or @usage='inputoutput']").iterator();
					
					List alDatas = new ArrayList();
					
					while (itr2.hasNext()) {
						elm1 = (Element)itr2.next();
						dat1 = new Data(elm1);
						alDatas.add(dat1);
					}
					
					// Maps each Output to its member list (struct) or its type string. Output does
					// not override equals, so only these exact instances find their entries again.
					htOutputs.put(out1, alDatas);
				} else {
					htOutputs.put(out1, out1.getType());
				}
			}
				
			try {
											
				// Trace settings are static and therefore apply to every AS400 connection in the
				// JVM.
				Trace.setTraceAllOn(true);
				logger.debug("Calling program: " + prg1.getName() + " on path: " + prg1.getPath() + " API requesting information for the sign-on user.");
				rc = pcml.callProgram(prg1.name);
				
				// Did the program run successfully?
				if (!rc) {
					// No, get the messages.
					AS400Message[] msgs = pcml.getMessageList(prg1.name);
					Element eHlp = null;
					String msgId = null;
					String msgText = null;
					
					// The messages of a failed call go into the result and processing continues
					// with the next program. The status stays OK.
					for (int m = 0; m < msgs.length; m++) {
						msgId = msgs[m].getID();
						msgText = msgs[m].getText();
						
						eHlp = DocumentHelper.createElement("msg");
						eHlp.addAttribute("msgId", msgId);
						eHlp.setText(msgText);
						oDoc.getRootElement().add(eHlp);
						
						logger.debug(msgId + " - " + msgText);
					}
					
					logger.info("Call to " + prg1.name + " failed. See messages above");
				} else {
					// Yes, get output.
					
					itr = alOutputs.iterator();
					
					int[] indices;
					Object val;
					Element eOut;
					Element eVal;
					Element ePrg = DocumentHelper.createElement(prg1.getName());
					int count;
					
					// A program with no output data adds no element.
					if (itr.hasNext()) {
						oDoc.getRootElement().add(ePrg);
					}
					
					while (itr.hasNext()) {
												
						out1 = (Output)itr.next();
						count = 0;
						
						// getCount() is never null, because Output defaults it to "". A missing or
						// non-numeric count therefore parses to 1, not 0, and takes the indexed
						// branch with the single index 0.
						if (out1.getCount() != null) {
							try {
								count = new Integer(out1.getCount());
							} catch (Exception e) {
								count = 1;
							}
						}
						
						// Reached only for count="0": the value is read once, without indices.
						if (count == 0) {						
							eOut = DocumentHelper.createElement(out1.getName());
							ePrg.add(eOut);
							
							if (out1.getType().equalsIgnoreCase("struct")) {
								List alDatas = (List)htOutputs.get(out1);
								itr2 = alDatas.iterator();

								while (itr2.hasNext()) {
									dat1 = (Data)itr2.next();
									
									// Values are addressed as program.output.member, e.g.
									// "AdaptTest.STRUCT.STR1".
									val = pcml.getValue(prg1.getName() + "." + out1.getName() + "." + dat1.getName());
									
									eVal = DocumentHelper.createElement(dat1.getName());
									eVal.setText(objectToString(val));
									eOut.add(eVal);
									
									logger.debug("Bytes returned: " + val);
								}
							} else {
								val = pcml.getValue(prg1.getName() + "." + out1.getName());
								eOut.setText(objectToString(val));
							}
						} else {
							if (out1.getType().equalsIgnoreCase("struct")) {
								// One element per array entry. With count="211", STRUCT is written
								// 211 times, each with STR1 to STR3 read at that index.
								indices = new int[1];
									for (indices[0] = 0; indices[0] < count; indices[0]++) {
									eOut = DocumentHelper.createElement(out1.getName());
									ePrg.add(eOut);
									
									List alDatas = (List)htOutputs.get(out1);
									itr2 = alDatas.iterator();
									while (itr2.hasNext()) {
										dat1 = (Data)itr2.next();
										val = pcml.getValue(prg1.getName() + "." + out1.getName() + "." + dat1.getName(), indices);
										eVal = DocumentHelper.createElement(dat1.getName());
										eVal.setText(objectToString(val));

										eOut.add(eVal);
										
										logger.debug("Bytes returned:      " + val);
									}
								}
							} else {
								indices = new int[1];
								for (indices[0] = 0; indices[0] < count; indices[0]++) {
									eOut = DocumentHelper.createElement(out1.getName());
									ePrg.add(eOut);
									
									val = pcml.getValue(prg1.getName() + "." + out1.getName(), indices);
									eOut.setText(objectToString(val));
								}
							}
						}
					}
				}
			} catch (PcmlException e) {
				// A PcmlException stops all remaining programs and returns the exception text. The
				// finally block still deletes the temporary file and disconnects.
				logger.error("Call to " + prg1.name + " failed.", e);
				status = ERROR;
				return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
			}
		}
		
		// The only successful return, as UTF-8 XML.
		return X4DocumentFactory.createX4Document(oDoc, "UTF-8", "text/xml");
				
		///////////////////////////////////////////////////////////////////////////
		// end of pcml processing                                                //
		///////////////////////////////////////////////////////////////////////////
		
		} catch (Exception e) {
			LogHelper.generalError(e);
			// Any other failure, including a missing input or a failed parse, returns null.
			status = ERROR;
			return null;
		} finally {	
			// remove temp file
			File resFile = new File(pcmlPath + pcmlResource);
			if (resFile.exists()) {
			 resFile.delete();
			}
		
			// finally disconnect
			if (as400System != null) {
			 as400System.disconnectAllServices();
			}
		}
	}
	
	private class Output {
		private String name;
		private String struct;
		private String type;
		private String count;
		
		public Output(Element out) {
			name = "";
			struct = "";
			type = "";
			count = "";
			
			if (out.attributeValue("name") != null) {
				name = out.attributeValue("name");
			}
			
			if (out.attributeValue("struct") != null) {
				struct = out.attributeValue("struct");
			}
			
			if (out.attributeValue("type") != null) {
				type = out.attributeValue("type");
			}
			
			if (out.attributeValue("count") != null) {
				count = out.attributeValue("count");
			}
		}
		
		public String getName() {			
			return name;
		}
		
		public String getStruct() {			
			return struct;
		}
		
		public String getType() {
			return type;
		}
		
		public String getCount() {
			return count;
		}
	}
	
	private class Data {
		private String name;
		private String type;
		
		public Data(Element out) {
			name = "";
			type = "";
		
			if (out.attributeValue("name") != null) {
				name = out.attributeValue("name");
			}
			
			if (out.attributeValue("type") != null) {
				type = out.attributeValue("type");
			}
		}
		
		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
	}
	
	private class Program {
		private String name;
		private String path;
		private String parseorder;
		private List alOrder;
		
		public Program(Element out) {
			name = "";
			path = "";
			alOrder = null;
			
			if (out.attributeValue("name") != null) {
				name = out.attributeValue("name");
			}
			
			if (out.attributeValue("path") != null) {
				path = out.attributeValue("path");
			}
			
			parseorder = out.attributeValue("parseorder");
			if (parseorder != null) {
				alOrder = new ArrayList();
				StringTokenizer st = new StringTokenizer(parseorder);
				while (st.hasMoreTokens()) {
					alOrder.add(st.nextToken());
				}
			}
		}
		
		public String getName() {
			return name;
		}
		
		public String getPath() {
			return path;
		}
		
		public List getParseOrder() {
			return alOrder;
		}
	}
		
	/**
	 * Save the PCML-Document to a temporary file
	 * @param source
	 * @param target
	 * @param encoding
	 * @return
	 */
	private boolean savePCMLFile(Document source, String target, String encoding) {
        try {
            FileOutputStream out = new FileOutputStream(target);

            // Only the root element is written, without an XML declaration. A null encoding uses
            // the platform default charset.
            byte[] temp = (byte[])null;
            if (encoding!=null) {
            	temp=source.getRootElement().asXML().getBytes(encoding);
            } else {
            	temp=source.getRootElement().asXML().getBytes();
            }
            out.write(temp);
            out.close();     
            return true;
        } catch (Exception e) {
            // Failures are printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Generate a unique id. Uses UUID for this
	 * @return
	 */
	private String generateID() {
		String id = UUID.randomUUID().toString() + ".pcml";
		return id;
	}
	
	/**
	 * retrieve the first classpath entry that is a directory
	 * @return
	 */
	private String getPath() {
		// Splits on the platform's path separator. The first entry that ends in the file separator
		// or does not end in ".jar" is taken, e.g. "a.jar;C:\tmp;b.jar" gives "C:\tmp".
		StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
		String path=null;
		String helper=null;
		while (st.hasMoreTokens()) {
			// if the helper = path (not jar)
			helper = st.nextToken();
			if (helper.endsWith(fileSeparator) || !helper.endsWith(".jar")) {
				return helper;
			}
		}
		return path;
	}
	
	
	private String objectToString(Object obj) {
		String val = "";
		DecimalFormat formatter;
		DecimalFormatSymbols dfs;
		
		// A BigDecimal is printed with exactly its scale in fraction digits, at least one integer
		// digit, '.' as separator and no grouping. For example, 1234.5 with scale 2 becomes
		// "1234.50" and .5 with scale 1 becomes "0.5".
		if (obj instanceof BigDecimal) {
			formatter = new DecimalFormat();
			formatter.setMinimumFractionDigits(((BigDecimal)obj).scale());
			formatter.setMaximumFractionDigits(((BigDecimal)obj).scale());
			formatter.setMinimumIntegerDigits(1);
			dfs = new DecimalFormatSymbols(Locale.US);
			formatter.setDecimalFormatSymbols(dfs);
			formatter.setGroupingUsed(false);
			val = formatter.format((BigDecimal)obj);
		} else {
			val = obj.toString();
		}
		return val;
	}

	public int getStatus() {
		return this.status;
	}

	
	
	/*
	 * Not implemented
	 */
	public boolean Passivate() {
		return true;
	}
	
	public boolean Activate() {
		return true;
	}

	public void init() {
		
	}
}
