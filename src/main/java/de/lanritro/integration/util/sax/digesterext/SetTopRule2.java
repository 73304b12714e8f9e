package de.lanritro.integration.util.sax.digesterext;

import org.apache.commons.digester.Rule;

/**
 * Wie die SetTopRule von commons-digester: ruft am Kindobjekt (oberstes Objekt auf dem Stack) die
 * angegebene Methode mit dem Elternobjekt (zweites Objekt) auf. Die Methode wird wie in
 * {@link SetNextRule2} nur ueber den Namen und die Parameteranzahl 1 gesucht.
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>methodname</B> String</BR>
 * Name der Methode des Kindobjekts.</BR>
 */
public class SetTopRule2 extends Rule {

	/**
	 * Name der methode die aufgerufen werden soll
	 */
	private String methodName;

	/**
	 * Konstruktor.
	 * @param methodName Name der Methode des Kindobjekts
	 */
	public SetTopRule2(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		Object child = digester.peek(0);
		Object parent = digester.peek(1);
		SetNextRule2.invoke(child, methodName, parent);
	}
}
