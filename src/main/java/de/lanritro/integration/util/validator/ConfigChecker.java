/*
 * Validates an XML configuration element against rule definitions read from a separate definitions
 * document, and appends its findings as text to a StringBuffer. checkConfigNew parses the
 * definitions and builds a TypeRepository and a ParamDefinitionRepository from them. It then hands
 * off to checkOneParamDefinition, which walks every parameter definition, matches the keys it
 * finds to /config/rules/param rules, checks types, constraints and dependencies, and recurses
 * into child repositories for nested groups. createMessage produces each message text by running
 * the registered MessageHandlers in order and drops anything above the configured level. The
 * static checkWorkflow variants set up a fresh checker with a WorkflowHandler at ERROR_LEVEL,
 * validate a workflow, attach the result as a 'validation' element, and can save the document to a
 * file or to the Xstore.
 */
package de.lanritro.integration.util.validator;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.validator.handlers.MessageHandler;
import de.lanritro.integration.util.validator.handlers.WorkflowHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

/**
 * Prüft Parametern-Konfiguration eines Dokuments bzw. des Workflows. 
 */
public class ConfigChecker {
    
    /** INFO: Entspricht der MessageId des MessageHandlers. */
    public static final int INFO_LEVEL = 2;
    
    /** WARN: Entspricht der MessageId des MessageHandlers. */
    public static final int WARN_LEVEL = 1;
    
    /** ERROR: Entspricht der MessageId des MessageHandlers. */
    public static final int ERROR_LEVEL = 0;


    /**
     * Created lazily and returned by getConfigChecker; the static checkWorkflow methods do not use
     * it and build their own checker instead.
     */
    private static ConfigChecker configChecker = null;
    /**
     * Static client used by checkXstoreWorkflow both to read the workflow and to write the
     * annotated document back.
     */
    private static Xstore xstore  = new XstoreClient(); 
        
    /**
     * Only stored and returned by its accessors; nothing in the checking path reads it.
     */
    private String definitionPath = null;
    /**
     * Highest message level that createMessage lets through; with the default WARN_LEVEL (1),
     * errors (0) and warnings (1) are produced while info messages (2) become empty strings.
     */
    private int level = WARN_LEVEL;
    /**
     * MessageHandler instances in insertion order; createMessage passes the message through them
     * in this order.
     */
    private Vector messageHandlers = new Vector();
    
    /**
     * Private so that outside code obtains instances through getConfigChecker; the static methods
     * in this class still create their own.
     */
    private ConfigChecker(){};
    
    /**
     * Defint die Tiefe der Prüfung.
     * Gültige Werte sind: INFO_LEVEL, WARN_LEVEL, ERROR_LEVEL. 
     */
     public void setLevel(int level) {
         this.level = level;
     }
     
     /**
      * Creates the instance on the first call and returns the same one afterwards, so the level
      * and handlers set by one caller stay in place for the next.
      */
     public static ConfigChecker getConfigChecker() {
        if (configChecker == null) {
            configChecker = new ConfigChecker();
        }
        return configChecker;
    }
    
    /**
     * Fügt den Handler zur Liste hinzu.
     */
    public void addMessageHandler(MessageHandler handler) {
        messageHandlers.add(handler);
    }

    /**
     * Löscht den Handler mit dem Index i aus der Liste.
     */
    public MessageHandler removeMessageHandler(int i) {
        return (MessageHandler)messageHandlers.remove(i);
    }
    
    /**
     * Löscht alle Handler aus der Liste.
     */
    public void removeAllMessageHandlers() {
        messageHandlers.removeAllElements();
    }
    
