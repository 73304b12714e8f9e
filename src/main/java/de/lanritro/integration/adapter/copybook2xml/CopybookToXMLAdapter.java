package de.lanritro.integration.adapter.copybook2xml;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Converts a simple COBOL Copybook file to its XML representation
 * COBOL Type definition and resource keywords
 * 
 */
public class CopybookToXMLAdapter implements Adapter{

	private static final Logger logger=Logger.getLogger(CopybookToXMLAdapter.class);
	
	private Status status;
	// Bean for handling Adapter Configuration
	// e.g. settings for preamble
	private final Configuration config = new Configuration();
	
	private boolean removeUniqueNamePrefixes = false;
	private String	uniqueNamePrefixes = "";
	
	/**
	 * Line cursor shared by every recursion level of checkLines. Each level advances the same
	 * index, so a child level resumes its parent exactly where it stopped.
	 */
	private Integer newLineIndex = 0;
	/**
	 * Number of leading columns cut from each line before the level number is searched. It stays 6
	 * unless the configuration gives an integer.
	 */
	private Integer preamble = 6;
	
	/**
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
	
	}

	/**
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		return config;
	}

	/**
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status=status;

	}
	
	/**
	 * main Adapter Core Method to prepare transformation
	 * @param X4Document
	 * @return X4Document
	 */
	public X4Document doTransformation(X4Document input) {
		try {
			
			//Check for Configuration Entries... else use standard preamble Value of 6!
			if (this.config.getPreambleAsInteger() != null) {
				// A non-integer preamble comes back as null, so the current value stays in effect.
				this.preamble = this.config.getPreambleAsInteger();
			}

			//Check for Configuration Entries... 
			//decide if the name attribute gets directly transfered or that String renaming is activated
			if (this.config.getRemoveUniqueNamePrefixesAsBoolean() != null) {
				// Boolean.valueOf gives true only for "true", ignoring case; any other text turns
				// prefix removal off.
				this.removeUniqueNamePrefixes = this.config.getRemoveUniqueNamePrefixesAsBoolean();
			}
			
			//Still in use if removeUniqueNamePrefixes is set to true 
			//otherwise not necessary
			if (this.config.getUniqueNamePrefixes() != null) {
				this.uniqueNamePrefixes = this.config.getUniqueNamePrefixes();
			}
			
			
			// This is null when checkLines reports false; the status is then marked as failed.
			Document resDoc = convertCopybookToXML(input);
			if (resDoc == null) {
				status.setError();
				return X4DocumentFactory.createX4Document("Unhandled keyword - check the COBOL Copybook document!","UTF-8","text/plain");
			}

			return X4DocumentFactory.createX4Document(resDoc,"UTF-8","application/xml");
			
		}catch(IOException e) {
			logger.error("Some Problems during transformation:",e);
			status.setError();
			// Only read errors are caught here. The error result is the message as plain text, and
			// the status is marked as failed.
			return X4DocumentFactory.createX4Document(e.getMessage(),"UTF-8","text/plain");
		}
	}

	/**
	 * converts the COBOL Copybook document to its XML representation
	 * 
	 * @param X4Document doc 
	 * @return Document (org.dom4j)
	 * @see Document
	 */
	private Document convertCopybookToXML(X4Document doc) throws IOException {
 
		// Decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(doc.getAsInputStream()));
		List<String> copybookLines = new ArrayList<String>();
		String line="";		
		while ((line = br.readLine()) != null){
			copybookLines.add(line);
		}
		
		//Remove Comments from Document
		copybookLines=removeComments(copybookLines);
		
		//Now prepare, generate XML from Copybook Structure			
		Document xdoc = DocumentHelper.createDocument();
		xdoc.setRootElement(DocumentHelper.createElement(DocumentHelper.createQName("ccb")));
		
		// checkLines fills the root in place. A false result makes the whole document null.
		newLineIndex = 0;
		if(checkLines(copybookLines,xdoc.getRootElement())){
						
			//remove all Name Prefixes
			xdoc=removeAllNamePrefixes(xdoc);
			
			return xdoc;
		}
		else return null;
	}
	
	/**
	 * clears every attribute value of named elements that equals
	 * (case-insensitive) the configured unique name prefix
	 * 
	 * @param Document xdoc
	 * @return Document xdoc
	 */
	private Document removeAllNamePrefixes(Document xdoc){
		
		// Runs only when enabled and the prefix is non-empty. It matches the whole attribute value
		// of any attribute, not only name. With prefix "WS", name="ws" becomes name="", but
		// "WS-ID" is left unchanged.
		if(removeUniqueNamePrefixes && uniqueNamePrefixes.length() >0){
			List<Node> contentList=xdoc.selectNodes("//*[@name]");
			for(Node n : contentList){
				Element el = (Element) n;
				List<Attribute> atts= el.attributes();
				for(Attribute att : atts){
					if(att.getValue().equalsIgnoreCase(uniqueNamePrefixes))
					att.setValue("");
				}
			}
			return xdoc;
		}
		else{
			return xdoc;
		}
	}
	
