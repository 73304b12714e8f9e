package de.lanritro.integration.util.validator;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * converts XML validation report into plain text
 *
 */
public class XML2PlainText
{

	/**
	 * Retrieves all error/info/warning nodes from validation report and assembles them
	 * into single line String. Each line is separated by ;
	 *
	 * @param validation Element node representing validation report
	 * @return assembled and separated lines
	 */
	public static String validation2plainText(Element validation) {
		StringBuffer sb = new StringBuffer();
		@SuppressWarnings("rawtypes")
		Iterator i = validation.elementIterator();
		Element report = null;
		boolean isFirst = true;
		while (i.hasNext()){
		 Object obj = i.next();
			// Every direct child is cast to Element. Entries with blank trimmed text are skipped,
			// and ";" goes only between kept entries, so "a", " ", "b" gives "a;b".
			report = (Element) obj;
			if (report.getTextTrim().length() > 0 ) {
				if (!isFirst) {
					sb.append (";");
				}
				isFirst = false;
				sb.append (report.getTextTrim());
			}
		}
		return sb.toString();
	}
}