    /**
     * Bildet die Nachricht über alle MessageHandler nacheinander. 
     * 
     * Liegt der Level über dem eingestellten Prüf-Level,
     * wird eine leere Nachricht geliefert. 
     */
    private String createMessage(int level, String msgId, Element group_context, ParamDefinition paramDef, Object[] params) {
        // Starts empty so the first handler builds on an empty message, and so a suppressed level
        // or an empty handler list yields "".
        String msg = "";
        // Lower numbers are more severe, so a message passes when its level is at or below the
        // configured one; with level ERROR_LEVEL (0), a WARN_LEVEL (1) message is skipped and ""
        // is returned.
        if (level <= this.level) {
            for (int i=0; i < messageHandlers.size(); i++) {
                MessageHandler h = (MessageHandler) messageHandlers.get(i);
                if (level == ERROR_LEVEL) {
                    // Each handler receives the text built so far and returns the new text, so
                    // later handlers can extend or wrap earlier output.
                    msg = h.errorMessage(msgId, msg, group_context, paramDef, params); 
                }
                if (level == WARN_LEVEL) {
                    msg = h.warnMessage(msgId, msg, group_context, paramDef, params);
                }
                if (level == INFO_LEVEL) {
                    msg = h.infoMessage(msgId, msg, group_context, paramDef, params);
                }
            }
            return msg;
        } else {
            return msg;
        }
        
    }
    
    /**
     * Prüft die Konfiguration.
     *
     * @param in Uhrsprungs-Dokument
     * @param out enthaltenden Warnungen
     * @return true wenn die Überprüfung in Ordnung ist, sonst false.
     */
    public boolean checkConfigNew(Element in, InputStream definIn, StringBuffer out) {
        
        // Collects "key code: n" entries for keys found in the configuration that have no matching
        // rule; they are reported as warnings after the whole check.
        Vector notchecked = new Vector();
        // Stack of group elements that starts with the root config; checkOneParamDefinition pushes
        // and pops entries so that index i holds the element for repository depth i, which the
        // dependency lookup relies on.
        Vector baseGroupElements = new Vector();
        try {
            Element config = in;
            Document definitions = null;
            try {
                 if (definIn == null) {
                    // A missing stream only adds an error text here; the read below is still
                    // attempted, and if it throws, its own message is added and false is returned.
                    out.append(createMessage(ERROR_LEVEL, "err_read_def", null, null, null));
                 }
                 definitions  = (new SAXReader()).read(new InputSource(definIn)); 
             } catch (DocumentException dome) {
                out.append(createMessage(ERROR_LEVEL, "err_def_xml", null, null, null));
                 return false;
             } catch (Exception e) {
                out.append(createMessage(ERROR_LEVEL, "err_def_unknown", null, null, null));
                 return false;
             }
                         
            // Both repositories are built from the same parsed definitions; the parameter
            // repository may append its own definition errors to out.
            TypeRepository typeRep = new TypeRepository(definitions);
            ParamDefinitionRepository paramDefRepository = new ParamDefinitionRepository(definitions, out);
            baseGroupElements.add(config);
            // Messages from every definition and nested group are collected in out before the
            // unchecked keys are listed, so those warnings come last.
            boolean isOK = checkOneParamDefinition(paramDefRepository, config, definitions, typeRep, baseGroupElements, out, notchecked);
            for (int i=0; i < notchecked.size(); i++)   {
                out.append(createMessage(WARN_LEVEL, "warn_not_checked_new", null, null, new Object[]{notchecked.get(i)}));
            }
            return isOK;
            
        } catch (Exception e) {
            // An unexpected exception during the check is logged, and the method reports false
            // instead of propagating it.
            LogHelper.generalError(e);
        }
        return false;
    }
    
