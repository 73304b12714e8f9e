/*
 * Reads the property-set streams of a binary Word document with an event-driven POI reader and
 * turns them into a dom4j WordHeader element. doGet switches the JVM file.encoding from UTF-8 to
 * Cp1252 for the read and registers one listener on a POIFSReader. It then reads the input stream
 * and attaches the listener's Properties, Statistics and UserProperties elements to a new root,
 * which it wraps as an X4Document. The listener fills those three elements as each stream event
 * arrives: standard fields and counts from SummaryInformation and DocumentSummaryInformation, and
 * custom properties from the second section of the latter. A shared Status records success or
 * failure, and init can swap in a caller-supplied one.
 */
package de.lanritro.integration.adapter.wordheaderadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.TagValidator;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * <p/>
 * This Adapter collects the Meta Header Information of a (*.doc) Word Document.<br>
 * <br>
 * The result is a WordHeader element containing the child elements
 * Properties, Statistics and UserProperties.<br>
 */
public class wordHeaderAdapter implements Adapter, Serializable {

	private static final long serialVersionUID = -4847794838180032801L;
	/**
	 * Static so that the static inner listener class can log through it as well.
	 */
	private static final Logger logger = Logger.getLogger(wordHeaderAdapter.class);
	// aktueller Status
	private Status status;
	// set when file.encoding was switched away from UTF-8 and has to be restored
	private boolean change_prop;

	/**
	 * Creates its own Status so getStatus and doGet work even if init is never called.
	 */
	public wordHeaderAdapter() {
		this.status = new Status();
		this.change_prop = false;
	}