	/**
	 * Removes all lines which only consist of comments
	 * (kept lines start with a number -> see original COBOL Copybook)
	 * 
	 * @param List<String> originalLines
	 * @return List<String> filteredLines
	 */
	private List<String> removeComments(List<String> originalLines){
		List<String> filteredLines = new ArrayList<String>(); 
		for(String st:originalLines){
			
			// Everything from the first period followed by a blank or the line end is dropped. For
			// example, "000100 05 CUST-ID PIC X(5)." becomes "000100 05 CUST-ID PIC X(5)".
			String newLine=st.split("[.](\\s|$)",2)[0];
			// Each line must be at least preamble characters long before its first period, or
			// substring throws. With 6 columns, the example above becomes " 05 CUST-ID PIC X(5)".
			newLine=newLine.substring(preamble,newLine.length());
			char[] ca=newLine.toCharArray();
			for (int i=0;i<ca.length;i++){
				// Only the first non-blank character decides. A digit keeps the line from that
				// character on, giving "05 CUST-ID PIC X(5)". Any other character, or a blank
				// line, drops the line.
				if(!String.valueOf(ca[i]).equals(" ")){
					try{
						Integer.valueOf(String.valueOf(ca[i]));
						
						// now its all ok, store the newLine in filteredLines
						newLine=newLine.substring(i, newLine.length());
						filteredLines.add(newLine);
						// exit the character loop
						break;
						
					}catch(NumberFormatException e){
						// first non-blank character is no digit: skip the line
						break;
					}
				}
			}
		}		
		return filteredLines;
	}
	