    /**
     * Checks every parameter definition of one repository against one configuration element, then
     * recurses into child repositories for each matching nested group element. Returns false when
     * any error is found at this level or below, but keeps going so that all messages are gathered
     * in out.
     */
    private boolean checkOneParamDefinition(ParamDefinitionRepository repository, Element config,
        Document definitions, TypeRepository typeRep, Vector baseGroupElements, StringBuffer out, Vector notchecked)
        throws IOException {
        
        boolean isOK = true;
        Collection definitionCollection = repository.getAllDefinitions();
        Iterator iter = definitionCollection.iterator();
        while (iter.hasNext()) {
            ParamDefinition paramDef = (ParamDefinition)iter.next();
            // Keys whose rule could be read for this definition; used afterwards to find required
            // rules whose key never appeared.
            Vector checked = new Vector();
            // Keys are taken from the configuration, so rules are applied only to parameters that
            // are present; required parameters that are absent are caught after this loop.
            Vector keys = paramDef.getAllParametersKeys(config);
            while (keys.size() > 0) {
                String key = (String)keys.remove(0);
                // Looks up the rule by the definition's code and the found key; code 3 with key
                // "timeout" selects /config/rules/param[@code='3' and @key='timeout'].
                Element paramConfig = (Element)definitions.selectSingleNode("/config/rules/param[@code='" + paramDef.getCode() + "' and @key='" + key + "']");
                if (paramConfig == null) {
                    // A key without a rule is not an error here; it is only listed as unchecked,
                    // and it skips the checked bookkeeping below.
                    notchecked.add(key + " code: " + paramDef.getCode());
                    continue;
                } else { // Definition gefunden
                    boolean allok = true;
                    boolean check = true;
                    boolean required = false;
                    String typeName = paramConfig.attributeValue("type");
                    if (typeName == null) {
                        out.append(createMessage(ERROR_LEVEL, "err_def_param_type", config, paramDef, null));
                        allok = false;
                    }
                    try {
                         // Boolean.valueOf yields false for a missing or non-"true" attribute, so
                         // an absent checktype disables the type check and an absent required
                         // makes the key optional.
                         check = Boolean.valueOf(paramConfig.attributeValue("checktype")).booleanValue();
                     } catch (Exception e) {
                        out.append(createMessage(ERROR_LEVEL, "err_def_param_check", config, paramDef, null));
                         allok = false;
                     }
                     try {
                         required = Boolean.valueOf(paramConfig.attributeValue("required")).booleanValue();
                     } catch (Exception e) {
                        out.append(createMessage(ERROR_LEVEL, "err_def_param_required", config, paramDef, null));
                         allok = false;
                     }
                    // A rule with an unusable attribute is reported once and skipped entirely, and
                    // its key is not added to checked.
                    if (!allok) { // min. ein Attribut hat nicht geprüft werden können
                        out.append(createMessage(ERROR_LEVEL, "err_def_rule", config, paramDef, new Object[]{paramConfig.getPath()}));
                        isOK = false;
                        continue;
                    } else { // Alle Attribute ok --> Prüfung 
                        Vector paramVector = paramDef.getAllParameters(config, key);
                        // One configuration key can yield several parameters; a required key with
                        // none of them is an error.
                        if (required && paramVector.size() < 1) {
                            out.append(createMessage(ERROR_LEVEL, "err_param_required", config, paramDef, new Object[]{key}));
                            isOK = false;
                        }
                        for (int j=0; j < paramVector.size(); j++) {
                            Parameter param = (Parameter)paramVector.get(j);
                            if (check) {
                                String currTypeName = typeName;
                                // Walks the type and its ancestors, because a value must satisfy
                                // the named type and each type it extends: a type "port" extending
                                // "int" tests the value against "port" and then against "int". The
                                // loop ends at the first failing or unknown type, or when
                                // getExtend returns null.
                                while (true) {
                                    Type type = typeRep.getType(currTypeName);
                                    // An unknown type name anywhere in the chain stops the chain;
                                    // the message reports the rule's original type name, not the
                                    // missing ancestor.
                                    if (type == null) {
                                        out.append(createMessage(ERROR_LEVEL, "err_type_not_found", config, paramDef, new Object[]{typeName}));
                                        isOK = false;
                                        break;
                                    }
                                    if (!type.evaluate(param.getValue())) {
                                        out.append(createMessage(ERROR_LEVEL, "err_value_type", config, paramDef, 
                                            new Object[]{key,param.getValue(), currTypeName}));
                                        isOK = false;
                                    } else {
                                        // Only a passing type moves on to its parent type; after a
                                        // failure the loop breaks below without testing ancestors.
                                        currTypeName = type.getExtend();
                                        if (currTypeName != null) {
                                            continue;
                                        }
                                    }
                                    if (typeName == null) {
                                        out.append(createMessage(INFO_LEVEL, "info_type_ok", config, paramDef, 
                                            new Object[]{key}));
                                    }
                                    break;
                                }
                            }
                            try {
                                // Constraints under values/ are alternatives: the value passes
                                // when any one of them matches, and a rule without constraints
                                // skips this check.
                                Iterator constr_iter = paramConfig.selectNodes("values/constraint").iterator();
                                if (constr_iter.hasNext()) {
                                    boolean isOk = false;
                                    while (constr_iter.hasNext()) {
                                        Element constr_el = (Element)constr_iter.next();
                                        Constraint constr = new Constraint(constr_el);
                                        if (constr.evaluate(param.getValue())) {
                                            isOk = true;
                                            break;
                                        }
                                    }
                                    if (!isOk) {
                                        out.append(createMessage(ERROR_LEVEL, "err_match_constraints", config, paramDef, new Object[]{key}));
                                        isOK = false;
                                    } else {
                                        out.append(createMessage(INFO_LEVEL, "info_constraints_ok", config, paramDef, new Object[]{key, param.getValue()}));
                                    }
                                }
                            }  catch (Exception e) {
                                // Exceptions while reading or evaluating constraints, such as an
                                // invalid regular expression in a Constraint, are only logged and
                                // leave isOK unchanged.
                                LogHelper.generalError(e);
                            }
                            // Each dep_param ties this parameter to another one, identified by
                            // definition code and key; every dep_param is evaluated for each value
                            // of the current parameter.
                            Iterator dep_iter = paramConfig.selectNodes("dependencies/dep_param").iterator();
                            while (dep_iter.hasNext()) {
                                Element dep_base = (Element)dep_iter.next();
                                String dep_key = dep_base.attributeValue("key");
                                boolean dep_required = false;
                                try {
                                    // A missing required attribute reads as false, which makes the
                                    // dependency optional.
                                    dep_required = Boolean.valueOf(dep_base.attributeValue("required")).booleanValue();
                                } catch (Exception e) {}
                                int dep_code;
                                try {
                                    // The code is mandatory; a missing or non-numeric value is
                                    // reported, and this dependency is skipped.
                                    dep_code = Integer.parseInt(dep_base.attributeValue("code"));
                                } catch (Exception e) {
                                    out.append(createMessage(ERROR_LEVEL, "err_dep_code", config, paramDef, new Object[]{key}));
                                    isOK = false;
                                    continue;
                                }

                                ParamDefinitionRepository dep_rep = repository;
                                ParamDefinition dep_def = null;
                                Element dep_configBase = null;
                                // Searches for the dependency's definition first in this
                                // repository and then in each parent, stepping down the group
                                // stack in parallel. With three stacked elements (indexes 0 to 2)
                                // and the definition found in the direct parent, dep_configBase
                                // ends up as element 1, the group that parent repository was
                                // checking.
                                int dep_configBaseDeep = baseGroupElements.size()-1;
                                while (dep_def == null && dep_rep != null) {
                                    dep_configBase = (Element)baseGroupElements.get(dep_configBaseDeep);
                                    dep_def = dep_rep.getParamDefinition(dep_code);
                                    dep_rep = dep_rep.getParent();
                                    dep_configBaseDeep--;
                                }
                                if (dep_def == null) {
                                    out.append(createMessage(ERROR_LEVEL, "err_dep_key_not_defined", config, paramDef, new Object[]{key, dep_key, new Integer(dep_code)}));
                                    isOK = false;
                                    continue;
                                }
                                
                                // The dependent parameter is looked up in the group element that
                                // matches the repository where its definition was found, which
                                // need not be the current config.
                                Parameter dep_param = dep_def.getParameter(dep_configBase, dep_key);
                                if (dep_param == null) {
                                    // An absent dependent parameter is an error only when the
                                    // dependency is required; otherwise the dependency does not
                                    // apply.
                                    if (dep_required) {
                                        out.append(createMessage(ERROR_LEVEL, "err_dep_key_required", config, paramDef, new Object[]{key, dep_key}));
                                        isOK = false;
                                        continue;
                                    } else {
                                        continue;
                                    }
                                }
                                // depend constraints act as a precondition on the dependent value:
                                // when some exist and none matches, the rest of this dependency
                                // (deny and accept) is skipped.
                                Iterator dep_param_value_iter = dep_base.selectNodes("depend/constraint").iterator();
                                if (dep_param_value_iter.hasNext()) {
                                    boolean isOk = false;
                                    while (dep_param_value_iter.hasNext()) {
                                        Element constr_el = (Element)dep_param_value_iter.next();
                                        Constraint constr = new Constraint(constr_el);
                                        if (constr.evaluate(dep_param.getValue())) {
                                            isOk = true;
                                            break;
                                        }
                                    }
                                    if (!isOk) {
                                        continue;
                                    }    
                                }
                                // deny constraints are tested against the current parameter's own
                                // value; any match makes this combination with the dependent
                                // parameter an error.
                                dep_param_value_iter = dep_base.selectNodes("deny/constraint").iterator();
                                if (dep_param_value_iter.hasNext()) {
                                    boolean isOk = false;
                                    while (dep_param_value_iter.hasNext()) {
                                        Element constr_el = (Element)dep_param_value_iter.next();
                                        Constraint constr = new Constraint(constr_el);
                                        if (constr.evaluate(param.getValue())) {
                                            isOk = true;
                                            break;
                                        }
                                    }
                                    if (isOk) {
                                        out.append(createMessage(ERROR_LEVEL, "err_dep_combination", config, paramDef, 
                                            new Object[]{key, param.getValue(), dep_param.getKey(),dep_param.getValue()}));
                                        isOK = false;
                                        continue;
                                    } else {
                                        out.append(createMessage(INFO_LEVEL, "info_deny_ok", config, paramDef, 
                                            new Object[]{key, dep_param.getKey()}));
                                    }
                                }
                                // accept constraints are tested against the dependent value; when
                                // any are present, at least one must match or the combination is
                                // rejected.
                                dep_param_value_iter = dep_base.selectNodes("accept/constraint").iterator();
                                if (dep_param_value_iter.hasNext()) {
                                    boolean isOk = false;
                                    while (dep_param_value_iter.hasNext()) {
                                        Element constr_el = (Element)dep_param_value_iter.next();
                                        Constraint constr = new Constraint(constr_el);
                                        if (constr.evaluate(dep_param.getValue())) {
                                            isOk = true;
                                            break;
                                        }
                                    }
                                    if (!isOk) {
                                        out.append(createMessage(ERROR_LEVEL, "err_not_accepted", config, paramDef, 
                                            new Object[]{key, param.getValue(), dep_param.getKey(), dep_param}));
                                        isOK = false;
                                    } else {
                                        out.append(createMessage(INFO_LEVEL, "info_accepted", config, paramDef, 
                                            new Object[]{key, dep_param.getKey()}));
                                    }
                                }
                            }
                        } 

                    } // end else-Zweig
                } // end else-Zweig
                // Reached only for keys that have a rule with readable attributes; the continue
                // statements above bypass it.
                checked.add(key);
            }
            // Reports rules marked required for this definition whose key never reached the
            // checked list, which covers required parameters missing from the configuration.
            Iterator iterx = definitions.selectNodes("/config/rules/param[@code='" 
                + paramDef.getCode() + "' and @required='true']").iterator();
            while (iterx.hasNext())   {
                Element element = (Element)iterx.next();
                String key = element.attributeValue("key");    
                if (!checked.contains(key)) {
                    out.append(createMessage(ERROR_LEVEL, "err_param_required", config, paramDef, new Object[]{key}));
                    isOK = false;
                }
            }        
        }
        /* Geschachtelt 
         * Rekursiver Aufruf der diese Methode für alle Kinder
         */
        Vector childs = repository.getChilds();
        // Each child repository describes a nested group; every element its group_base_xpath
        // selects under config is checked recursively with that child.
        for (int i=0; i < childs.size(); i++) {
            ParamDefinitionRepository childRep = (ParamDefinitionRepository)childs.get(i);
            Iterator iterx = config.selectNodes(childRep.getGroup_base_xpath()).iterator();
            while (iterx.hasNext()) {
                Element base_el = (Element)iterx.next();
                // Pushing before the recursive call and popping after it keeps the stack depth
                // equal to the repository depth, which the dependency lookup through parent
                // repositories needs.
                baseGroupElements.add(base_el);
            boolean x = checkOneParamDefinition(childRep, base_el, definitions, typeRep, baseGroupElements, out, notchecked);
                baseGroupElements.remove(baseGroupElements.size()-1);
                if (!x) {
                    isOK = false;
                }
            }
        }
        return isOK;
    }

