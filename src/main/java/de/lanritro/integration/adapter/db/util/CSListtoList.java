/*
 * Splits a string on newlines and semicolons into a list of tokens.
 */
package de.lanritro.integration.adapter.db.util;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSListtoList
{
   public static List<String> parsetoList(String s)
   {
	   Vector<String> res = new Vector<String>();
	   if(s == null) 
		   return res;
	   
	   // Empty tokens are dropped and only the whole string is trimmed, so "a; b\n\n;c" yields
	   // "a", " b", "c"; null gives an empty list.
	   StringTokenizer tokenizer = new StringTokenizer(s.trim(),"\n;");

	   while(tokenizer.hasMoreTokens())
	     res.add(tokenizer.nextToken());
   
       return res;
   }
}
