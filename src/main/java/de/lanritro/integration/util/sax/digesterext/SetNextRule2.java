package de.lanritro.integration.util.sax.digesterext;

import java.lang.reflect.Method;

import org.apache.commons.digester.Rule;

/**
 * Wie die SetNextRule von commons-digester: ruft am Elternobjekt (zweites Objekt auf dem Stack)
 * die angegebene Methode mit dem Kindobjekt (oberstes Objekt) auf. Die Methode wird wie in
 * {@link ArrayBuilderRule} nur ueber den Namen und die Parameteranzahl 1 gesucht, nicht ueber den
 * Typ des Kindobjekts.
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>methodname</B> String</BR>
 * Name der Methode des Elternobjekts.</BR>
 */
public class SetNextRule2 extends Rule {

	/**
	 * Name der methode die aufgerufen werden soll
	 */
	private String methodName;

	/**
	 * Konstruktor.
	 * @param methodName Name der Methode des Elternobjekts
	 */
	public SetNextRule2(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		Object child = digester.peek(0);
		Object parent = digester.peek(1);
		invoke(parent, methodName, child);
	}

	/**
	 * Ruft die erste Methode des Zielobjekts mit dem Namen und einem Parameter auf; gibt es keine,
	 * passiert nichts.
	 */
	static void invoke(Object targetObj, String methodName, Object param) throws Exception {
		for(Class<?> c = targetObj.getClass(); c != null; c = c.getSuperclass()){
			Method [] ms = c.getDeclaredMethods();
			for(int i=0;i<ms.length;i++){
				if(ms[i].getName().equals(methodName) && ms[i].getParameterTypes().length == 1){
					ms[i].invoke(targetObj, new Object[]{param});
					return;
				}
			}
		}
	}
}