    /**
     * Validates the document's root element, which also receives the validation element.
     */
    public static boolean checkWorkflow(Document wdoc) throws FileNotFoundException, IOException, DocumentException {
        return checkWorkflow(wdoc.getRootElement());
    }
    
    /**
     * Validiert und speichert die Datei fileName.
     * Die Speicherung kann nur in diesem Format 
     * und in die selbe Datei erfolgen!!! 
     * 
     */
    public static boolean checkWorkflow(String fileName) throws DocumentException, IOException {
       // The file is read, the validation element is added to the document in memory, and then the
       // whole document is written back over the same file.
       SAXReader reader = X4XMLReaderFactory.createSAXReader();
       Document doc = reader.read(new File(fileName));
       boolean isOk = checkWorkflow(doc);
       FileOutputStream fos = null;
       try {
           // The output stream is opened only after validation, so a parse failure leaves the file
           // untouched; the finally block closes the stream even when writing fails.
           fos = new FileOutputStream(fileName);
           XMLWriter writer = new XMLWriter(fos);
           writer.write(doc);
           writer.flush();
       } finally {
           if (fos != null) {
               fos.close();
           }
       }
       return isOk;
    }

    public static boolean checkXstoreWorkflow(String wrfFile) throws DocumentException, IOException {
        // Same flow as the file variant, except that the workflow is fetched from the Xstore as a
        // string and stored back there.
        String strWrf = xstore.selectDocument("", wrfFile);
        SAXReader reader = X4XMLReaderFactory.createSAXReader();
        Document doc = reader.read(new StringReader(strWrf));
        boolean isOk = checkWorkflow(doc);
        xstore.updateDocument("", wrfFile, doc.asXML());
        return isOk;
     }
    
