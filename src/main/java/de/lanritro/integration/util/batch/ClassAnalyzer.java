/*
 * Describes a class's public constructors and methods as a dom4j XML document and writes that
 * document to a file. createXML loads the class by name and builds a class root carrying the class
 * name. Under it go a constructors list and a methods list, each entry holding its parameter type
 * names. saveXML serializes the document to the file name given at construction, and main wires
 * the two calls from the arguments.
 */
package de.lanritro.integration.util.batch;

import de.lanritro.integration.logging.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ClassAnalyzer {

	private static final Logger logger = Logger.getLogger(ClassAnalyzer.class);

	/**
	 * Parsed as the document's root element, which createXML then fills.
	 */
	private static final String ROOT = "<class/>"; 		// $NON-NLS-1$
	private static final String NAME = "name"; 			// $NON-NLS-1$
	private static final String CONSTRUCTORS = "constructors";	// $NON-NLS-1$
	private static final String CONSTRUCTOR = "constructor"; 			// $NON-NLS-1$
	private static final String METHODS = "methods"; 			// $NON-NLS-1$
	private static final String METHOD = "method"; 			// $NON-NLS-1$
	private static final String RETURN = "return"; 			// $NON-NLS-1$
	private static final String PARAMETERS= "parameters"; 			// $NON-NLS-1$
	private static final String PARAMETER= "parameter"; 			// $NON-NLS-1$
	
	/**
	 * className is loaded in createXML, and fileName is the output path used by saveXML.
	 */
	private String className = null;
	private String fileName = null;

	public ClassAnalyzer(String fileName, String className) {
		this.className = className;
		this.fileName = fileName;
	}

	public Document createXML() {
		Document doc = null;
		try {
			doc = DocumentHelper.parseText(ROOT);
			
			// Class.forName loads and initializes the class, so its static initializers run here.
			Class investigatedClass = Class.forName(className);
			
			doc.getRootElement().addAttribute(NAME, investigatedClass.getName());
			
			Element elmConstructors = DocumentHelper.createElement(CONSTRUCTORS);
			
			// getConstructors returns only public constructors.
			Constructor[] constructors = investigatedClass.getConstructors();
			if (constructors != null) {
				for (int i=0; i<constructors.length; i++) {
					Element elmConstructor = DocumentHelper.createElement(CONSTRUCTOR);
					
					elmConstructor.addAttribute(NAME, constructors[i].getName());
					
					Element elmParams = DocumentHelper.createElement(PARAMETERS);
					Class[] params = constructors[i].getParameterTypes();
					if (params != null) {
						for (int j=0; j<params.length; j++) {
							Element elmParam = DocumentHelper.createElement(PARAMETER);
							// Array parameters are written as the component name plus "[]", so
							// String[] becomes "java.lang.String[]".
							if (params[j].isArray()) {
								elmParam.setText(params[j].getComponentType().getName() + "[]"); //$NON-NLS-1$
							} else {
								elmParam.setText(params[j].getName());
							}
							elmParams.add(elmParam);
						}
					}
					elmConstructor.add(elmParams);
					
					elmConstructors.add(elmConstructor);
				}
			}
			doc.getRootElement().add(elmConstructors);
			
			Element elmMethods = DocumentHelper.createElement(METHODS);
			
			// getMethods returns public methods, including inherited ones such as those of Object,
			// in no fixed order.
			Method[] mt = investigatedClass.getMethods();
			if (mt != null) {
				for (int i=0; i<mt.length; i++) {
					Element elmMethod = DocumentHelper.createElement(METHOD);
					
					elmMethod.addAttribute(NAME, mt[i].getName());
					// The return type uses getName directly, so an array return type appears in
					// JVM form, for example "[Ljava.lang.String;".
					elmMethod.addAttribute(RETURN, mt[i].getReturnType().getName());  
					
					Element elmParams = DocumentHelper.createElement(PARAMETERS);
					Class[] params = mt[i].getParameterTypes();
					if (params != null) {
						for (int j=0; j<params.length; j++) {
							Element elmParam = DocumentHelper.createElement(PARAMETER);
							if (params[j].isArray()) {
								elmParam.setText(params[j].getComponentType().getName() + "[]"); //$NON-NLS-1$
							} else {
								elmParam.setText(params[j].getName());
							}
							elmParams.add(elmParam);
						}
					}
					elmMethod.add(elmParams);
					
					elmMethods.add(elmMethod);
				}
			}
			doc.getRootElement().add(elmMethods);
		} catch (DocumentException e) {
			LogHelper.generalError(e);
		} catch (ClassNotFoundException e) {
			LogHelper.generalError(e);
		}
		
		return doc;
	}

    /**
     * Overwrites fileName with doc.asXML(), copied in 3072-character chunks. FileWriter encodes
     * with the platform default charset. IO errors are logged, not thrown.
     */
    public void saveXML(Document doc) {
    	try {
	        File outputFile = new File(fileName);
			char[] buffer = new char[3*1024];
			StringReader input = new StringReader(doc.asXML());
			FileWriter out = new FileWriter(outputFile);
			int c;
			while ((c = input.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, c);
			}
			input.close();
			out.close();
    	} catch(IOException e) {
      		LogHelper.generalError(e);
		}
    }

	/**
	 * The expected arguments are the class name followed by the output file; any other count only
	 * prints the usage text.
	 */
	public static void main(String args[]) {
		if ( args == null || args.length != 2 ) {
			logger.debug("Not correct call !"); //$NON-NLS-1$
			System.out.println("Usage: de.lanritro.integration.util.batch.ClassAnalyzer"  //$NON-NLS-1$
								+ " <investigatedClass> <fileToWrite>"); //$NON-NLS-1$
		} else {
			try {
				// The constructor takes the file first and the class second, so the arguments are
				// swapped here.
				ClassAnalyzer analyzer = new ClassAnalyzer(args[1], args[0]);
				analyzer.saveXML(analyzer.createXML());
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
    }
}