	/**
	 * Never throws: any exception is caught, the status is set to error and the returned
	 * X4Document carries the exception text instead of a WordHeader tree.
	 */
	public X4Document doGet(X4Document input) {
		try {
			// temporarily switch the JVM file encoding from UTF-8 to Cp1252 while reading
			Properties prop = System.getProperties();

			// The encoding is switched only when it is exactly UTF-8, and change_prop remembers
			// that it has to be switched back afterwards.
			if (prop.getProperty("file.encoding").equals("UTF-8")) {
				change_prop = true;
				System.setProperty("file.encoding", "Cp1252");
			}
			// POIFSReader is event based: read walks the OLE2 container and calls every registered
			// listener once per document stream it finds.
			POIFSReader r = new POIFSReader();

			// A fresh listener per call keeps elements from a previous document out of this
			// result.
			MyHolePOIFSReaderListener MyReader = new MyHolePOIFSReaderListener();

			// Registered without a stream name, so the listener receives an event for every stream
			// and filters by name itself.
			r.registerListener(MyReader);

			logger.debug("Reading document ... \n");

			// read calls the listener synchronously, so all three elements are complete once it
			// returns.
			r.read(input.getAsInputStream());

			Document result = DocumentFactory.getInstance().createDocument();

			Element root = result.addElement("WordHeader");

			// The three child elements are always added, even when the document supplied nothing
			// for them, so a consumer can rely on their presence.
			root.add(MyReader.getProps());

			root.add(MyReader.getStats());

			root.add(MyReader.getUser());

			status.setOk();

			// The encoding is restored here before returning and again in the catch block, so both
			// paths leave the property as they found it.
			if (change_prop) {
				System.setProperty("file.encoding", "UTF-8");
			}

			return X4DocumentFactory.createX4Document(result);

		} catch (Exception e)
		{

			status.setError();

			if (change_prop) {
				System.setProperty("file.encoding", "UTF-8");
			}

			logger.error(e.getMessage(), e);

			// The error document holds only e.toString(); callers tell it apart from a real result
			// by the status set just above.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	public Status getStatus() {
		return status;
	}

	/* ----------------------------------- INNER CLASS ------------------------------------ */
	static class MyHolePOIFSReaderListener implements POIFSReaderListener {


		/**
		 * Descriptive fields from both property streams: title, author, dates, edit time,
		 * category, manager, company and the like.
		 */
		private Element props;

		/**
		 * Numeric counts such as pages, words, characters, lines and paragraphs, added
		 * unconditionally when present in the stream.
		 */
		private Element stats;

		/**
		 * Custom properties, each as an element whose name is derived from the property's
		 * dictionary name.
		 */
		private Element user;

		/**
		 * The elements are created detached; doGet later adds them under the WordHeader root.
		 */
		protected MyHolePOIFSReaderListener() {

			props = DocumentFactory.getInstance().createElement("Properties");

			stats = DocumentFactory.getInstance().createElement("Statistics");

			user = DocumentFactory.getInstance().createElement("UserProperties");
		}

		/**
		 * Called once per stream. A stream that is not a property set leaves ps null, which is
		 * harmless because only the two named property streams below dereference it; any other
		 * creation error is logged and the stream is skipped.
		 */
		@SuppressWarnings("unchecked")
		public void processPOIFSReaderEvent(POIFSReaderEvent event) {

			PropertySet ps = null;

			try {
				ps = PropertySetFactory.create(event.getStream());
			} catch (NoPropertySetStreamException e) {
			} catch (Exception e) {
				logger.warn(e);
				return;
			}

			Element temp = null;

			// Summary Information
			if (event.getName().equals("\005SummaryInformation")) {

				// Only the first section of SummaryInformation is read, and each property ID
				// selects a fixed element name; IDs without a case fall into the empty default and
				// are ignored.
				logger.debug("Handling Summary Information...");

				// Shared by the LastPrintedOn, CreatedOn and ModifiedOn elements; it formats in
				// the JVM default time zone.
				SimpleDateFormat date_form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

				List<Section> sections = (List<Section>) ps.getSections();

				if (!sections.isEmpty()) {

					Section sec = (Section) sections.get(0);

					Property[] properties = sec.getProperties();

					for (int i = 0; i < properties.length; i++) {

						Property prop = properties[i];

						switch ((int) prop.getID()) {

							case 1: {
								// ID 1 is only logged and produces no element.
								logger.debug("Encoding: " + prop.getValue());
								break;
							}

							case 2: {
								logger.debug("Title: " + prop.getValue());
								// Empty strings are skipped so no empty element is written. The
								// UTF-8 encode/decode round trip gives back the same characters
								// for well-formed text, and because UTF-8 is a charset every Java
								// platform must support, the catch fallback does not run in
								// practice.
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Title");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 3: {
								logger.debug("Subject: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Subject");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 4: {
								logger.debug("Author: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Author");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 5: {
								logger.debug("Keywords: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Keywords");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 6: {
								logger.debug("Comments: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Comments");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 7: {
								logger.debug("Template: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Template");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 8: {
								logger.debug("Last saved by: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement(
											"LastSavedBy");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}

							case 9: {
								logger.debug("Revision: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									// Unlike the other text fields, the revision is copied without
									// the UTF-8 round trip.
									temp = DocumentFactory.getInstance().createElement("Revision");
									temp.setText((String) prop.getValue());
									props.add(temp);
								}
								break;
							}

							case 10: {

								// The edit time is only emitted when the value is a Date; any
								// other value type produces no EditTime element.
								if (prop.getValue() instanceof Date) {

									Date edit_time = (Date) prop.getValue();

									// DDDD is the zero-padded day of the year, so 1 January gives
									// 0001 and a zero day count after the subtraction below. UTC
									// keeps the local offset from shifting the hours.
									SimpleDateFormat date_format = new SimpleDateFormat(
											"DDDD:HH:mm");
									date_format.setTimeZone(TimeZone.getTimeZone("UTC"));

									String string_date = date_format.format(edit_time);

									StringTokenizer tokens = new StringTokenizer(string_date, ":");

									// The edit time arrives as a Date, and its day-of-year, hour
									// and minute are read back as numbers. For example,
									// "012:03:25" gives days 11, hours 3 and minutes 25. The total
									// is then (11 * 24 + 3) * 60 + 25 = 16045 minutes.
									int days = Integer.parseInt(tokens.nextToken()) - 1;

									int hours = Integer.parseInt(tokens.nextToken());

									int minutes = Integer.parseInt(tokens.nextToken());

									// edit time is reported in minutes
									logger.debug("Edit Time: "
											+ (((days * 24) + hours) * 60 + minutes) + " minutes");

									temp = DocumentFactory.getInstance().createElement("EditTime");

									// The element text is the same total-minute figure that was
									// logged above.
									temp.setText("" + (((days * 24) + hours) * 60 + minutes));

									props.add(temp);
								}

								break;

							}

							case 11: {
								logger.debug("Last printed: " + date_form.format((Date) prop
										.getValue()));

								// A year of 1601 is the start of the Windows FILETIME epoch, so
								// such a date is treated as unset and produces no LastPrintedOn
								// element.
								SimpleDateFormat date_format = new SimpleDateFormat("yyyy");

								String year = date_format.format((Date) prop.getValue());

								if (!year.equals("1601")) {
									temp = DocumentFactory.getInstance().createElement(
											"LastPrintedOn");
									temp.setText(date_form.format((Date) prop.getValue()));
									props.add(temp);
								}
								break;
							}

							case 12: {
								logger.debug("Created: " + date_form.format(prop.getValue()));

								SimpleDateFormat date_format = new SimpleDateFormat("yyyy");

								String year = date_format.format((Date) prop.getValue());

								// The same 1601 check as for LastPrintedOn suppresses an unset
								// creation date.
								if (!year.equals("1601")) {
									temp = DocumentFactory.getInstance().createElement("CreatedOn");
									temp.setText(date_form.format((Date) prop.getValue()));
									props.add(temp);
								}
								break;
							}

							case 13: {
								logger.debug("Modified: " + date_form.format(prop.getValue()));

								SimpleDateFormat date_format = new SimpleDateFormat("yyyy");

								String year = date_format.format((Date) prop.getValue());

								// The same 1601 check suppresses an unset modification date.
								if (!year.equals("1601")) {
									temp = DocumentFactory.getInstance()
											.createElement("ModifiedOn");
									temp.setText(date_form.format((Date) prop.getValue()));
									props.add(temp);
								}
								break;
							}

							case 14: {
								// Counts are written through string concatenation, so a zero count
								// still yields an element with the text 0.
								logger.debug("Pages: " + prop.getValue());
								temp = DocumentFactory.getInstance().createElement("Pages");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}

							case 15: {
								logger.debug("Words: " + prop.getValue());
								temp = DocumentFactory.getInstance().createElement("Words");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}

							case 16: {
								logger.debug("Characters: " + prop.getValue());
								temp = DocumentFactory.getInstance().createElement("Characters");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}

							case 18: {
								logger.debug("Application: " + prop.getValue());
								// Empty application names are skipped; non-empty ones are copied
								// without the UTF-8 round trip.
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Application");
									temp.setText(prop.getValue() + "");
									props.add(temp);
								}
								break;
							}

							default: {

							}
						}

					}
				}
			}

			/*
			 * Document Summary Information
			 */
			if (event.getName().equals("\005DocumentSummaryInformation")) {

				// DocumentSummaryInformation has the standard fields in its first section and the
				// custom properties in the section after it.
				logger.debug("Handling Document Summary Information...");

				SimpleDateFormat date_form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

				List<Section> sections = (List<Section>) ps.getSections();

				if (!sections.isEmpty()) {

					Section sec = (Section) sections.get(0);

					Property[] properties = sec.getProperties();

					for (int i = 0; i < properties.length; i++) {
						Property prop = properties[i];

						// Only the IDs listed here produce elements; all others reach the empty
						// default and are dropped.
						switch ((int) prop.getID()) {

							case 1: {
								logger.debug("Encoding: " + prop.getValue());
								break;
							}
							case 2: {
								logger.debug("Category: " + prop.getValue());
								// Category goes into Properties with the same empty check and
								// round trip as the summary text fields.
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Category");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}
							case 5: {
								logger.debug("Lines: " + prop.getValue());
								// Lines and Paragraphs, like CharactersWithSpaces below, go into
								// Statistics rather than Properties.
								temp = DocumentFactory.getInstance().createElement("Lines");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}
							case 6: {
								logger.debug("Paragraphs: " + prop.getValue());
								temp = DocumentFactory.getInstance().createElement("Paragraphs");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}
							case 14: {
								logger.debug("Manager: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance().createElement("Manager");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}
							case 15: {
								logger.debug("Company: " + prop.getValue());
								if (!((String) prop.getValue()).equals("")) {
									temp = DocumentFactory.getInstance()
											.createElement("Company");
									try {
										temp.setText(new String(((String) prop.getValue())
												.getBytes("UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e1) {
										temp.setText((String) prop.getValue());
									}
									props.add(temp);
								}
								break;
							}
							case 17: {
								logger.debug("Characters (with spaces): " + prop.getValue());
								temp = DocumentFactory.getInstance().createElement(
										"CharactersWithSpaces");
								temp.setText(prop.getValue() + "");
								stats.add(temp);
								break;
							}
							default:

						}
					}
				}
				// Dropping the first section from the list makes index 0 refer to the next
				// section, which holds the custom properties.
				sections.remove(0);

				// the remaining section holds the custom (user defined) properties
				if (!sections.isEmpty()) {

					Section sec = (Section) sections.get(0);

					Property[] properties = sec.getProperties();

					for (int i = 0; i < properties.length; i++) {

						Property prop = properties[i];

						// IDs 0 and 1 are skipped because in the property-set format they hold the
						// name dictionary and the codepage, not user values.
						if (prop.getID() > 1) {

							// Only 4-byte integers (3), booleans (11) and strings (30) are handled
							// here; dates (64) are handled below, and all other types are ignored.
							if (prop.getType() == 3 || prop.getType() == 11
									|| prop.getType() == 30) {

								// The property's display name comes from the section dictionary
								// and passes through TagValidator.getValidTag before it is used as
								// an element name.
								String prop_name = sec.getPIDString(prop.getID());

								logger.debug("Property name: " + prop_name + " is of type: "
										+ prop.getType() + " and has value: " + prop.getValue());

								Element property = DocumentFactory.getInstance().createElement(
										TagValidator.getValidTag(prop_name));
								try {
									// VT_LPSTR values (type 30): vertical tabs are replaced by spaces
									if (prop.getType() == 30) {
										// An empty string leaves the element without text, but
										// unlike the standard fields it is still added to
										// UserProperties.
										if (!((String) prop.getValue()).equals("")) {
											property.setText(new String(((String) prop.getValue())
													.replace(((char) 11), ' ').getBytes("UTF-8"),
													"UTF-8"));
										}
									} else {
										// Integers and booleans become text through string
										// concatenation, for example 42 or true.
										property.setText(prop.getValue() + "");
									}
								} catch (UnsupportedEncodingException e) {
									// The fallback keeps the vertical-tab replacement but skips
									// the round trip.
									property.setText(((String) prop.getValue()).replace(((char) 11),
											' ')
											+ "");
								}
								user.add(property);
							}

							if (prop.getType() == 64) {

								String prop_name = sec.getPIDString(prop.getID());

								// Custom dates use the same dd.MM.yyyy HH:mm:ss pattern as the
								// standard dates, but without the 1601 filter.
								String value = (String) date_form.format((Date) prop.getValue());

								logger.debug("Property name: " + prop_name + " is of type: "
										+ prop.getType() + " and has value: " + value);

								Element property = DocumentFactory.getInstance().createElement(
										TagValidator.getValidTag(prop_name));

								property.setText(value);

								user.add(property);
							}
						}

					}
				}

			}

		}

		/**
		 * Returns the element itself rather than a copy; doGet adds it to the result tree after
		 * read has finished.
		 */
		public Element getProps() {
			return props;
		}

		public Element getStats() {
			return stats;
		}

		public Element getUser() {
			return user;
		}

	}

	/**
	 * No resources are held between calls, because every doGet builds its own reader and listener.
	 */
	public void cleanup() throws AdapterException {
		// nothing to do here
	}

	/**
	 * This adapter needs no configuration, so no bean is returned.
	 */
	public Object getConfigurationBean() {
		return null;
	}

	/**
	 * Replaces the Status created in the constructor, so later doGet calls report to the caller's
	 * Status object.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;

	}

	public static void main(String[] args) {

	}
}
