package de.lanritro.integration.util.sax.digesterext;

import java.lang.reflect.Method;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Man kann mit dieser Regel eine Liste von Elementen in ein Array konvertieren
 * lassen.
 * Ist der Typ der Array Komponenten ein primitiver, so wird das ArrayConverter Objekt von commons-beanutils fuer die
 * Konvertierung verwendet. Ist der Typ ein nicht primitiver, so kommt das 
 * java.util.List Array
 * Mechanismus zum einsatz.
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>elementclass</B> String (erforderlich)</BR>
 * Klasse der Array Komponenten<BR>
 * <B>methodname</B> String (optional)</BR>
 * Name der methode die aufgerufen werden soll<BR>
 * Beispiel:<BR>
 * Parser<BR>
 * Rule methodname="integerList" pattern="integerlist" class="de.lanritro.integration....ArrayBuilderRule" elementclass="Integer.TYPE"<BR>
 * Rule methodname="stringList" pattern="stringlist" class="de.lanritro.integration....ArrayBuilderRule" elementclass="java.lang.String"<BR>
 * Rule methodname="addStringArray" pattern="stringlist" class="de.lanritro.integration....ArrayBuilderRule" elementclass="java.lang.String"<BR>
 * Zugehoriges XML Snippet<BR>
 * <integerlist><BR>
 * <BR>&lt;element&gt;123&lt;element/&gt;<BR>
 * </integerlist><BR>
 * <stringlist><BR>
 * <BR>&lt;element&gt;Testwert&lt;element/&gt;<BR>
 * </stringlist><BR>
 * Verwendete Methoden<BR>
 * public void method(int[] x)
 * public void method(java.lang.String[] x)
 * Siehe der Unterschied bei der Methodenbenennung name und Methodensignatur.
 * @see AddElementToArrayRule
 * @see ArrayBuilder
 */
public class ArrayBuilderRule extends Rule {
	
	
	/**
	 * Klasse der Elemente.
	 */
	private String elementClass;

	/**
	 * Name der methode die aufgerufen werden soll
	 */
	private String methodName;


	/**
	 * Konstruktor.
	 * @param atts	Attributliste
	 */
	public ArrayBuilderRule(Attributes atts) throws ClassNotFoundException{
		// The element class is only read here. A missing attribute fails in begin, when the
		// pattern first matches.
		this.elementClass = atts.getValue("elementclass");
		// Without methodname, end pushes the finished array onto the stack instead of calling a
		// method.
		this.methodName = atts.getValue("methodname");
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#begin(java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void begin(String namespace, String name, Attributes atts) throws Exception {
		
		//Nullpointer check
		if(elementClass == null)
			throw new NullPointerException("ArrayBuilderRule.elementclass");

		// A fresh builder is pushed for each matched element. AddElementToArrayRule expects it to
		// be on top of the stack.
		digester.push(new ArrayBuilder(elementClass));	
	}
	
	/**
	 * 
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		//Aktuelles Object (welches alle Elemente enthaelt) vom Stack holen
		ArrayBuilder arraybuilder = (ArrayBuilder) digester.pop();
		
		//Methode ist angegeben
		if(methodName != null){
			//Das Objekt vor dem ArrayBuilder Objekt liefert
			//das Object
			Object targetObj = digester.peek();
			
			//Methoden holen
			Method [] ms = targetObj.getClass().getMethods();
			//alle durchlaufen und schauen welche mit dem angegbenen Namen uebereinstimmt
			//danach auch nach der Parameteranzahl 1
			for(int i=0;i<ms.length;i++){
				// The builder was popped first, so peek returns the parent object. Its public
				// methods are searched, inherited ones included.
				if(ms[i].getName().equals(methodName))
					//Parameteranzahl 1
					if(ms[i].getParameterTypes().length == 1){
						// The first method with this name and one parameter wins. Overloads are
						// taken in reflection order, and if none matches, the array is dropped
						// without error.
						Object [] params = new Object[1];
						// The array is built only when a method is found.
						params[0] = arraybuilder.toArray();
						//gefundene Methode aufrufen
						ms[i].invoke(targetObj, params);
						//fertig
						return;
					}
			}
		//keine methode, Objekt einfach pushen	
		}else
			digester.push(arraybuilder.toArray());
	}
}
