/*
 * Builds a validation type from a dom4j element: the optional extend attribute names a base type,
 * and each constraint child becomes a Constraint. evaluate passes as soon as any one constraint
 * accepts the value, so the constraints combine as OR; with no constraints it returns false.
 */
package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Constraint;
import de.lanritro.integration.util.validator.Type;

import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;

public class UserDefinedType implements Type {
	private String extend = null;
	private Vector constraints = new Vector();
	
	public UserDefinedType(Element elem) {
		extend = elem.attributeValue("extend");
		for( Iterator iter = elem.elementIterator("constraint"); iter.hasNext(); ) {
			Element el = (Element)iter.next();
			Constraint constr = new Constraint(el); 
			constraints.add(constr);
		}
	}

	public boolean evaluate(String value) {
		for( int i = 0; i < constraints.size(); i++ ) {
			Constraint constr = (Constraint) constraints.get(i);
			if( constr.evaluate(value))
				return true;
		}
		return false;
	}

	
	public boolean isExtending() {
		if( extend != null )
			return true;
		return false;
	}

	public String getExtend() {
		return extend;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// A null extend prints as the text null.
		String s = "extend: " + extend;
		for( int i = 0; i < constraints.size(); i++ ) {
			Constraint constr = (Constraint) constraints.get(i);
			s += "\n\t" + constr.toString();
		}
		return s;
		
	}

}