    /**
     * Diese Methode prüft ein Workflow-Element auf Validität. <br>
     * Alle Fehlermeldungen werden direkt dem Element 'validation' unter doc hinzugefügt.
     * Falls vorher schon ein 'validation'-Element existiert, wird dieses vorher gelöscht. <br>
     * Das Validation-Element hat das Attribut: <br>
     * valid
     */
    public static boolean checkWorkflow(Element doc) {
        // A new checker per call keeps the WorkflowHandler and ERROR_LEVEL settings away from the
        // shared instance; only error messages are produced.
        ConfigChecker checker = new ConfigChecker();
        StringBuffer errout = new StringBuffer();
        // The rule definitions are loaded as a classpath resource through the context class
        // loader.
        InputStream definIn = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream("de/lanritro/integration/util/validator/workflow_defs.xml");
          
        checker.addMessageHandler(new WorkflowHandler());
        checker.setLevel(ERROR_LEVEL);
        boolean isOk = checker.checkConfigNew(doc, definIn, errout);
        DocumentFactory factory = DocumentFactory.getInstance();
        // Earlier validation children are removed so that repeated checks do not pile up result
        // elements.
        Iterator iter = doc.selectNodes("validation").iterator();
        while (iter.hasNext()) {
            Node n = (Node)iter.next();
            doc.remove(n);
        }
        // Fallback result used when the collected messages cannot be parsed as XML; it carries the
        // valid flag and, on failure, the messages as plain text.
        Element validation = factory.createElement("validation");
        Attribute valid = factory.createAttribute(validation, "valid", isOk + "");
        validation.add(valid);
        try {
            String result = errout.toString();
            // The handler output is wrapped in a validation root and parsed, so messages that are
            // well-formed XML fragments become child elements; for isOk false the text starts with
            // <validation valid="false">.
            result = "<validation valid=\"" + isOk + "\">\n" + result + "</validation>";
            Document resdoc = DocumentHelper.parseText(result);
            validation = resdoc.getRootElement();
        } catch (Exception e) {
            // Parsing failed, so the raw message text becomes the content of the fallback element.
            validation.setText(errout.toString());
        }
        
        doc.add(validation);
        return isOk;
     }
    
    public String getDefinitionPath() {
        return definitionPath;
    }

    public void setDefinitionPath(String definitionPath) {
        this.definitionPath = definitionPath;
    }
    
}
