/*
 * Runs a batch of LDAP commands, given as an XML input document, against a directory opened from
 * the call's parameters. execute opens an InitialDirContext and walks the children of the ldap
 * root in order, dispatching search, modify, add, delete, modifyDN-RDN and compare. Only search
 * produces an XML result. The other commands report through the status field, which is reset to OK
 * at the start of each execute and read afterwards through getStatus.
 */
package de.lanritro.integration.adapter.ldap;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Ldap implements XadManInterface {

	private static final Logger logger = Logger.getLogger(Ldap.class);

	/**
	 * Status codes set by compare: 2 when the filter matched at least one entry, 3 when it matched
	 * none. They share the status field with OK and ERROR.
	 */
	private final int COMPARE_TRUE	= 2;
	private final int COMPARE_FALSE = 3;

	private final static int OK = 1;
	private final static int ERROR = -1;

	private int status = OK;



	public Ldap() {

	}



	public boolean Activate() {
		return true;
	}



	public boolean Passivate() {
		return true;
	}



	/**
	 * Turns an optional controls element into SearchControls. Each setting found is also recorded
	 * as an attribute on root, so a search result echoes the controls it used; compare passes null
	 * to skip this.
	 */
	private SearchControls getControls(Element eControls, Element root){




		SearchControls sc = new SearchControls();

		// no controls element: use the defaults
		if(eControls == null){
			return sc;
		}

		String scope;
		if(eControls.selectSingleNode("./scope")!= null){
			scope = eControls.selectSingleNode("./scope").getText();
			// An unknown scope word falls back to subtree, while an absent scope keeps the
			// SearchControls default of one level.
			sc.setSearchScope(getSearchScope(scope));
			if(root!=null) root.addAttribute("scope",scope);
		}

		String attributes;
		if(eControls.selectSingleNode("./attributes")!= null){
			attributes = eControls.selectSingleNode("./attributes").getText();
			sc.setReturningAttributes(getReturningAttributes(attributes));
			if(root!=null) root.addAttribute("attributes",attributes);
		}

		long countLimit = -1;
		if(eControls.selectSingleNode("./countLimit")!= null){
			// A count or time limit that cannot be parsed is ignored silently: the control keeps
			// its default and nothing is echoed.
			try{
				countLimit = Long.parseLong(eControls.selectSingleNode("./countLimit").getText());
				sc.setCountLimit(countLimit);
				if(root!=null) root.addAttribute("countLimit",String.valueOf(countLimit));
			}
			catch(Exception e){}
		}

		int ms = -1;
		if(eControls.selectSingleNode("./timeLimit")!= null){
			try{
				ms = Integer.parseInt(eControls.selectSingleNode("./timeLimit").getText());
				sc.setTimeLimit(ms);
				if(root!=null) root.addAttribute("timeLimit",String.valueOf(ms));
			}
			catch(Exception e){}
		}



		return sc;

	}



	/**
	 * Matching is case-insensitive, so "SubTree", "object" and "oneLevel" map to their JNDI
	 * constants; anything else, such as "base", gives subtree.
	 */
	private int getSearchScope(String scope){

		if( scope.equalsIgnoreCase("subtree"))
		{
			return SearchControls.SUBTREE_SCOPE;
		}
		else if( scope.equalsIgnoreCase("object"))
		{
			return SearchControls.OBJECT_SCOPE;
		}
		else if( scope.equalsIgnoreCase("onelevel"))
		{
			return SearchControls.ONELEVEL_SCOPE;
		}

		return SearchControls.SUBTREE_SCOPE;

	}

	/**
	 * Splits on commas without trimming, so "cn,mail" gives [cn, mail] but "cn, mail" keeps a
	 * leading space on the second name. A string with no tokens gives null, which SearchControls
	 * treats as returning all attributes.
	 */
	private String[] getReturningAttributes(String attributes){

		String[] result = null;

		StringTokenizer st = new StringTokenizer(attributes,",");
		if(st.countTokens()!=0){
			result=new String[st.countTokens()];

			String attribute;
			int pointer = 0;
			while(st.hasMoreTokens()){
				attribute = st.nextToken();
				result[pointer]=attribute;
				pointer++;
			}
			return result;
		}

		return result;
	}



	/**
	 * Builds an ldap document whose root carries the name, filter and controls used, with one
	 * entry element per search result. A missing name or filter becomes an empty string.
	 */
	private Document search(DirContext ctx, Element eCmd) throws NamingException{



		Document result = prepareResult();

		String name = "";
		String filter = "";

		if(eCmd.selectSingleNode("./name")!= null){
			name = eCmd.selectSingleNode("./name").getText();
		}
		result.getRootElement().addAttribute("name",name);

		if(eCmd.selectSingleNode("./filter")!= null){
			filter = eCmd.selectSingleNode("./filter").getText();
		}
		result.getRootElement().addAttribute("filter",filter);

		SearchControls sc = getControls((Element)eCmd.selectSingleNode("./controls"), result.getRootElement());

		NamingEnumeration answer = ctx.search(name,filter,sc);

		SearchResult sr;
		Attributes atrs;
		NamingEnumeration neids;
		Element entry, attr;
		String attrName;
		Attribute attribute;
		NamingEnumeration attribValEnum;

		try{

		while(answer.hasMore()){
			sr = (SearchResult)answer.next();
			atrs  = sr.getAttributes();
			neids = atrs.getIDs();

			entry = DocumentHelper.createElement("entry");

			// An empty relative name is the base entry itself. Otherwise the DN is relative plus
			// base, e.g. "cn=a" under "ou=p,dc=x" gives "cn=a,ou=p,dc=x", or the relative name
			// alone when the base is the context root.
			if(sr.getName().equalsIgnoreCase("")){
				entry.addAttribute("dn", name);
			}
			else{
				entry.addAttribute("dn", name.length() == 0 ? sr.getName() : sr.getName()+","+name);
			}

			// Each value becomes its own child element named after the attribute, so an entry with
			// two mail values gets two mail elements.
			while(neids.hasMore()){
				attrName = (String)neids.next();
				attribute = atrs.get(attrName);

				attribValEnum = attribute.getAll();
				while(attribValEnum.hasMoreElements()){
					attr = DocumentHelper.createElement(attrName);
					attr.setText(attribValEnum.nextElement().toString());
					entry.add(attr);
				}

			}

			result.getRootElement().add(entry);

		}
		}
		catch(SizeLimitExceededException sle){}

		return result;

	}



	private Document prepareResult(){

		return DocumentHelper.createDocument(DocumentHelper.createElement("ldap"));

	}



	/**
	 * Collects the add, replace and remove groups under the command, where each child element
	 * names an attribute and carries one value. All of them are applied in one modifyAttributes
	 * call, in document order; other children such as name are skipped.
	 */
	private void modify(DirContext ctx, Element eCmd) throws NamingException{



		String name = eCmd.selectSingleNode("./name").getText();

		List modifications  = eCmd.selectNodes("./*");
		List items=null;
		Iterator iItr=null;
		Element eAttr=null;
		ArrayList<ModificationItem> mal = new ArrayList<ModificationItem>();

		Set<String> sAttrs = new HashSet<String>();

		Iterator cmdItr = modifications.iterator();

		while(cmdItr.hasNext()){
			Element eMdf = (Element) cmdItr.next();

			if(eMdf.getName().equalsIgnoreCase("add")){

				items = eMdf.selectNodes("./*");
				iItr = items.iterator();

				while(iItr.hasNext()){
					eAttr = (Element) iItr.next();
					mal.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(eAttr.getName(), eAttr.getText())));
					sAttrs.add(eAttr.getName());
				}
			}

			if(eMdf.getName().equalsIgnoreCase("replace")){

				items = eMdf.selectNodes("./*");
				iItr = items.iterator();

				while(iItr.hasNext()){
					eAttr = (Element) iItr.next();
					mal.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(eAttr.getName(), eAttr.getText())));
					sAttrs.add(eAttr.getName());
				}
			}

			if(eMdf.getName().equalsIgnoreCase("remove")){

				items = eMdf.selectNodes("./*");
				iItr = items.iterator();

				while(iItr.hasNext()){
					eAttr = (Element) iItr.next();
					mal.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(eAttr.getName(), eAttr.getText())));
					sAttrs.add(eAttr.getName());
				}
			}

		}

		ModificationItem[] mods = new ModificationItem[mal.size()];
		for(int i=0; i< mal.size(); i++){
			mods[i] = mal.get(i);
		}

		String[] asAttrs = new String[sAttrs.size()];
		Iterator sIter = sAttrs.iterator();
		int i=0;
		while(sIter.hasNext()){
			asAttrs[i] = (String)sIter.next();
			i++;
		}

		// Reads the current values of every attribute the command touches before anything changes,
		// so that a failed modification can write them back with a replace.
		Attributes orig = ctx.getAttributes(name, asAttrs);

		try{
			ctx.modifyAttributes(name, mods);
		}
		catch(NamingException ex){
			LogHelper.generalError(ex);
			// Restores the saved values, sets status to ERROR and rethrows, so execute stops the
			// batch; if the restore itself fails, that exception propagates instead.
			ctx.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, orig);
			status = ERROR;
			throw ex;
		}

	}



	private void add(DirContext ctx, Element eCmd) throws NamingException{



		String name = eCmd.selectSingleNode("./name").getText();

		List attrNames = eCmd.selectNodes("./attributes/*");
		Iterator attrItr = attrNames.iterator();

		// Attribute IDs ignore case here, and put replaces an existing attribute, so two elements
		// with the same name keep only the last value.
		Attributes attrs = new BasicAttributes(true);
		Element eSurfer = null;
		while(attrItr.hasNext()){
			eSurfer = (Element) attrItr.next();
			Attribute objclass = new BasicAttribute(eSurfer.getName());
			objclass.add(eSurfer.getText());
			attrs.put(objclass);
		}

		ctx.createSubcontext(name,attrs);

	}



	private void delete(DirContext ctx, Element eCmd) throws NamingException{



		String name = eCmd.selectSingleNode("./name").getText();
		ctx.destroySubcontext(name);

	}



	/**
	 * modifyDN at RDN level
	 * @param ctx
	 * @param eCmd
	 * @throws NamingException
	 */
	private void rename(DirContext ctx, Element eCmd) throws NamingException{

		String oldName = eCmd.selectSingleNode("./oldName").getText();
		String newName = eCmd.selectSingleNode("./newName").getText();
		ctx.rename(oldName,newName);

	}



	/**
	 * Tests whether entries under name hold all the given attribute values by searching with an
	 * AND filter. The outcome is recorded only in status, and only whether anything matched
	 * counts.
	 */
	private void compare(DirContext ctx, Element eCmd) throws NamingException{

		String filter = "(&";

		String name = eCmd.selectSingleNode("./name").getText();

		List attrLst = eCmd.selectNodes("./attributes/*");

		Iterator attItr = attrLst.iterator();
		Element eAttr = null;
		List<Object> filterArgs = new ArrayList<Object>();

		while(attItr.hasNext()){
			eAttr = (Element) attItr.next();
			// Values are passed as numbered filter arguments instead of being spliced into the
			// filter text. For example, cn=a and sn=b give "(&(cn={0})(sn={1}))" with arguments
			// [a, b].
			filter += "("+eAttr.getName()+"={"+filterArgs.size()+"})";
			filterArgs.add(eAttr.getText());
		}

		filter += ")";

		SearchControls sc = getControls((Element)eCmd.selectSingleNode("./controls"), null);
		NamingEnumeration answer = ctx.search(name,filter,filterArgs.toArray(),sc);

		if(answer.hasMore()){
			status = COMPARE_TRUE; // COMPARE TRUE
		}
		else{
			status = COMPARE_FALSE; // COMPARE FALSE
		}

	}



	/**
	 * Returns the XML of the last search run, or a plain "No result." document when no search
	 * completed. Failures are logged and reported through status rather than thrown.
	 */
	public X4Document execute(Hashtable params) {
		DirContext ctx=null;
		Document result = null;

		try{

			logger.debug("Initial params: "+params);

			// Parameters holding an empty string are dropped before the table becomes the
			// directory environment.
			Enumeration keys = params.keys();

			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if("".equals(params.get(key))) params.remove(key);
			}

			// The input document is passed in the parameters under the key input. The whole
			// remaining table, including that entry, becomes the InitialDirContext environment.
			Document input  = getInputDocument(params).getAsDocument();



			status = OK;
			ctx = new InitialDirContext(params);

			List commands = input.selectNodes("/ldap/*");
			Iterator cmdItr = commands.iterator();

			while(cmdItr.hasNext()){

				// Command names match without regard to case, and an unrecognised element is
				// skipped. A NamingException from any command ends the loop, so later commands do
				// not run.
				Element eCmd = (Element) cmdItr.next();

				if(eCmd.getName().equalsIgnoreCase("search")){
					result = search(ctx, eCmd);
				}

				if(eCmd.getName().equalsIgnoreCase("modify")){
					modify(ctx, eCmd);
				}

				if(eCmd.getName().equalsIgnoreCase("add")){
					add(ctx, eCmd);
				}

				if(eCmd.getName().equalsIgnoreCase("delete")){
					delete(ctx, eCmd);
				}

				if(eCmd.getName().equalsIgnoreCase("modifyDN-RDN")){
					rename(ctx, eCmd);
				}

				if(eCmd.getName().equalsIgnoreCase("compare")){
					compare(ctx, eCmd);
				}

			}

			ctx.close();

		}
		catch (NamingException ex) {

			LogHelper.generalError(ex);
			status = ERROR;

			// The context is closed here too, because a failing command skips the normal close
			// above; close errors that have no message are not logged.
			if(ctx!=null){
				try{
					ctx.close();
				}
				catch(Exception ex2){
					if(ex2.getMessage()!=null){
						LogHelper.generalError(ex2);
					}
				}
			}

		} catch (DocumentException e) {

			// Only reading the input document throws this, which happens before any context is
			// opened.
			LogHelper.generalError(e);
			status = ERROR;

		}

		if(result != null)
			return X4DocumentFactory.createX4Document(result, result.getXMLEncoding(), "text/xml");
		else
			return X4DocumentFactory.createX4Document("No result.", "UTF-8", null);
	}



	public int getStatus() {
		return status;
	}



	public void init(){

	}

	private X4Document getInputDocument(Hashtable params){
		X4Document doc = (X4Document)params.get("input");

		return doc;
	}
}
