package de.lanritro.integration.util.processdocumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * The Class ProcessDocumentationUtils.
 */
public class ProcessDocumentationUtils {
  
  /** The factory. */
  private static final XMLInputFactory factory = XMLInputFactory.newInstance();

  static {
    // external entities are not resolved while reading the process files
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
  }
      
  /** The logger. */
  private static final Logger logger = Logger.getLogger(ProcessDocumentationUtils.class);
  
  /** The chars. */
  private static final String chars[] = { "\\$", "&", "\\+", ",", ";", "=", "@", " "};
  
  /** The repl chars. */
  private static final String replChars[] = { "%24", "%26", "%2B", "%2C", "%3B", "%3D", "%40", "%20"};
  
  /** The reachable of a transitionset. */
  private Set reachable;  
  
  /**
   * Converts a multi-line text into one svg:text element per line.
   * 
   * @param text the text
   * @param x start point
   * @param y start point
   * @param fontSize the fontsize
   * @param fontFamily the fontfamily
   * @param fill the color
   * @param writingMode writemode
   * 
   * @return the svg:text elements
   */
  public String ConvertTextToBlock(String text, int x, int y, int fontSize, String fontFamily, String fill, String writingMode) {
    // Each line of text becomes its own svg:text element; all lines share x and the font
    // attributes, and only y changes.
    String result = "";
    String[] texts = text.split("\n");
    String staticParams = new StringBuilder(" x=\"").append(x).append("\" font-size=\"").append(fontSize).append("pt\" font-family=\"").append(fontFamily).append("\" fill=\"").append(fill).append("\" writing-mode=\"").append(writingMode).append("\"").toString();
    // The line height is 1.4 times the font size, truncated to int. For example, fontSize 10 gives
    // 14, so lines sit at y, y+14, y+28.
    int realFontSize = (int) (fontSize * 1.4);
    int i = 0;
    int relativeY = y;
        
    while(i < texts.length) {
      result = result.concat(new StringBuilder("<svg:text y=\"").append(relativeY).append("\"").append(staticParams).append(">").append(texts[i]).append("</svg:text>").toString());
      i++;
      // This is computed from the starting y times the line index rather than accumulated, so line
      // i is always at y + i*realFontSize.
      relativeY = y+realFontSize*i;
    }
    
    return result;
  }
  
  /**
   * Parses the iXworkflow + Configuration which is stored in a specific directory and
   * returns all workflows which has to be started via iXworkflow.
   * 
   * @param repositoryPath the path where the XML files are stored
   * @param process the process
   * 
   * @return the list< string>
   */
  public List ProcessWorkflow(String repositoryPath, String process) {
    // Stays null when the file does not exist or has no Actions element.
    List result = null;
    
    try {      				
			// The file is resolved as repositoryPath + "/" + process.
			FileInputStream stream = new FileInputStream(new StringBuilder(String.valueOf(repositoryPath)).append("/").append(process).toString());
			XMLEventReader read = factory.createXMLEventReader(stream);				
			boolean readProcess = true;
			
			while(readProcess) {
				XMLEvent event = read.nextEvent();
							
				if(event.isStartElement()) {
					String elName = event.asStartElement().getName().toString();
					
					// Reading stops at Actions, so a Transitions section after it is never read.
					// Transitions must come first, because actionElement filters on the reachable
					// set.
					if(elName.equals("Actions")) {
				    result = actionsElement(read);			    
				    readProcess = false;
				  }
					
					if(elName.equals("Transitions")) {
				    transitionsElement(read);
				  }
				}
				
				// This ends the loop for a document without an Actions element, which leaves
				// result null.
				if(event.isEndDocument())
					readProcess = false;
			}			
			
			read.close();
			stream.close();			  
    }
    catch(FileNotFoundException ex) {
      // do nothing
    }      
    catch(XMLStreamException ex) {
      logger.error(ex);
    }    
    catch(IOException ex) {  
      logger.error(ex);
    }
    
    return result;
  }
  
