package de.lanritro.integration.util.batch.operations;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * This class checks the process for having conditions on transitions with every tail and head.
 */
public class ComplexConditionCheck implements Operation {

	private final ReadDocument reader = new ReadDocument();
	private final SAXReader saxReader = X4XMLReaderFactory.createSAXReader();
	private final PrintName print = new PrintName();
	private List problems = new ArrayList();
	private int count = 0;


	/**
	 * Go through all transitions having a non empty condition attribute
	 * and check if there is a condition defined for the transition.
	 */
	public void apply(File file) {
		// Reset for each file so problems from earlier files are not printed again.
		problems = new ArrayList();
		reader.apply(file);
		Document process = reader.getDocument();
		
		Element actionsEl = (Element)process.selectSingleNode("/Workflow/Actions");
		// Only polylines with a non-empty conditions attribute are checked.
		List polylinesWithCondition = process.selectNodes("/Workflow/Graphics/svg/g/polyline[string-length(@conditions) > 0]");
		Element svg = (Element)process.selectSingleNode("/Workflow/Graphics/svg");

		Iterator iterator = polylinesWithCondition.iterator();
		while(iterator.hasNext()) {
			Element polyline = (Element)iterator.next();
			// check condition
			try {
				checkCondition(polyline, actionsEl, svg);
			} catch (DocumentException e) {
				System.err.println("Error in process file "+file.toString()); 
				// A condition that is not well-formed XML ends this file early; nothing is printed
				// for it and it is not counted.
				return;
			}
		}
		printResult(file);
		
	}

	/**
	 * Print out the problems in the current process.
	 * @param file
	 */
	private void printResult(File file) {
		// count is raised once per file that has problems.
		if(problems.size() > 0) {
			count++;
			print.apply(file);
			Iterator iterator = problems.iterator();
			while(iterator.hasNext()) {
				String problem = (String)iterator.next();
				System.out.println("\t"+problem);
			}
		}
		
	}

	/**
	 * Check the polyline if the condition on the transition is proper,
	 * i.e. the condition is not 1=1 and it contains at least one condition element.
	 * @param polyline
	 * @param actionsEl all action elements
	 * @param svg
	 * @throws DocumentException 
	 */
	private void checkCondition(Element polyline, Element actionsEl, Element svg) throws DocumentException {
		String condition = polyline.attributeValue("conditions");
		String conditionFrom = polyline.attributeValue("join-from");
		// The tail action is found through the polyline whose join-to equals this one's join-from;
		// if no such polyline exists, this throws.
		Element fromPol = (Element)svg.selectSingleNode("g/polyline[@join-to ='"+conditionFrom+"']");
		//find action, which is from of the polyline fromPol
		Element from = (Element)actionsEl.selectSingleNode("Action[@SVGid = '"+fromPol.attributeValue("join-from")+"']");
		Element to = (Element)actionsEl.selectSingleNode("Action[@SVGid = '"+polyline.attributeValue("join-to")+"']");
		// "1=1" in any letter case is treated as no condition.
		if(condition.equalsIgnoreCase("1=1")) {
			//there is no complex condition
			putMessageToProblems(from, to);
		}
		else {
			// The conditions attribute holds an XML document; its root needs at least one direct
			// condition child.
			Document conditionDoc = saxReader.read(new InputSource(new StringReader(condition)));
			List conditions = conditionDoc.getRootElement().selectNodes("condition");
			if(conditions.size() == 0 ) {
				//there is no condition
				putMessageToProblems(from, to);
			}
		}
	}

	/**
	 * Puts the proper message to problems variable.
	 * @param from the tail action
	 * @param to the head action
	 */
	private void putMessageToProblems(Element from, Element to) {
		String message = "There is no condition defined between ";
		// A missing tail or head action leaves its name blank in the message instead of failing.
		if(from != null)
			message = message.concat(from.selectSingleNode("Label").getText());
		message = message.concat(" and ");
		if(to != null)
			message = message.concat(to.selectSingleNode("Label").getText());
		problems.add(message);
	}

	public String summary() {
		return "There are "+count+" processes with an empty condition.";
	}

}
