package de.lanritro.integration.adapter.map;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 *
 * This action transforms the incoming document using a given XSL style sheet.
 * The result of the transformation will be the result of this action.
 * The xsl style sheet is given as parameter XSL.
 * You can set arbitrary parameters which can be accessed at the xsl style sheet.
 * There are the parameters which are always set when the action is executed:
 * <ul>
 * <li>pid - the process id of the instance that is using this action</li>
 * <li>user_id - the id of the user executing this action</li>
 * </ul>
 * If the parameter X4EMPTYINPUT is "true", an empty document is transformed
 * instead of the input.
 * <br><br>
 * If the output method of the style sheet is xml, the output is parsed by the
 * TransformerOutputParser. Processing instructions in the output can create logs,
 * parameters and the state of the result of the xMap action. They can also specify
 * a result which replaces the result of the xMap action, or that the action
 * produces no result.
 *
 * @see TransformerOutputParser
 * @see XmapProcessingInstructions
 */
public class Xmap extends X4ModuleImpl implements Serializable, X4ModuleStates, X4Module {
    private final static long serialVersionUID = 6713751969797687352L;
	/** The logging device */
	private static final Logger logger = Logger.getLogger(Xmap.class);

	/** Resource bundle for i18n */
	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    /** Name of the xsl style sheet */
    private String XSL = null;

    /**
     * The method of the transformation defined in the xsl style sheet. Needed for the
     * kind of the result.
     */
    private String xsl_method = null;

    /** The mime-type of the result of the transformation */
    private String mimeType = null;

    /** The encoding of the result of the transformation */
    private String outputEncoding = null;

    /** All the parameters of the action */
    private Hashtable params = new Hashtable();

