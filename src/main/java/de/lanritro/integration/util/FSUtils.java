/*
 * Lists files recursively using wildcard filters and looks up MIME types from file names. The
 * string overloads of deepListFiles turn a semicolon-separated wildcard list into a regex through
 * getPattern and getFileFilter, then recurse through the directory tree.
 */
package de.lanritro.integration.util;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.activation.MimetypesFileTypeMap;

public class FSUtils {

  private FSUtils () {}

  /*************************************************************************/
  public static File[] deepListFiles (String path, String filter) {
    return deepListFiles (new File (path), getFileFilter (filter));
  }

  /*************************************************************************/
  public static File[] deepListFiles (File directory, String filter) {
    return deepListFiles (directory, getFileFilter (filter));
  }

  /*************************************************************************/
  public static File[] deepListFiles (File directory, FileFilter filter) {
    List files = new ArrayList ();
    // listFiles returns null for a missing path or a non-directory, and that case yields an empty
    // array.
    File[] f = directory.listFiles (filter);
    if (f == null) {
      return new File[0];
    }
    // Sorting fixes the output order: entries come in File's natural order, and each
    // subdirectory's files are inserted at that subdirectory's position.
    Arrays.sort (f);
    for (int i = 0; i < f.length; i++) {
      // The filter accepts every directory so recursion can reach it, but hidden directories and
      // hidden files are skipped.
      if (f[i].isDirectory() && ! f[i].isHidden()) {
        File[] lsdir = deepListFiles (f[i], filter);
        if (lsdir.length != 0) {
          files.addAll (Arrays.asList (lsdir));
        }
      }
      else if (f[i].isFile() && ! f[i].isHidden()) {
        files.add (f[i]);
      }
    }
    return (File[]) files.toArray (new File[0]);
  }

  /*************************************************************************/
  public static Pattern getPattern (String filter) {
    if (filter == null) {
      return null;
    }
    // Backslashes are doubled first so that the escapes added in later steps are not themselves
    // doubled.
    filter = filter.replaceAll ("\\\\", "\\\\\\\\");
    filter = filter.replaceAll ("\\.", "\\\\.");
    // Dots are escaped before this step, so the dots added for "*" stay wildcards; "*.xml;a?.txt"
    // becomes "(.*\.xml)|(a.?\.txt)".
    filter = filter.replaceAll ("\\*", ".*");
    // "?" matches zero or one character here, not exactly one.
    filter = filter.replaceAll ("\\?", ".?");
    filter = filter.replaceAll (";", ")|(");
    return Pattern.compile ("(" + filter + ")");
  }

  /*************************************************************************/
  public static FileFilter getFileFilter (final String filter) {
    return new FileFilter() {
      // A null filter gives a null pattern, and accept then throws NullPointerException for any
      // file.
      private final Pattern pattern = getPattern (filter);
      public boolean accept (File pathname) {
        if (pathname.isDirectory()) {
          return true;
        }
        // matches() requires the whole name to fit, so "*.xml" rejects "a.xml.bak".
        return pattern.matcher (pathname.getName()).matches();
      }
    };
  }

  /*************************************************************************/
  public static String getMimeType (String fileName) {
    // The JDK file name map is tried first, and the activation framework's default map is only the
    // fallback.
    String mimeType = URLConnection.getFileNameMap().getContentTypeFor (fileName);
    if (mimeType == null) {
      mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType (fileName);
    }
    return mimeType;
  }
}