  /**
   * <Transitions> section
   *   <Transition type="any">
   *		  <From action="0"/>
   *		  <To action="999" type="any"/>
   *	  </Transition>
   * 
   * Builds a directed graph which represents the transitions set and
   * determines the reachable nodes.
   * 
   * @param read the xml reader
   * @throws XMLStreamException 
   */
  private void transitionsElement(XMLEventReader read) throws XMLStreamException {
    Map tmap = new HashMap();
    XMLEvent event;
    boolean run = true;
    
    // parse the XML
    while(run) {
      event = read.nextEvent();            
      if(event.isStartElement() && (event.asStartElement().getName().toString().equals("Transition"))) transitionElement(read, tmap);
      if(event.isEndElement() && (event.asEndElement().getName().toString().equals("Transitions"))) run = false;
    }
    
    // calculate the reachable
    Stack reached = new Stack();
    reachable = new TreeSet();

    // The walk starts at action "0", and 999 is treated as the end node, never recorded. "0"
    // itself is only in reachable if some transition leads back to it.
    reached.push("0"); // must be 0
    
    while(!reached.empty()) {
      String s = (String) reached.pop();
      // A reached action without outgoing transitions has no target list.
      List to = (List) tmap.get(s);
      if(to == null)
        continue;
      Iterator iter = to.iterator();
                    
      while(iter.hasNext()) {
        String t = (String) iter.next();
        
        // Each action is pushed at most once, so cycles in the transition graph end the walk.
        if(!t.equals("999") && !reachable.contains(t)) {
          reachable.add(t);
          reached.push(t);
        }
      }        
    }
    
    logger.debug(new StringBuilder("Reachable: ").append(reachable).toString());
  }
  
  /**
   * <Transition type="any">
   *   <From action="0"/>
   *   <To action="999" type="any"/>
   * </Transition>
   * 
   * @param read the xml reader
   * @param tmap the stateholder
   * 
   * @throws XMLStreamException 
   */
  private void transitionElement(XMLEventReader read, Map tmap) throws XMLStreamException {
    List from = new ArrayList(); // From nodes (source)
    List to = new ArrayList(); // To nodes (target)
    XMLEvent event;
    boolean run = true;
    
    while(run) {
      event = read.nextEvent();        
      
      if(event.isStartElement()) {
        String name = event.asStartElement().getName().toString();
      
        if(name.equals("From")) {
          // From and To elements must carry an action attribute, since the value is read without a
          // null check.
          String action = event.asStartElement().getAttributeByName(new QName("action")).getValue();
          from.add(action);
        }

        if(name.equals("To")) {              
          String action = event.asStartElement().getAttributeByName(new QName("action")).getValue();
          to.add(action);
        }
      }
      
      if(event.isEndElement() && (event.asEndElement().getName().toString().equals("Transition")))
        run = false;
    }
        
    // storing the from<->to nodes
    for(int i=0; i<from.size(); i++) {
      // Each From node gets its own target list. A later Transition with the same From adds its
      // targets to the earlier ones.
      List targets = new ArrayList();
      if(tmap.containsKey(from.get(i)))
        targets.addAll((List) tmap.get(from.get(i)));
      targets.addAll(to);
      tmap.put(from.get(i), targets);
    }
  }
  
  /**
   * <Actions>
   *  more... <Action> elements
   * </Actions>
   * 
   * @param read the xml reader
   * 
   * @return list of workflows
   * 
   * @throws XMLStreamException 
   */
  private List actionsElement(XMLEventReader read) throws XMLStreamException {
    List result = new ArrayList();
    XMLEvent event = null;
    boolean run = true;
    
    while(run) {
      event = read.nextEvent();
      
      if(event.isStartElement() && (event.asStartElement().getName().toString().equals("Action"))) {
        String processName = actionElement(read, event);
        
        if(processName != null) // if exists this information we add it to the results 
          result.add(processName);
      }
      
      if(event.isEndElement() && (event.asEndElement().getName().toString().equals("Actions")))
        run = false;
    }
    
    return result;
  }
  
  /**
   * <Action id="1">
   *  <Module>iXworkflow</Module>
   *  ...
   *  <Parameter>...</Parameter>
   * </Action>
   * 
   * @param read the xml reader
   * @param action the action
   * 
   * @return workflow
   * 
   * @throws XMLStreamException 
   */
  private String actionElement(XMLEventReader read, XMLEvent action) throws XMLStreamException {
    XMLEvent event = null;
    boolean isProcess = false;
    String value = "";
    boolean run = true;
    
    // Every Action needs an id attribute, and a Transitions section must already have filled
    // reachable.
    String actionId = action.asStartElement().getAttributeByName(new QName("id")).getValue();

    // check if action is reachable
    if(reachable.contains(actionId)) {
      while(run) {
        event = read.nextEvent();
      
        if(event.isStartElement()) {
          // value only holds the text of the innermost element, so "iXworkflow" is matched against
          // the Module text alone.
          value = ""; // reset the value

          // process parameter
          if(isProcess && (event.asStartElement().getName().toString().equals("Parameter"))) {
            String processName = ParameterElement(read);
            
            // The first workflow parameter wins. The rest of the Action is left for actionsElement
            // to skip.
            if(processName != null)
              return processName;
          }
        }
      
        // read the value
        if(event.isCharacters())
          value = value.concat(event.asCharacters().getData());
      
        if(event.isEndElement()) {
          String name = event.asEndElement().getName().toString(); // name of end element
        
          if(name.equals("Module") && (value.equals("iXworkflow")))
             isProcess = true;
               
          if(name.equals("Action"))
            run = false;
        }
      }
    }
    
    return null;
  }
  
