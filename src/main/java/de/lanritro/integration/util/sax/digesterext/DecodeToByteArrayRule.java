package de.lanritro.integration.util.sax.digesterext;

import java.lang.reflect.Method;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Diese Rule dekodiert ein mit base64 encodierten wert in ein byte Array.
 * Nutzt als dekoineren commons-codec Klasse Base64 von org.apache.common.codec
 * Das dekodierte Bytearray wird der methode welche als Attribute uebergeben wurde uebergeben bzw. auf den Stack
 * gelegt.
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>methodname</B> String (optional)</BR>
 * Name der methode die aufgerufen werden soll, mit einem byte[] als Parameter. Ohne Angabe wird das Bytearray auf den Stack gelegt.
 * 
 */
public class DecodeToByteArrayRule extends Rule {
	
	/**
	 * Name der methode die aufgerufen werden soll
	 */
	private String methodName;
	
	
	/**
	 * Buffer zum saemmeln der Zeichenketten (in einem kodierten format)
	 */
	private StringBuffer buff = new StringBuffer();
	
	/**
	 * Konstruktor.
	 * @param atts Attributliste.
	 */
	public DecodeToByteArrayRule(Attributes atts) {
		// If methodname is absent, the decoded byte[] is pushed instead. This rule never pops that
		// value.
		this.methodName = atts.getValue("methodname");
	}
	
	/**
	 * 
	 * @see org.apache.commons.digester.Rule#begin(java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void begin(String namespace, String name, Attributes atts) throws Exception {
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text) throws Exception {
		//kodierten Text sammeln
		buff.append(text);
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		//kodiertes string in bytearray dekodieren
		byte[] decoded_array = Base64.decodeBase64(buff.toString().getBytes());
		
		//Hilfspuffer clearen
		buff = new StringBuffer();
		
		//Methode ist angegeben
		if(methodName != null){
			//Oberstes Objekt auf dem Stack ist das Zielobjekt
			Object targetObj = digester.peek();
			
			//Methoden holen
			Method [] ms = targetObj.getClass().getMethods();
			//alle durchlaufen und schauen welche mit dem angegbenen Namen uebereinstimmt
			//danach auch nach der Parameteranzahl 1
			for(int i=0;i<ms.length;i++){
				// The top object's public methods are searched, inherited ones included, and the first
				// match by name with one parameter is used. If none matches, the bytes are
				// dropped.
				if(ms[i].getName().equals(methodName))
					//Parameteranzahl 1
					if(ms[i].getParameterTypes().length == 1){
						// The buffer was reset before this call, so an exception thrown by the
						// target method does not leave old text for the next element.
						Object [] params = new Object[1];
						// The byte array goes in as the single argument of the target method.
						params[0] = decoded_array;
						//gefundene Methode aufrufen
						ms[i].invoke(targetObj, params);
						//fertig
						return;
					}
			}
		//keine methode, Objekt einfach pushen	
		}else
			digester.push(decoded_array);
	}

	

}
