/*
 * Static checks for parameter strings and shared date formats; both checks trim first, so a value
 * made only of spaces counts as missing.
 */
package de.lanritro.integration.adapter.imap;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Tools {
  public static boolean isValidEmailAddress(String address) {
    // An address passes when it is non-blank and contains an @ anywhere, so "x@" passes as well.
    if(address == null || address.trim().length() <= 0 || address.indexOf("@") <= -1) return false;
    return true;
  }
  
  public static boolean isValidString(String s) {
    if(s == null || s.trim().length() <= 0) return false;
    return true;
  }

  public static final SimpleDateFormat rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
  public static final SimpleDateFormat rfc822DateFormatGerman = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.GERMAN);
  public static final SimpleDateFormat isoDateFormatGerman = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
}
