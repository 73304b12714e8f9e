/*
 * Reads a process document, indexes every element by its id attribute, then compares each Action's
 * Label text with a first label element it finds through an id built from the action's SVGid. On a
 * mismatch it copies a second, starred label into both places. apply must run init before
 * checkProcess, because the id map and the isBad flag are shared with the inner SVGAction and are
 * reset for each file. Only files with a mismatch are counted, backed up, rewritten and have their
 * path printed.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class CheckProcessLabels implements Operation {
	/**
	 * Set by any mismatch, even one where the second label is empty and nothing changes; it alone
	 * decides whether the file is written back.
	 */
	private boolean isBad;
	private final static Logger logger = Logger.getLogger(CheckProcessLabels.class);
	private static final PrintName printName = new PrintName();
	private static final ReadDocument process = new ReadDocument();
	private static final Count count = new Count();
	private static final Backup backup = new Backup();
	/**
	 * Keyed by id attribute value; a later element with the same id replaces an earlier one, and
	 * elements without an id share the null key.
	 */
	private final Map elementIds = new HashMap();

	public void apply(File file) {
		process.apply(file);
		init(process.getDocument().getRootElement());
		checkProcess(process.getDocument().getRootElement());
		if(isBad) {
			count.apply(file);
			backup.apply(file);
			new WriteDocument(process.getDocument()).apply(file);
			printName.apply(file);
		}
	}

	private void checkProcess(Element process) {
		List actions = process.element("Actions").elements("Action");
		Iterator iter = actions.iterator();
		while(iter.hasNext()) {
			checkAction((Element)iter.next());
		}
	}

	private void checkAction(Element action) {
		try {
			// The first seven characters of SVGid are dropped. A shorter or missing SVGid, a
			// missing Label, or no element with the built id throws, and the empty catch skips
			// that action silently.
			String SVGid = action.attributeValue("SVGid").substring(7);
			SVGAction sa = new SVGAction(SVGid);
			Element label = action.element("Label");
			if(!label.getText().equals(sa.getLabel1())) {
				isBad=true;
				fixAction(label, sa);
				// Logged after fixAction, so the texts shown are the already updated values.
				logger.debug("\t[" + SVGid + "] " +
					     "\"" + label.getText() + "\" != \"" + 
					     sa.getLabel1() + "\" => \"" + 
					     sa.getLabel2() + "\"");
			}
		}catch(Exception e) {}
	}

	/**
	 * An empty second label leaves everything unchanged; otherwise it becomes the Label text and
	 * the first label, and is then cleared.
	 */
	private void fixAction(Element label, SVGAction sa) {
		String newLabel = sa.getLabel2();
		if(!newLabel.equals("")) {
			label.setText(newLabel);
			sa.setLabel1(newLabel);
			sa.setLabel2("");
		}
	}

	private Element getElementById(String id) {
		return (Element)elementIds.get(id);
	}

	private void init(Element root) {
		isBad=false;
		elementIds.clear();
		cacheIds(root);
	}

	/**
	 * Walks depth first, root included, so every element in the document is reachable by id.
	 */
	private void cacheIds(Element elm) {
		elementIds.put(elm.attributeValue("id"), elm);
		Iterator iter = elm.elements().iterator();
		while(iter.hasNext()) {
			cacheIds((Element)iter.next());
		}
	}

	private class SVGAction {
		final private String id;

		public SVGAction(String id) {
			this.id=id;
		}

		public String getLabel1() {
			return getElementById("Label" + id).getText();
		}

		public void setLabel1(String label) {
			getElementById("Label" + id).setText(label);
		}

		public String getLabel2() {
			// The second label of an action has its id suffixed with '*'
			return getElementById("Label" + id + "*").getText();
		}

		public void setLabel2(String label) {
			// The second label of an action has its id suffixed with '*'
			getElementById("Label" + id + "*").setText(label);
		}
	}

	public String summary() {
		// The Count instance is static, so the reported number covers every rewritten file across
		// all instances.
		return "Count of bad processes: " + count.getCounter();
	}
}