	/**
	 * filters the List copybookLines
	 * checks for Keywords
	 * 
	 * @param List<String> copybookLines
	 * @param Element rootEle
	 * @return Boolean returnStatus
	 *    - if false: error occured in the document - check document
	 *    - if true: no errors where discovered
 	 */
	private Boolean checkLines(List<String> copybookLines, Element rootEle){
		
		Element newEle = null;
		Integer currentLine = null;
		String newLineName = null;
		String curLineTmp = null;
		if (copybookLines != null) {
			// Handles the siblings of one level. A higher next level number recurses with the new
			// element as parent, and a lower one returns to the caller.
			while(newLineIndex <  copybookLines.size() ){
				//-- foreach line -> Schlüsselwort detektieren-> keywords.lastindexof
				curLineTmp = copybookLines.get(newLineIndex);
				//get current Line-Number
				currentLine = Integer.valueOf(curLineTmp.split(" ")[0]);
				//Cut lineNumber from String
				curLineTmp = curLineTmp.substring(curLineTmp.indexOf(" "));
				// Kept lines need a space after the level number. "05 CUST-ID PIC X(5)" gives
				// level 5, name "CUST-ID" and clauses "PIC X(5)".
				curLineTmp = curLineTmp.trim();
				//get NewLineName
				newLineName = curLineTmp.split(" ")[0];
				
				//check if current line is only a record with a name, without any other attributes
				//7 <treffer matchnummer="7"> -> or comparable line
				if (curLineTmp.indexOf(" ")==-1){					
					// A line holding only a name becomes a record with an empty occurs attribute.
					newEle = DocumentHelper.createElement(DocumentHelper.createQName("record"));
					newEle.addAttribute(DocumentHelper.createQName("number"),currentLine.toString());	
					newEle.addAttribute(DocumentHelper.createQName("name"),newLineName);
					//erg: 7 <treffer matchnummer="7" />
					newEle.addAttribute(DocumentHelper.createQName("occurs"),"");
					rootEle.add(newEle);
				}

				else{
					// Cutting off the name here means the keyword checks below never match text
					// inside the name itself.
					curLineTmp = curLineTmp.substring(curLineTmp.indexOf(" "));
					curLineTmp = curLineTmp.trim();
					//go on with further keyword analysis
					if(curLineTmp.toUpperCase().lastIndexOf("OCCURS") >= 0 && curLineTmp.toUpperCase().lastIndexOf("PIC ") == -1){
						// Only OCCURS without PIC lands here; lines with both go to the PIC
						// branch. The count is the next word, so "OCCURS 10 TIMES" gives "10".
						String occurs = curLineTmp.substring(curLineTmp.toUpperCase().indexOf("OCCURS"));
						occurs = occurs.split(" ")[1];
						// 2 <aenderung_flag name="aenderung-flag" occurs="2">
						newEle = DocumentHelper.createElement(DocumentHelper.createQName("record"));
						newEle.addAttribute(DocumentHelper.createQName("number"),currentLine.toString());	
						newEle.addAttribute(DocumentHelper.createQName("name"),newLineName);
						// add the Occurs Attribute keyword if one exists
						newEle.addAttribute(DocumentHelper.createQName("occurs"),occurs);
						//add element to rootElement
						rootEle.add(newEle);
					}
					else{
						//REDEFINES Keyword
						if(curLineTmp.toUpperCase().lastIndexOf("REDEFINES") >= 0){
							//*****Todo test if keyword is sufficient
							// 2 <summary name="summary-segment" redefines="">
							String redefines= curLineTmp.substring(curLineTmp.toUpperCase().indexOf("REDEFINES"));
							// REDEFINES must be followed by a space and a name, or the index
							// lookup throws.
							redefines = redefines.split(" ")[1];
							newEle = DocumentHelper.createElement(DocumentHelper.createQName("record"));
							newEle.addAttribute(DocumentHelper.createQName("number"),currentLine.toString());	
							newEle.addAttribute(DocumentHelper.createQName("name"),newLineName);
							// add the redefines Attribute value if it exists
							newEle.addAttribute(DocumentHelper.createQName("redefines"),redefines);
							//add element to rootElement
							rootEle.add(newEle);
						}//-- END REDEFINES
						else{
							//PIC Keyword
							if(curLineTmp.toUpperCase().lastIndexOf("PIC ") >= 0){
								// Value element
								//******   Todo test if there are other sufficient attributes
								//--an dieser stelle gibt es 2 verschiedene arten
								// 1 <treffer2 name="treffer2" type="x(2)"><value>02</value></treffer2>
								// 1 <IO-aenderung-frei-flag name="I-O-aenderung-frei-flag" type="x"><value>0</value></IO-aenderung-frei-flag>

								// 1 <summary-id name="summary-id" type="9(16)" />
								// 4 <summary-tabelle-kennzeichen name="summary-tabelle-kennzeichen" type="x(16)" occurs="1000" />
								newEle = DocumentHelper.createElement(DocumentHelper.createQName("column"));
								newEle.addAttribute(DocumentHelper.createQName("number"),currentLine.toString());	
								newEle.addAttribute(DocumentHelper.createQName("name"),newLineName);
								// The type keeps the PIC word. "PIC X(5)" is stored as type "PIC
								// X(5)".
								String tmpValue=curLineTmp.substring(curLineTmp.toUpperCase().indexOf("PIC ")).trim();
								//check if no value tag is necessary
								if(tmpValue.toUpperCase().lastIndexOf("VALUE") == -1){
									// check for OCCURS Keyword inside the number to prevent Exception
									if(curLineTmp.toUpperCase().lastIndexOf("OCCURS") >=1){
										// "PIC X(16) OCCURS 1000" gives type "PIC X(16)" and
										// occurs "1000".
										newEle.addAttribute("type", tmpValue.substring(0,tmpValue.toUpperCase().lastIndexOf(" OCCURS")));
										//remove PIC shit
										String occurs = curLineTmp.substring(curLineTmp.toUpperCase().indexOf("OCCURS"));
										occurs = occurs.substring(occurs.toUpperCase().indexOf(" ")).trim();
										occurs = occurs.split(" ")[0];
										newEle.addAttribute("occurs", occurs);
									}
								else{newEle.addAttribute("type", tmpValue);}
								}
								else{
									// set attribute
									newEle.addAttribute("type", tmpValue.substring(0,tmpValue.toUpperCase().indexOf("VALUE")));
									// vale tag because a value exists
									Element objTmpValue = DocumentHelper.createElement(DocumentHelper.createQName("value"));
									// add content to value
									objTmpValue.setText(tmpValue.substring(tmpValue.toUpperCase().indexOf("VALUE")).replace("VALUE", "").trim());
									// "PIC 9 VALUE 0" gives type "PIC 9 " (untrimmed) and value
									// "0". Both uppercase and lowercase keywords are stripped, but
									// mixed case such as "Value" stays in the text.
									objTmpValue.setText(objTmpValue.getText().replace("value", ""));
									// add value sub element to newEle
									newEle.add(objTmpValue);	
								}		
								//add element to rootElement
								rootEle.add(newEle);
							}
							else{
								//VALUE Keyword
								if(curLineTmp.toUpperCase().lastIndexOf("VALUE ") >= 0){							
									// <gespeichert-abweichung-paket-ort>8</gespeichert-abweichung-paket-ort>
								
									//VALUE TAG -> create new Element and add to parent node / root node
									newEle = DocumentHelper.createElement(DocumentHelper.createQName("value"));
									// A VALUE clause without PIC becomes a value element rather
									// than a column.
									newEle.addAttribute("number", currentLine.toString());
									// add name attribute
									newEle.addAttribute("name", newLineName);
									// add text to value element
									newEle.setText(curLineTmp.substring(curLineTmp.toUpperCase().indexOf("VALUE")).replace("VALUE","").trim());
									newEle.setText(newEle.getText().replace("value", ""));
									
									//add element to rootElement
									rootEle.add(newEle);
								}else{
									//unhandled Keyword detected
									if(logger.isDebugEnabled()){
										// Any other clause ends this level with false.
										logger.debug("Unhandled keyword - check the COBOL Copybook document!");
									}
									//----properly a error
									return false;
								}
							}

						}

					}};
				
				// Korrektur newLineIndex so that it points to the next line in the currently outer loop ( parent elements in rootTree)		
					newLineIndex =  newLineIndex.intValue() + 1;
					// check -> newLineIndex >= copybookLines.size
					if(newLineIndex == copybookLines.size()){
						// The last line has been consumed, so every open level is complete.
						return true;	
					}
					else{
						Integer nextLineNumber = this.getLineNumber(newLineIndex, copybookLines);
						// The next line belongs to an enclosing level, so control returns to the
						// parent call. An equal level number continues this loop as a sibling.
						if(currentLine > nextLineNumber){
							return true;
						}
						else{
							if(currentLine < nextLineNumber){
					
								//Level -> recursion
								//check for child nodes (childs of newEl)
								checkLines(copybookLines,newEle);
								//	---> end recursion
								// the children may end at a line of an enclosing level
								if(newLineIndex < copybookLines.size() && currentLine > this.getLineNumber(newLineIndex, copybookLines)){
									return true;
								}
							}
						}
					}
				}
			return true;
			}
		else {return true;}
	}
	
