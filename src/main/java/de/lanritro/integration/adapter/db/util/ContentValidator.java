/*
 * Checks that every byte or char of the input lies in the accepted ranges: tab, newline, carriage
 * return, and the ranges listed in the private checks. Null input throws NullPointerException, and
 * an empty array or string counts as valid.
 */
package de.lanritro.integration.adapter.db.util;

public class ContentValidator
{
	public static boolean isValid(byte[] buff)
	{
		if(buff == null)
            throw new NullPointerException("isValid(byte[]) called with null");        
		
		for(int i = 0;i < buff.length;i ++)
		  if(!isValid(buff[i]))
			return false;
		
		return true;
	}

	public static boolean isValid(String s)
	{
		if(s == null)
            throw new NullPointerException("isValid(byte[]) called with null");        

		char[] buff = s.toCharArray();
		
		for(int i = 0;i < buff.length;i ++)
		  if(!isValid(buff[i]))
			return false;
		
		return true;		
	}
	/**
	 * Used for bytes. Control values below 0x20 other than tab, newline and carriage return fail,
	 * for example 0x0B.
	 */
	private static boolean isValid(int b)
	{
		if((b == 0x09) /* b == \t */ ||
			   (b == 0x0A) /* b == \n */ ||
			   (b == 0x0D) /* b == \r */ ||
			   (b >= 0x20 && b <= 0xD7FF) ||
			   (b >= 0xE000 && b <= 0xFFFD) ||
			   (b >= 0x1000 && b <= 0x10FFFF))
			   return true;
		
		return false;
	}	
	
	private static boolean isValid(char c)
	{
		if((c == 0x09) /* c == \t */ ||
		   (c == 0x0A) /* c == \n */ ||
		   (c == 0x0D) /* c == \r */ ||
		   (c >= 0x20 && c <= 0xD7FF) ||
		   (c >= 0xE000 && c <= 0xFFFD) ||
		   (c >= 0x1000 && c <= 0x10FFFF))
		   return true;
	
	    return false;
	}
}
