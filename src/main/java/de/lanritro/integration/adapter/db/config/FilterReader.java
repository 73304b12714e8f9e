package de.lanritro.integration.adapter.db.config;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 *  <?xml version="1.0" encoding="UTF-8"?><br/>
 *  &lt;XQLStatementList iXname="list of all sql statements for a specific db system"&gt;<br/>
 *  &nbsp;&nbsp;&lt;Filter iXname="Name der Abfrage"&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&lt;DescriptionText&gt;Annotations as correct syntax regarding the current data type&lt;/DescriptionText&gt;<br/>	
 *  &nbsp;&nbsp;&nbsp;&nbsp;&lt;Query&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;QueryText&gt;select * from patient where patnr=[0]&lt;/QueryText&gt;<br/>	
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;idcqId iXpath=""/&gt;<br/>	
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;keyList&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;dexPath&gt;&lt;/dexPath&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/keyList&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;DmlStatement&gt;true&lt;/DmlStatement&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;rowCountCheck&gt;false&lt;/rowCountCheck&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;queryParameterList&gt;	<br/>			
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;param name="param0" type="String" iXpath="//transaction/ns0:envelope[@iXformat='SOAP']/@XQLIdentifier" value="dfg"/&gt;<br/>	
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/queryParameterList&gt;	<br/>		
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;transactionLevel&gt;&lt;/transactionLevel&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;transComment&gt;&lt;/transComment&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;autocommit&gt;&lt;/autocommit&gt;<br/>							
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;warnings&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;type severity="warning" iXpath=""&gt;&lt;/type&gt;<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/warnings&gt;<br/>				
 *  &nbsp;&nbsp;&nbsp;&nbsp;&lt;/Query&gt;<br/>
 *  &nbsp;&nbsp;&lt;/Filter&gt;<br/>			
 *  &lt;/XQLStatementList&gt;

 *
 */
public class FilterReader
{

	/**
	 * Stateless singleton; parse keeps all of its data in local variables, so concurrent calls
	 * share nothing.
	 */
	private static FilterReader instance = new FilterReader();
    
	private FilterReader(){
	}
	
	public static FilterReader getInstance(){
		return instance;
	}
	
	
	/**
	 * Parses the given statementdocument.	
	 * Returns a List with all queries of this filter.
	 */
	@SuppressWarnings("unchecked")
	public List<String> parse(String filterxml, String filterid) throws DocumentException {
				
	     // statementdocument parser
	     Document cs_document = DocumentHelper.parseText(filterxml);

	     // assembling of queries
	     Element statement;
	     List<String> queries = new Vector<String>();
	     Iterator<Element> it;
	     Node nd;

	     // get filter node; compared in code so the filter id is not part of the XPath expression
	     Element filter = null;
	     // The first Filter whose iXname equals filterid wins; later Filters with the same name
	     // are ignored.
	     List<Node> filters = cs_document.selectNodes("//Filter");
	     for (Node candidate : filters) {
	         // String.valueOf turns a null filterid into "null", so a null id matches only a
	         // Filter literally named null.
	         if (candidate instanceof Element && String.valueOf(filterid).equals(((Element) candidate).attributeValue("iXname"))) {
	             filter = (Element) candidate;
	             break;
	         }
	     }
	     
	     // An unknown filter id yields an empty list, not an exception.
	     if(filter != null){
	    	 // iterate over all statements of the filter
	         for(it=filter.elementIterator();it.hasNext();){
	        	 statement = (Element )it.next();
		    	 
	        	 // Only direct children named Query, compared case-insensitively, contribute;
	        	 // other children such as DescriptionText are skipped.
	        	 if (statement.getName().equalsIgnoreCase("Query")){
			    	 
	        		 // get queries
				    	 nd = statement.selectSingleNode("QueryText");
				    	 // Queries are returned in document order. A Query without a QueryText
				    	 // child leaves nd null, and this call then throws NullPointerException.
				    	 queries.add(nd.getText());         	
				    	 
			   	 }
	         }
	     }
        
         return queries;

		
	}

	
}
