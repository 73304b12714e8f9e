package de.lanritro.integration.adapter.db.util.sqlparser;

import de.lanritro.integration.adapter.db.util.XQLQueryInterpreterException;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * Tiny parser to extract the tablename out of the from clause. */

public class QueryInterpreter {
	private String sql;		//query to be analyzed

	//default keywords to be used for parsing purposes
	private static final String[] defaultKW={"where","group","having","order"};
	//default delimiters to be used for parsing purposes
	private static final String delimiters ="\n\t ()*,";

	/**
	 * The query is trimmed because delimiters come back as tokens, so leading whitespace would
	 * otherwise be the first token and fail the "select" check. A null sql throws here.
	 */
	public QueryInterpreter(String sql) {
		this.sql=sql.trim();
	}

	/** gets the select list to a statement.
	 * @return select list
	 * @throws XQLQueryInterpreterException
	 */
	public String getSelectList() throws XQLQueryInterpreterException {
		String qry=sql;
		String res="";
		int flag=0;
		// Delimiters are returned as tokens, so the select list keeps its original spacing and
		// commas. An empty query makes nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(qry,delimiters,true);
		//kill the select off
		if(!st.nextToken().equalsIgnoreCase("select")){
			throw new XQLQueryInterpreterException("unable to parse the query: "+sql);
		}
		//get all the tokens until "FROM" is found
		while(st.hasMoreTokens()){
			String tok=st.nextToken();
			if(tok.equalsIgnoreCase("(")) flag++;
			if(tok.equalsIgnoreCase(")")) flag--;
			// flag tracks the parenthesis depth, so a FROM inside a subquery or function call does
			// not end the list.
			if(tok.equalsIgnoreCase("FROM") && flag==0){
				return res;
			}
			res+=tok;
		}
		//made it all the way to the end?
		throw new XQLQueryInterpreterException("unable to parse the query: "+sql);
	}

	/**
	 * gets the tableline of a from clause. 
	 * @param keyWords
	 * @return the tableline, otherwise an Exception will be thrown.
	 * @throws XQLQueryInterpreterException
	 */
	public String getTableList(String[] keyWords) throws XQLQueryInterpreterException {
		//check for keywords
		String[] kw;
		if(keyWords==null){
			kw=defaultKW;
		}else{
			kw=keyWords;
 	}

		//start the search
		String qry=sql;
		int flag=0;
		boolean ok=false;
		StringTokenizer st = new StringTokenizer(qry,delimiters,true);
		//kill the select off
		if(!st.nextToken().equalsIgnoreCase("select")){
			throw new XQLQueryInterpreterException("unable to parse the query: "+sql);
		}
		//get all the tokens
		while(st.hasMoreTokens()){
			String tok=st.nextToken();
			if(tok.equalsIgnoreCase("(")) flag++;
			if(tok.equalsIgnoreCase(")")) flag--;
			if(tok.equalsIgnoreCase("FROM") && flag==0){
				ok=true;
				break;
			}
		}
		//made it all the way to the end?
		if(ok){
			return parseforAS(st,kw);
		}else {
			throw new XQLQueryInterpreterException("unable to parse the query: "+sql);
		}
	}

	//checks whether the token is one of the given keywords (case-insensitive)
	private boolean isKeyWord(String s,String[] set) {
		for (int i=0; i < set.length; i++) {
			if(s.equalsIgnoreCase(set[i])) return true;
		}
		return false;
	}

	/**
	 * On AS, the tokens before it are dropped and only the alias is kept. "select * from t1 as a,
	 * t2" gives "a" then "," then " t2", which joins to "a, t2".
	 */
	private String parseforAS(StringTokenizer st,String[] kw) throws XQLQueryInterpreterException {
		Stack<String> stack=new Stack<String>();
		List<String> tables=new Vector<String>();
		int flag=0;
		while(st.hasMoreTokens()){
			String tok=st.nextToken();
			if(tok.equalsIgnoreCase("(")) flag++;
			if(tok.equalsIgnoreCase(")")) flag--;
			if(tok.equalsIgnoreCase("AS") && flag==0){
				// Throws NoSuchElementException if AS is the last token.
				tables.add(getNextNonDelimiterToken(st));
				stack.clear();
				continue;
			}
			if(tok.equalsIgnoreCase(",") && flag==0){
				stack.push(",");
				tables.add(createTableNameFromStack(stack));
				continue;
			}
			// A keyword ends the table list only at depth 0, not inside a subquery.
			if(isKeyWord(tok,kw) && flag==0){
				break;
			}
			stack.push(tok);
		}
		//check for an open stack
		if(!stack.empty()){
			tables.add(createTableNameFromStack(stack));
		}
		//compose result
		String res="";
		Iterator<String> it=tables.iterator();
		while(it.hasNext()){
			res+=it.next();
		}
		//check for open ( brackets
		if(flag==0) {
			return res;
		}
		throw new XQLQueryInterpreterException("unable to parse the query: "+sql);
	}

	private String createTableNameFromStack(Stack<String> stack) {
		String tablename="";
		while(!stack.empty()){
			// Prepending each popped token restores the original token order.
			tablename=stack.pop()+tablename;
		}
		return tablename;
	}

	private String getNextNonDelimiterToken(StringTokenizer st) {
		String s="";
		do{
			s=st.nextToken();
		}while(delimiterTest(s));
		return s;
	}

	/**
	 * Only single-character tokens can match a delimiter.
	 */
	private boolean delimiterTest(String s) {
		char[] delims=delimiters.toCharArray();
		for (int i = 0; i < delims.length; i++) {
			if(s.equals(String.valueOf(delims[i])))return true;
		}
		return false;
	}

	/**
	 * Gets the tablename from a query.
	 * @param k
	 * @return tablename.
	 * @throws XQLQueryInterpreterException
	 */
	public String getTableName(String[] k) throws XQLQueryInterpreterException {
		// Newlines and tabs left inside the list become single spaces.
		String tn=getTableList(k).trim();
		tn=tn.replace('\n', ' ');
		tn=tn.replace('\t', ' ');
		return tn;
	}
}
