/*
 * Parses a date string by trying a list of SimpleDateFormat patterns in order. The first pattern
 * that parses wins, and if none does, XQLUnsupportedDateFormatException is thrown.
 */
package de.lanritro.integration.adapter.db.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DateHelper
{
    private List<String> formats;
    
    public DateHelper(List<String> v)
    {
        // A null list becomes an empty one, so every non-blank value then fails with the
        // exception.
        if(v == null) 
            formats = new Vector<String>();
        else
            formats = v;
    }

    public Date getDate(String val) throws XQLUnsupportedDateFormatException
    {
        // Null or blank input yields null rather than an exception.
        if(val == null || val.trim().length() < 1)
            return null;
        
        Iterator<String> it = formats.iterator();
        while(it.hasNext())
        {
            try
            {
                String formatStr = it.next();
                // SimpleDateFormat.parse(String) accepts a match on a leading part of the text, so
                // pattern order decides which pattern wins when several could match.
                SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                Date dt = sdf.parse(val);
                return dt;
            }
            catch(ParseException e)
            {
                // value does not match this format, try the next one
            }
        }
        
        throw new XQLUnsupportedDateFormatException("Unsupported Date format.");
    }
 }