  /**
   *  <Parameter>
   *    <name>workflow</name>
   *    <value>...</value>  <---------- return value
   *  </Parameter>
   * 
   * @param read the xml reader
   * 
   * @return workflow
   * 
   * @throws XMLStreamException 
   */
  private String ParameterElement(XMLEventReader read) throws XMLStreamException {
    XMLEvent event = null;
    boolean isName = false;
    boolean isValue = false;
    String name = "";   //=> the name of a parameter value 
    String value = "";  //=> the value of this parameter
    boolean run = true;
    
    while(run) {
      event = read.nextEvent();
      
      if(event.isStartElement()) {
        String elName = event.asStartElement().getName().toString();
        
        if(elName.equals("name"))
          isName = true;
        else if(elName.equals("value")) 
          isValue = true;            
      } 
      else if(event.isEndElement()) {
        String elName = event.asEndElement().getName().toString();
        
        if(elName.equals("name"))
          isName = false;
        else if(elName.equals("value")) 
          isValue = false;            
        else if(elName.equals("Parameter"))
          run = false;
      }
      else if(event.isCharacters()) {
        // Text is appended because a parser may deliver one text node as several character events.
        if(isName)
          name = name.concat(event.asCharacters().getData());
        
        if(isValue)
          value = value.concat(event.asCharacters().getData());            
      }             
    }
    
    // check if theres a <name>workflow</name> element, therewith we are
    // enabled to start a process
    if((name.equals("workflow")) && (value.trim().length()>0))
      return value;
    
    return null;
  }
  
  /**
   * Process call stack.
   * 
   * @param repositoryPath the path
   * @param processName the processname to start in
   * 
   * @return call stack (html)
   */
  public String ProcessCallStack(String repositoryPath, String processName) {
    
    // Null or blank names yield an empty list.
    if((processName != null) && (processName.trim().length()>0)) {
      // process to parse in any recursion step
      List processesToParse = new ArrayList();
      
      // first process is the initial process
      // it doesn't has a parent
      Process process = new Process(processName, null);
      processesToParse.add(process);

      // recursive parsing
      while(processesToParse.size()>0) {
        List newProcesses = new ArrayList();
        
        // for each process to parse found calculate the called processes.
        for(int i=0; i<processesToParse.size(); i++) {
          Process processToParse = (Process) processesToParse.get(i);
          List result = ProcessWorkflow(repositoryPath, processToParse.getProcessName());
        
          for(int y=0; (result != null) && (y<result.size()); y++) {
            Process subProcess = new Process((String)(result.get(y)), processToParse);
            
            if(processToParse.isRecursiveProcess(subProcess))
              subProcess.setRecursive(true);
            
            // A repeated call to the same process is counted on the existing child instead of
            // being added twice.
            if(processToParse.contains(subProcess)) {
              // increase counter of a specific process
              Process proc = processToParse.getSubProcess(subProcess);
              proc.incCount();
            }            
            else // add workflow as sub process
              processToParse.addSubProcess(subProcess);
            
            // if the called process is not in the branch we have to parse it too
            if(!subProcess.isRecursive())
              newProcesses.add(subProcess);
          } 
        }
        
        // new processes to parse 
        processesToParse = newProcesses;
      } 
          
      return new StringBuilder("<ul class=\"f\">").append(process.printTree()).append("</ul>").toString();
    }  
    
    return "<ul class=\"f\"/>";
  }
  
  /**
   * Gets the XML url.
   * 
   * @param repositoryPath the repositorypath
   * @param processName the processname
   * 
   * @return the file URL with reserved characters percent-encoded
   */
  public String GetFileURL(String repositoryPath, String processName) {
    String result = "";
    
    File file = new File(new StringBuilder(String.valueOf(repositoryPath)).append("/").append(processName).toString());
            
    // Returns "" when the path is not an existing regular file.
    if((file.exists()) && (file.isFile())) {
      try {
        result = file.toURL().toExternalForm();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }        
                  
    // The entries of chars are regular expressions, so $ and + are escaped. For example, "a
    // b+c.xml" becomes "a%20b%2Bc.xml". A "%" already present is left as is.
    for(int i=0; i<chars.length; i++)
      result = result.replaceAll(chars[i], replChars[i]);

    logger.debug(new StringBuilder("File path: ").append(result).toString());
    
    return result;
  }  
}