	/**
	 * checks the Digits in a line of the Copybook
	 * 
	 * @param Integer lineIndex -> array position of specific line
	 * @param List<String> copybookLines
	 * @return Integer -> lineNumber  
	 */
	private Integer getLineNumber(Integer lineIndex, List<String> copybookLines){
		// The level number is the text before the first space; anything non-numeric throws
		// NumberFormatException.
		return Integer.valueOf(copybookLines.get(lineIndex).split(" ")[0]);
	}
	
	/**
	 * a Bean for the Adapter Configuration Entries e.g. preamble 
	 *
	 */
	public static class Configuration {
		// log4j logging for the Bean
		private final static Logger loggerConf = Logger.getLogger(Configuration.class);
		
		//Preamble String Value
		private String preamble = null;
		private String removeUniqueNamePrefixes = null;
		//Prefixes String Value which has to be removed when removeUniqueNamePrefixes is set to true
		private String uniqueNamePrefixes = null;
		// Methods for getting the PreambleValue from the preamble ( String Value )
		public Integer getPreambleAsInteger(){
			Integer preambleInteger = null;
			try{
					if(this.preamble == null){
						// if PreambleValue wasn't set, the standard preamble Value is used
						return null;
					}
					// A non-integer value returns null and is logged only at debug level.
					preambleInteger = Integer.valueOf(this.preamble);
				return preambleInteger;
			}catch(NumberFormatException e){
				if(loggerConf.isDebugEnabled()){
					loggerConf.debug("preamble does not form a integer value >" + preamble +"<",e);
				}
				return null;	
			}
		}
		
		/**
		 * Null means unset, so the adapter keeps its current setting.
		 */
		public Boolean getRemoveUniqueNamePrefixesAsBoolean(){			
			if(this.removeUniqueNamePrefixes != null)
				return Boolean.valueOf(this.removeUniqueNamePrefixes);
				
			return null;
		}	
		
		public String getRemoveUniqueNamePrefixes() {
			return removeUniqueNamePrefixes;
		}
		public void setRemoveUniqueNamePrefixes(String removeUniqueNamePrefixes) {
			this.removeUniqueNamePrefixes = removeUniqueNamePrefixes;
		}
		
		public String getPreamble() {
			return preamble;
		}

		public void setPreamble(String preamble) {
			this.preamble = preamble;
		}	
		
		public String getUniqueNamePrefixes() {
			return uniqueNamePrefixes;
		}
		public void setUniqueNamePrefixes(String uniqueNamePrefixes) {
			this.uniqueNamePrefixes = uniqueNamePrefixes;
		}
	}
}