    /**
     * Runs the stylesheet named by XSL over the reader and returns its text output. On any failure
     * it returns null and sets status to -1, and executeAction turns that into an error result.
     */
    private StringWriter transform(Reader in) {
    	logger.debug("transform - entry");
        status = 1;
        StringWriter out = new StringWriter();
        try {
        	logger.debug("create transformer factory...");
            Transformer transformer = TransformerFactory.getTransformer(getUserId(), XSL);
            // The stylesheet's output settings are read into fields before transforming.
            // executeAction uses them afterwards to pick the result encoding and mime type, and to
            // decide whether to parse the output for processing instructions.
            xsl_method = transformer.getOutputProperty(OutputKeys.METHOD);
            outputEncoding = transformer.getOutputProperty(OutputKeys.ENCODING);
            mimeType = transformer.getOutputProperty(OutputKeys.MEDIA_TYPE);
            transformer.setErrorListener(new XmapErrorListener());

            // set parameters set in the XMAP action
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                // Keys are cast to String, so a key of another type throws here. The general catch
                // then makes the method return null.
                String name = (String) keys.nextElement();
                if(params.get(name) != null) {
                	// Placeholders are replaced on every run. The entry in params keeps its raw
                	// text.
                	String value = replacePlaceholders((String) params.get(name));

                    // XSL and compiled are matched ignoring case and are never passed to the
                    // stylesheet. Every other entry, including user_id, pid and X4EMPTYINPUT,
                    // becomes a stylesheet parameter.
                    if(!name.equalsIgnoreCase("xsl") && !name.equalsIgnoreCase("compiled")) {
                    	transformer.setParameter(name, value);
                    	if(logger.isDebugEnabled())logger.debug("User parameter name:'" + name + "' value:'" + value + "'");
                    }
                }
            }

            // transform the incoming document
            logger.debug("transformation...");
            Source src;
			// With a configured entity resolver the input is parsed by the reader from
			// X4XMLReaderFactory. Otherwise the transformer parses the stream itself.
			if (X4XMLReaderFactory.hasEntityResolver()) {
				InputSource inputSrc = new InputSource(in);
				XMLReader reader = X4XMLReaderFactory.createXMLReader();
				src = new SAXSource(reader, inputSrc);
			} else {
				src = new StreamSource(in);
			}
			// Applies only to this transformer, so documents loaded by document() or xsl:include
			// during the run go through the configured resolver.
			if (X4XMLReaderFactory.hasURIResolver()) {
				transformer.setURIResolver(X4XMLReaderFactory.getURIResolver());
			}
            transformer.transform(src, new StreamResult(out));
            logger.debug("transformation ends");
            status = 1;
            return out;
        }
        catch (TransformerConfigurationException trcoex) {
 	    	// Only the first '<' and the first '>' are replaced by entities. For example, "a<b<c"
 	    	// becomes "a&lt;b<c".
 	    	String errorMsg = trcoex.getMessage();
	    	if(errorMsg.indexOf("<") >= 0) {
	    		errorMsg = errorMsg.substring(0, errorMsg.indexOf("<"))+"&lt;"+errorMsg.substring(errorMsg.indexOf("<")+1);
	    	}
	    	if(errorMsg.indexOf(">") >= 0) {
	    		errorMsg = errorMsg.substring(0, errorMsg.indexOf(">"))+"&gt;"+errorMsg.substring(errorMsg.indexOf(">")+1);
	    	}
	        logger.error(MessageFormat.format(bundle.getString("general_transformer_config_error"),errorMsg), trcoex);
            status = -1;
            logger.debug("transform - exit");
            return null;
        }
        catch (TransformerException trex) {
 	    	String errorMsg = trex.getMessage();
	    	if(errorMsg.indexOf("<") >= 0) {
	    		errorMsg = errorMsg.substring(0, errorMsg.indexOf("<"))+"&lt;"+errorMsg.substring(errorMsg.indexOf("<")+1);
	    	}
	    	if(errorMsg.indexOf(">") >= 0) {
	    		errorMsg = errorMsg.substring(0, errorMsg.indexOf(">"))+"&gt;"+errorMsg.substring(errorMsg.indexOf(">")+1);
	    	}
            logger.error(MessageFormat.format(bundle.getString("general_transformation_error"),in.toString(),errorMsg), trex);
            status = -1;
            logger.debug("transform - exit");
            return null;
        }
        // some unexpected errors happen
        catch (Exception e) {
            LogHelper.generalError(e);
            status = -1;
            logger.debug("transform - exit");
            return null;
        }
    }

    /**
     * This method logs the message with a predefined level.
     *
     * @param level	The level of the message to log. Some prefixes of level names
     * 				will be used.:
     * <ul>
     * <li>3 - &gt;error</li>
     * <li>2 - &gt;warn</li>
     * <li>1 - &gt;info</li>
     * </ul>
     * @param msg The message to log
     */
    public void clog(String level, String msg) {
    	logger.debug("clog - entry");
        // A null level counts as error. The level is matched by prefix, so "30" is also an error.
        // A level starting with any other character is not logged at all.
        if(level == null || level.startsWith("3")) {
            logger.error(msg);
        }
        else if(level.startsWith("2")) {
            logger.warn(msg);
        }
        else if(level.startsWith("1")) {
            logger.info(msg);
        }
        logger.debug("clog - exit");
    }

    /**
     * This method sets the parameters of this action depending on the element.
     * The elements should look like this:
     * <PRE>
     * &lt;paramEl&gt;
     *      &lt;Parameter&gt;
     *          &lt;name&gt;name of the parameter&lt;/name&gt;
     *          &lt;value&gt;value of the parameter&lt;/value&gt;
     *      &lt;/Parameter&gt;
     *      ...
     * &lt;/paramEl&gt;
     * </PRE>
     *
     * @param paramEl	The element containing the parameter definitions.
     * @return boolean value whether the parameters could be set
     */
    public boolean setParameters(Element paramEl) {
    	logger.debug("SetParameters(Element) - entry");
        // A null element is rejected without touching status.
        if(paramEl==null)return false;
        // Entries are added to the existing map rather than replacing it. A later Parameter with
        // the same name overwrites an earlier one.
        if(params==null) {
            params = new Hashtable();
        }
        try{
            List ndlist = paramEl.selectNodes("./Parameter");

            for (Iterator it = ndlist.iterator(); it.hasNext();) {
                Node tmpNd = (Node) it.next();
                // A Parameter without a name or value child makes selectSingleNode return null,
                // and getText then throws. The catch returns false and keeps the entries already
                // added.
                String paramName = tmpNd.selectSingleNode("./name").getText();
                String paramValue = tmpNd.selectSingleNode("./value").getText();
                // Hashtable rejects null values, and an empty element gives an empty string, not
                // null.
                if(paramName!=null && paramValue!=null)
                    params.put(paramName, paramValue);
            }
        }
        catch (Exception e) {
            LogHelper.generalError(e);
            status = -1;
            logger.debug("setParameters - exit");
            return false;
        }
        logger.debug("setParameters - exit");
        return true;
    }

    /**
     * Replaces the parameters of the action with the given ones.
     */
    @Override
    public boolean setParameters(Map parameters) {
		super.setParameters(parameters);
		// Replaces all static parameters. A null key or value in the map makes Hashtable.putAll
		// throw.
		params = new Hashtable();
		params.putAll(parameters);

        return true;
    }


    /**
     * This method adds the dynamic input parameters to the parameters of the action.
     * If a dynamic parameter has the name of a static one, it replaces the static value.
     * All the dynamic parameters are accessible at the xsl style sheet.
     */
    private void addDynParams() {
    	logger.debug("addDynParams - entry");
        if (inputDynParams != null) {
            // Added after the static parameters, so dynamic values win on equal names. The static
            // parameters are restored after the run.
            params.putAll(inputDynParams);
        }
        logger.debug("addDynParams - exit");
    }
   
    /**
     * This method executes the action.
     */
	public void executeAction() {
	    Hashtable staticParams = params;
	    try {
            logger.debug("executeAction - entry");
            params = new Hashtable(params);
            addDynParams();

			if(logger.isDebugEnabled()) {
				logger.debug("params.containsKey(XSL) ["+params.containsKey("XSL")+"]");
			}
			// The key is case-sensitive here, unlike the filter in transform.
			if (params.containsKey("XSL")) {
				XSL = (String) params.get("XSL");
			}
			else {
				status = -1;
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "XSL"));
			}

			logger.debug("Replace Placeholders");
            // Put after addDynParams, so these two always override static or dynamic parameters of
            // the same name.
            params.put("user_id",getUserId());
            params.put("pid", Long.toString(getPID()));
            // get the input:

            Reader in = null;
            logger.debug("handleInput");
            // A missing parameter parses as false, and only "true" in any case counts. The fixed
            // empty document replaces the input.
            if (Boolean.parseBoolean((String) params.get("X4EMPTYINPUT"))) {
            	in = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?><empty/>");
            }
            else {
            	// The input is serialised to a string so the transformer reads characters and not
            	// bytes.
            	String inputData = input.getAsDocument().asXML();
            	if(logger.isDebugEnabled())logger.debug("size of input: "+inputData.length()+" characters.");
            	in = new StringReader(inputData);
            }

            // transform the input:
            StringWriter transformed = transform(in);
            // A failed transformation still yields a result document carrying the failure text,
            // with status -1.
            if (transformed == null) {
                status = -1;
                result = X4DocumentFactory.createX4Document("Transformation failed.", "UTF-8", null);
                return;
            }
            String transResult = transformed.toString();
            Reader out = new StringReader(transResult);
            if(logger.isDebugEnabled())logger.debug("size of output: "+transResult.length()+" characters.");

            // the result need not be xml, so the X4Document is created with the
            // encoding and mime type of the transformation output:
            if(outputEncoding == null) {
            	// Used when the stylesheet declares no output encoding.
            	outputEncoding = "UTF-8";
            }
            // The result is encoded with the declared output encoding. An encoding the JVM does
            // not know throws, and the outer catch handles it.
            result = X4DocumentFactory.createX4Document(transResult.getBytes(outputEncoding), outputEncoding, mimeType);
            // dynParams is replaced on every run, so only parameters from this run's processing
            // instructions are returned.
            dynParams = new Hashtable();

            // The xsl style sheet defines the result to be xml. So it has to be parsable for
            // special actions.
            if (xsl_method == null || xsl_method.equalsIgnoreCase("xml")) {
                try {
                    XmapProcessingInstructions specialResult =
                        TransformerOutputParser.parseTransformerOutput(out);
                    if (specialResult == null) {
                        // nothing to do here
                    }
                    else {
                        // Processing instructions override the status only when they give a state.
                        if (specialResult.isStateSet()) {
                            status = specialResult.getState().intValue();
                        }
                        dynParams.putAll(specialResult.getParams());
                        for (int i = 0; i < specialResult.getLogs().size(); i++) {
                            XmapProcessingInstructions.LogInfo info =
                                (XmapProcessingInstructions.LogInfo) specialResult.getLogs().get(i);
                            clog(info.getNumber(), info.getText());
                        }
                        // The noResult check comes after the result check, so noResult wins when
                        // both are given.
                        if (specialResult.isResult()) {
                            result = specialResult.getResult();
                        }
                        if (specialResult.isNoResult()) {
                            result = null;
                        }
                    }
                    // The output reader is closed only on the two parse paths.
                    out.close();
                }
                catch (XMLStreamException e) {
                    logger.error("Result should be an XML but it was not parsable!!",e);
                    status = -1;
                    result = X4DocumentFactory.createX4Document("Result should be an XML but it was not parsable!", "UTF-8", null);
                    out.close();
                }
            }
        }
        catch (Exception e) {
            // Any other failure becomes an error document holding the exception message. A null
            // message passes null as the content.
            status = -1;
            LogHelper.generalError(e);
            result = X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", null);
        }
        finally {
            params = staticParams;
        }
        logger.debug("executeAction - exit");
    }

    /**
     * Nothing to activate
     * @see de.lanritro.integration.engine.X4Module#Activate()
     */
    public boolean Activate() {
        return true;
    }

    /**
     * Nothing to passivate
     * @see de.lanritro.integration.engine.X4Module#Passivate()
     */
    public boolean Passivate() {
        return true;
    }

    /**
     * Nothing to clean up
     * @see de.lanritro.integration.engine.X4Module#cleanUp()
     */
    public void cleanUp() {
    }

}
