package de.lanritro.integration.adapter.adk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Merges a Velocity template chosen by adapter type with package, class name and author, and
 * writes one source file.
 */
public class MyADK {
	private static final Logger logger = Logger.getLogger(MyADK.class);
	
	// (Velocity) template keys - adapter Types
	private static final String strIXROUTE = "IXROUTE";
	private static final String strIXADMAN = "IXADMAN";
	
	// (Velocity) template paths, in the folder the system property adk.templates names
	private static final String strTemplateFolder = System.getProperty("adk.templates", "src/main/resources/de/lanritro/integration/adapter/adk/templates");
	private static final String strIXadManTemplate = strTemplateFolder + "/iXadManAdapterTemplate.java.vm";
	private static final String strIXrouteTemplate = strTemplateFolder + "/iXrouteAdapterTemplate.java.vm";
	
	// variables set by createAdapter(...) method
	private String strAdapterType = "";
	private String strPackage = "";
	private String strClassname = "";
	private String strAuthor = "";
	private String strTemplateFile = "";
	private String strDestFolder = "";
	
	// a Velocity context (see Velocity docu)
	private static VelocityContext context;

	/**
	 * Passes a Properties Object from which all parameters are taken
	 * @param props
	 * @throws Exception
	 */
	public void createAdapter(Properties props) throws Exception {
		// Missing properties arrive as null; a null adapter type makes the next overload throw at
		// toUpperCase.
		createAdapter(
				props.getProperty("adk.adaptertype"), 
				props.getProperty("adk.author"), 
				props.getProperty("adk.package"), 
				props.getProperty("adk.classname"), 
				props.getProperty("adk.destinationfolder")
				);
	}
	
	/**
	 * Main method which has to be called to create the adapter
	 * @param strAdapterType
	 * @param strAuthor
	 * @param strPackage
	 * @param strClassname
	 * @param strDestFolder
	 * @throws Exception
	 */
	public void createAdapter(String strAdapterType, String strAuthor, 
			String strPackage, String strClassname, String strDestFolder) throws Exception {
		this.strAdapterType = strAdapterType.toUpperCase();
		this.strAuthor = strAuthor;
		this.strPackage = strPackage;
		this.strClassname = strClassname;
		this.strDestFolder = strDestFolder;
		
		// Order matters: an unsupported type fails in gatherInformation before Velocity is
		// initialised or anything is written.
		try {
			gatherInformation();
			initVelocityContext();
			evaluateEntries();
		} catch (Exception e) {
			// Only the cause's message is kept; callers get a plain Exception without the original
			// type or stack trace.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Checks the parameters and selects the template to use
	 * @throws Exception
	 */
	private void gatherInformation() throws Exception {
		// determine which template to use
		if (strAdapterType.equalsIgnoreCase(strIXADMAN)) {
			strTemplateFile = strIXadManTemplate; 
		} else if (strAdapterType.equalsIgnoreCase(strIXROUTE)) {
			strTemplateFile = strIXrouteTemplate;
		} else {
			String errormsg = new StringBuilder("Adaptertype \"")
			.append(strAdapterType)
			.append("\" not supported! ")
			.append("Please use either \"")
			.append(strIXROUTE)
			.append("\" or \"")
			.append(strIXADMAN)
			.append("\"")
			.toString();
			throw new Exception(errormsg);
		}
	}
	
	/**
	 * Initializes the velocity engine and the Velocity context
	 * @throws Exception
	 */
	private void initVelocityContext() throws Exception {
		// setup velocity
		Velocity.init();
		logger.debug("Velocity initialized!");

		// Set values in Velocity Context
		context = new VelocityContext();
		context.put("package", strPackage);
		context.put("adapter", strClassname);
		context.put("author", strAuthor);
		logger.debug("Velocity context is set!");
	}
	
	/**
	 * creates the velocity result and writes it to disk
	 * @throws Exception
	 */
	private void evaluateEntries() throws Exception {
		StringWriter strWriter = new StringWriter();

		// read the template and merge it with the context
		InputStreamReader isr = new InputStreamReader(new FileInputStream(strTemplateFile));
		Velocity.evaluate(context, strWriter, "MyADK_Impl2", isr);
		logger.debug(new StringBuilder("\nVelocity result: ").append(strWriter.toString()).toString());

		
		// builds the directory in which the result file should be created
		StringTokenizer strTok = new StringTokenizer(strPackage,".");
		String strDir = "";
		while (strTok.hasMoreElements()) {
			// Each package segment becomes a directory: "a.b.c" gives "a/b/c/", and an empty
			// package gives "".
			strDir = new StringBuilder(strDir).append(strTok.nextToken()).append("/").toString();
		}
		// With destination "C:\ADKTest" this yields "C:\ADKTest/a/b/c/"; a null destination
		// becomes the literal folder "null".
		strDir = new StringBuilder(String.valueOf(strDestFolder)).append("/").append(strDir).toString();
		logger.debug(new StringBuilder("Result - Directory: ").append(strDir).toString());
		
		File baseDir = new File(new StringBuilder(String.valueOf(strDestFolder)).append("/").toString());
		File resultDir = new File(strDir);
		File resultFile = new File(new StringBuilder(strDir).append(strClassname).append(".java").toString());
		// Checked before mkdirs, so a package or class name containing ".." never creates
		// directories or files outside the destination.
		if (!isInside(baseDir, resultFile)) {
			throw new Exception(new StringBuilder("Package \"").append(strPackage)
					.append("\" and classname \"").append(strClassname)
					.append("\" must denote a file inside the destination folder").toString());
		}
		
		// create the directory first
		resultDir.mkdirs();
		
		// create the file inside the newly created directory
		resultFile.createNewFile();
		// An existing file of the same name is truncated and overwritten; createNewFile only
		// matters when it is absent.
		FileOutputStream fos = new FileOutputStream(resultFile);
		fos.write(strWriter.toString().getBytes());
		
		// flush and close
		fos.flush();
		fos.close();
		logger.debug(new StringBuilder("File [").append(resultFile.getAbsolutePath()).append("] created!").toString());
	}

	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as "C:\ADKTest2" from passing as inside
		// "C:\ADKTest".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Canonical paths resolve ".." segments, so a class name like "../X" lands outside and
		// fails.
		return target.getCanonicalPath().startsWith(basePath);
	}
}
