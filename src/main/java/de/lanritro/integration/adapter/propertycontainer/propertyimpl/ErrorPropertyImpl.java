/*
 * Holds five text fields that describe an error and renders them as a small XML fragment.
 * initialize fills the fields in a fixed order from a comma-separated string, or the setters set
 * them one by one. getPropertyAsElement builds an Error element with Text, Type, System, Number
 * and DisplayFlag children through dom4j and converts it to a W3C DOM element.
 * getPropertyAsNodeInfo wraps that element for Saxon.
 */
package de.lanritro.integration.adapter.propertycontainer.propertyimpl;

import de.lanritro.integration.adapter.propertycontainer.Property;

import java.util.StringTokenizer;

import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.XPathEvaluator;

import org.dom4j.DocumentFactory;
import org.dom4j.io.DOMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ErrorPropertyImpl implements Property 
{
	
	private static final long serialVersionUID = 2349851074827038919L;
	/**
	 * Each field becomes the text of one child element; a null field leaves that child empty
	 * rather than omitting it.
	 */
	private String fehlertext = null;
	private String fehlertyp = null;
	private String sgss = null;
	private String number = null;
	private String displayflag = null;
	   	
	
	
	public ErrorPropertyImpl() 
	{
		super();		
		fehlertext = null;
		fehlertyp = null;
		sgss = null;
		number = null;
		displayflag = null;
	}
	
	/**
	 * @return Returns the displayflag.
	 */
	public String getDisplayflag() {
		return displayflag;
	}
	/**
	 * @param displayflag The displayflag to set.
	 */
	public void setDisplayflag(String displayflag) {
		this.displayflag = displayflag;
	}
	
	/**
	 * @return Returns the fehlertext.
	 */
	public String getFehlertext() {
		return fehlertext;
	}
	/**
	 * @param fehlertext The fehlertext to set.
	 */
	public void setFehlertext(String fehlertext) {
		this.fehlertext = fehlertext;
	}
	/**
	 * @return Returns the fehlertyp.
	 */
	public String getFehlertyp() {
		return fehlertyp;
	}
	/**
	 * @param fehlertyp The fehlertyp to set.
	 */
	public void setFehlertyp(String fehlertyp) {
		this.fehlertyp = fehlertyp;
	}
	/**
	 * @return Returns the number.
	 */
	public String getNumber() {
		return number;
	}
	/**
	 * @param number The number to set.
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	/**
	 * @return Returns the sgss.
	 */
	public String getSgss() {
		return sgss;
	}
	/**
	 * @param sgss The sgss to set.
	 */
	public void setSgss(String sgss) {
		this.sgss = sgss;
	}
	
	public Element getPropertyAsElement() throws Exception
	{
		DocumentFactory docFactory = DocumentFactory.getInstance();
		org.dom4j.Element rootElement = docFactory.createElement("Error");
		org.dom4j.Element subElement = docFactory.createElement("Text");
		
		// All five children are added in this fixed order whatever the field values, so the output
		// always has the same shape.
		if (fehlertext != null) subElement.addText(fehlertext);
		rootElement.add(subElement);
		subElement = docFactory.createElement("Type");
		if (fehlertyp != null) subElement.addText(fehlertyp);
		rootElement.add(subElement);
		subElement = docFactory.createElement("System");
		if (sgss != null) subElement.addText(sgss);
		rootElement.add(subElement);
		subElement = docFactory.createElement("Number");
		if (number != null) subElement.addText(number);
		rootElement.add(subElement);
		subElement = docFactory.createElement("DisplayFlag");
		if (displayflag != null) subElement.addText(displayflag);
		rootElement.add(subElement);					
		
		Document doc = null;
		org.dom4j.Document doc_dom4j = docFactory.createDocument();
		doc_dom4j.setRootElement(rootElement); 
		
		// DOMWriter copies the dom4j tree into a new W3C Document; the returned element is that
		// document's root.
		DOMWriter doc_writer = new DOMWriter();			
		doc = doc_writer.write(doc_dom4j);
		return doc.getDocumentElement();	
	}
	
			
	public void initialize(String boma_element) 
	{
		// Tokens fill the fields in order; extra tokens are ignored, and fields with no token keep
		// their earlier values because nothing is reset. StringTokenizer skips empty tokens, so
		// "a,,b" sets fehlertext to a and fehlertyp to b rather than leaving the type empty, and a
		// comma inside a text cannot be expressed.
		StringTokenizer st = new StringTokenizer(boma_element, ",");
		if (st.hasMoreTokens())
		{
			fehlertext = st.nextToken();
		}
	
		if (st.hasMoreTokens())
		{
			fehlertyp =  st.nextToken();  
		}
		if (st.hasMoreTokens())
		{
			sgss  = st.nextToken(); 
		}
		if (st.hasMoreTokens())
		{
			number = st.nextToken();
		}
		
		if (st.hasMoreTokens())
		{
			displayflag = st.nextToken();
		}
	}
	
	/**
	 * Unset fields appear as the text null.
	 */
	public String toString() 
	{
		String result = "[ErrorPropertyImpl]"
		+ " FehlerText: "
		+ fehlertext
		+ " " + "FehlerTyp: " 	
		+ fehlertyp
		+ " " 
		+ "SGSS: "
		+ sgss
		+ " " + "Number: "
		+ number 
		+" " + "DisplayFLag: "
		+ displayflag;
		
		return result;
	
	}
	
		public NodeInfo getPropertyAsNodeInfo() throws Exception 
		{
			// The DOM is rebuilt from the current fields on each call, so changes made through
			// setters show up here.
			Node node = getPropertyAsElement();
			DOMSource dom_source = new DOMSource(node);
 	 		XPathEvaluator evaluator = new XPathEvaluator();
 	 		// The Saxon evaluator converts the DOM source into the NodeInfo that is returned.
 	 		NodeInfo result = evaluator.setSource(dom_source);
 	 		
 	 		return result;
		}
	
}
