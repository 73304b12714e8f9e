/*
 * Builds SAP JCo servers from an XML method definitions file. A SAX handler turns each method
 * element into a handler record (class name, wait flag, settings), keyed by method name. Methods
 * with metainfo entries also become JCO.MetaData function interfaces. createServer calls
 * createRequestHandlerRepository, which on its first call parses the file, creates function and
 * IDoc repositories backed by a client pool or a single client, and caches the interfaces. Later
 * calls reuse the handler table and repositories held in the factory, so properties must be set
 * before the first createServer call. main looks up the service over JNDI, loads a properties file
 * and starts several servers.
 */
package de.lanritro.integration.sapjcoserver;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * this is the factory class for the RequestHandlerRepository.
 * It reads in the method definitions file and fills the RequestHandlerRepository with RequestHandlerRepositoryRecords
 * <p>
 *
 */


public class X4JCoServerFactory {

    private static final Logger logger = Logger.getLogger( X4JCoServerFactory.class );
    /**
     * When true, exceptions caught while handling a start tag in the definitions file are printed
     * to standard error.
     */
    public static boolean DEBUG = true;
    public static String MODULE_NAME = "X4JCoServer";

    /**
     * Service handed to every created server and to every RequestHandlerRepository.
     */
    private i_iXjava ixserv;
    /**
     * JCo connection and pool settings, read when the client or pool is created and passed on to
     * each server.
     */
    private Properties properties;

    /**
     * Stays null until the first successful repository setup; createRequestHandlerRepository uses
     * it as the guard that skips re-parsing.
     */
    private IRepository repository = null;
    private IDoc.Repository idocRep = null;    
    /**
     * Maps method name to HandlerRepositoryRecord; filled by DefinitionsHandler during parsing and
     * shared by every RequestHandlerRepository this factory returns.
     */
    private Hashtable handlers = null;

    /**
     * Each instance registers a new ServerListener through the static JCO methods, so building
     * several factories registers several listeners.
     */
    public X4JCoServerFactory(i_iXjava ixserv) {
        this.ixserv = ixserv;
        properties = new Properties();

            ServerListener listen = new ServerListener();
            JCO.addServerErrorListener(listen);
            JCO.addServerExceptionListener(listen);
            JCO.addServerStateChangedListener(listen);
    }

     /**
      * Returns a fresh factory on every call; nothing is cached or shared between calls.
      */
     public static X4JCoServerFactory getFactory( i_iXjava ixserv ) {
        return new X4JCoServerFactory( ixserv );
    }


    /**
     * Replaces the stored entries rather than keeping the caller's object, so later changes to
     * prop do not reach this factory.
     */
    public void setProperties(Properties prop) {
        properties.clear();
        properties.putAll(prop);
    }



    /**
     * Takes the definitions location from the x4.jcoServer.methodsURL configuration value.
     */
    public JCO.Server createServer(String id) {
        String methodDefinitions = X4ConfigFactory.get().getValue( "x4.jcoServer.methodsURL" );
        return createServer(methodDefinitions, id);
    }

    /**
     * Returns null instead of throwing when setup fails, so callers must check the result. A
     * missing definitions URL arrives as IllegalArgumentException and is logged as a start
     * failure; other errors go to LogHelper.
     */
    public JCO.Server createServer(String definitionsUrl,String id) {
        logger.info("Creating new SAP JCo server.");

        SAPJCoServerImpl server = null;
        try {
            RequestHandlerRepository handRep = createRequestHandlerRepository(definitionsUrl);
            server = new SAPJCoServerImpl(properties, handRep, repository, idocRep, id, ixserv);
            logger.info("Creating new SAP JCo server ok.");
            return server;
        } catch (IllegalArgumentException e) {
            logger.error("JCo server could not be started", e);
        } catch (Exception e) {
            LogHelper.generalError(e);
        }
        return null;
    }

    /**
     * Null until createRequestHandlerRepository has completed once.
     */
    public IRepository getRepository() {
        return repository;
    }

    /**
     * Parsing and repository creation happen only while repository is null. After that, each call
     * skips straight to wrapping the existing handlers in a new RequestHandlerRepository, and the
     * definitionsUrl argument is ignored.
     */
    public RequestHandlerRepository createRequestHandlerRepository(String definitionsUrl) throws Exception {
        logger.info("Creating repository.");

        if (repository == null) {
            handlers = new Hashtable();
            JCO.Client client = null;
            // A null or whitespace-only URL is rejected before any stream is opened.
            if( definitionsUrl  == null || definitionsUrl.trim().equalsIgnoreCase("")){
                throw new IllegalArgumentException("Handler repository not created - x4.jcoServer.methodsURL is missing in X4Config.xml.");
            }

            InputStream definitions = null;
            if (definitionsUrl.startsWith("res://")) {
                // get a local file from the classpath
                definitions = X4JCoServerFactory.class.getClassLoader().getResourceAsStream(definitionsUrl.substring("res://".length()));
            } else {
                // get a remote file or another file in the classpath by
                // utilizing custom url stream handlers
                definitions = new URL(definitionsUrl).openStream();
            }

            // The wrapping step is optional; without this configuration value the raw stream is
            // parsed directly.
            String propertiesUrlStreamHandler=X4ConfigFactory.get().getValue( "x4.jcoServer.methodsURLstreamHandlerClass" );
            if( propertiesUrlStreamHandler != null ){
                // wrap the input stream with the configured stream handler
                definitions = X4ConfigFactory.wrapStreamRequired(definitions,propertiesUrlStreamHandler);
            }



            XMLReader reader = XMLReaderFactory.createXMLReader();
            // do not resolve external entities in the definitions file
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The handler receives the factory's own handlers table, so parsing fills that field
            // directly.
            DefinitionsHandler definitionsHandler = new DefinitionsHandler(handlers);
            reader.setContentHandler(definitionsHandler);
            // After parsing, handlers holds the registered methods and
            // definitionsHandler.functions holds their function interfaces.
            reader.parse(new InputSource(definitions));


            // Pooling is used only when usePool equals TRUE ignoring case; any other value or no
            // value uses a single client.
            if (properties.get("usePool")!=null && ((String) properties.get("usePool")).equalsIgnoreCase("TRUE")) {
                // A missing poolSize means 1; a non-numeric value throws NumberFormatException out
                // of this method, which createServer then logs.
                int poolSize = Integer.parseInt(properties.getProperty("poolSize", "1"));
                String poolName = properties.getProperty("poolName", "X4JCOServerPool");
                try {
                    // A failure to add the pool is only logged as a warning, and the repositories
                    // are still created against the pool name.
                    JCO.addClientPool(poolName, poolSize, properties);
                } catch (Exception e) {
                    logger.warn(e.getMessage());
                }
                repository = JCO.createRepository("X4JCoServerRepository", poolName);
                idocRep = JCoIDoc.createRepository("X4IDocServerRepository", poolName);
            } else {
                // A single client built from the same properties backs both the function and the
                // IDoc repository.
                client = JCO.createClient(properties);
                repository = JCO.createRepository("X4JCoServerRepository",client);
                idocRep = JCoIDoc.createRepository("X4IDocServerRepository",client);
            }
            // The function interfaces declared in the definitions file go to the servers' repository.
            for (int i = 0; i < definitionsHandler.functions.size(); i++)
                repository.addFunctionInterfaceToCache((JCO.MetaData) definitionsHandler.functions.get(i));
            logger.info("Creating repository OK.");
        }
        // Each call builds a new wrapper, but all wrappers share the one handlers table.
        RequestHandlerRepository ret = new RequestHandlerRepository(ixserv,handlers, properties);
        return ret;
    }


    /**
     * SAX handler that tracks open elements and collects each method's name, class, wait flag,
     * properties and metainfo entries, committing them when the method element closes.
     */
    private class DefinitionsHandler extends DefaultHandler {
        private Hashtable handlers;
        /**
         * Stack of open element names; the top is removed in endElement, and removing "method"
         * triggers the commit.
         */
        private Vector buffer = new Vector();
        /**
         * Name of the most recent start tag, cleared at every end tag, so the checks in endElement
         * only match leaf elements such as name or class, not enclosing ones.
         */
        private String lastName = "";
        /**
         * Content of the latest name element, used both as the function interface name and as the
         * handler key.
         */
        private String name = "";
        private String className = "";

        /**
         * Parsed from a type element and reset to 0 at each method start.
         */
        private int type = 0;
        /**
         * MetaInfo entries of the current method, emptied when that method closes.
         */
        private Vector meta = new Vector();
        /**
         * JCO.MetaData of each method that has metainfo entries, for the repository.
         */
        private Vector functions = new Vector();

        private boolean wait_for_result=false;

        /**
         * Created fresh at each method start so records are not shared between methods.
         */
        private HandlerRepositoryRecord record;
        /**
         * Created at a properties element, filled by property elements, handed to the record and
         * then set to null once the method is registered.
         */
        private Map handlerSettings;
        private String propertyName;

        /**
         * Holds one buffer per open element, so text inside a child element does not mix into its
         * parent's text.
         */
        private Stack stringstack=new Stack();


        /**
         * Ignores the repository argument and behaves like the one-argument constructor.
         */
        public DefinitionsHandler( IRepository repository, Hashtable handlers ) {
            this.handlers = handlers;
        }

        public DefinitionsHandler( Hashtable handlers ) {
            this.handlers = handlers;
        }

        /**
         * SAX may deliver one element's text in several chunks, so each chunk is appended to the
         * innermost open buffer rather than stored.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            //get the top of the stack, which is the buffer for the current string
            // if there is no element this is a bug and we try to correct
            StringBuffer stuff;
            try{
                stuff=(StringBuffer) stringstack.peek();
            }catch(RuntimeException e){
                stuff=new StringBuffer();
                stringstack.push(stuff);
                logger.info("stringstack was not prepared, corrected that");
            }
            stuff.append( ch, start, length );

            //log for debug only
            if(logger.isDebugEnabled()){
                String chunk = new String(ch, start, length);
                logger.debug("received chunk >"+chunk+"<");
                logger.debug("buffercontent >"+stringstack.peek().toString()+"<");
            }
        }

        /**
         * When the parser gives an empty local name, the qualified name is used instead.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (localName.length() == 0) {
                localName = qName;
            }

            // Opens the text buffer for this element; endElement pops it, keeping pushes and pops
            // paired.
            stringstack.push(new StringBuffer());
            buffer.add(localName);
            lastName = localName;

            try {

                if ("wait_for_result".equals(lastName)) {
                }

                // A new method resets wait_for_result, type and class, so a method without a
                // wait_for_result element gets false and one without a class element gets none.
                if ("method".equals(lastName)) {
                    wait_for_result=false;
                    type = 0;
                    className = "";
                    record = new HandlerRepositoryRecord();
                }

                // A missing or non-numeric Length, Offset or Decimals attribute throws here, and
                // the outer catch drops this metainfo entry entirely.
                if ("metainfo".equals(lastName)) {
                    MetaInfo metainfo=new MetaInfo();

                    metainfo.name = attributes.getValue("Name");
                    metainfo.type = resolveType(attributes.getValue("Type"));
                    metainfo.length = Integer.parseInt(attributes.getValue("Length"));
                    metainfo.offset =  Integer.parseInt(attributes.getValue("Offset"));
                    metainfo.decimals = Integer.parseInt(attributes.getValue("Decimals"));
                    // Flags and Tab_meta are optional. A missing Flags becomes 0 through
                    // resolveParameter, and a missing Tab_meta marks the entry for the
                    // five-argument addInfo.
                    try {
                        metainfo.flags = resolveParameter(attributes.getValue("Flags"));
                        metainfo.tab_meta = attributes.getValue("Tab_meta");
                        if (metainfo.tab_meta==null) throw new Exception("");
                        metainfo.has7param = true;
                    } catch (Exception e) {
                        metainfo.has7param=false;
                    }
                    meta.add(metainfo);
                }

                if ("property".equals(lastName)) {
                    propertyName=attributes.getValue("Name");
                }
                if ("properties".equals(lastName)) {
                    handlerSettings=new Hashtable();
                }


            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }

        /**
         * Pops the element's text, stores it according to the leaf element just closed, and
         * commits the method when a method element ends.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            String content;
            if (localName.length() == 0) {
                localName = qName;
            }

            logger.debug("End element: "+localName);

            try{
                // An empty stack, such as on unbalanced calls, yields empty content instead of an
                // error.
                StringBuffer contentBuffer=(StringBuffer) stringstack.pop();
                content=contentBuffer.toString();
            }catch(EmptyStackException e){
                content = "";
            }
            logger.debug("content: >"+content+"<");

            String contentTrimmed=content.trim();
            logger.debug("content trimmed: >"+contentTrimmed+"<");

            // Only "true" in any case sets the flag; any other text keeps the false value set at
            // method start.
            if ("wait_for_result".equals(lastName)) {
                if ("true".equalsIgnoreCase(contentTrimmed)) {
                    wait_for_result=true;
                }
                record.setWait_for_result(wait_for_result);
            }
            if ("name".equals(lastName)) {
                name = contentTrimmed;
            }
            if ("class".equals(lastName)) {
                className = contentTrimmed;
            }
            // Non-numeric text is logged and leaves the previous type value in place.
            if ("type".equals(lastName)) {
                try{
                    type=Integer.parseInt( contentTrimmed );
                }catch(NumberFormatException e){
                    logger.error("type contains unparsable data (Integer): >"+contentTrimmed+"<",e);
                }
            }

            if ("property".equals(lastName)) {
                handlerSettings.put(propertyName, contentTrimmed);
            }

            // Removes the innermost open element name, which is the element now closing.
            String removed = (String) buffer.remove(buffer.size() - 1);
            if ("method".equals(removed)) {
                JCO.MetaData metadata = new JCO.MetaData(name);

                for (int i=0; i<meta.size(); i++) {
                    MetaInfo info=(MetaInfo) meta.get(i);

                    // Entries with the extra attributes use the seven-argument form, and an empty
                    // Tab_meta is passed as null.
                    if (info.has7param)
                        metadata.addInfo(info.name, info.type, info.length, info.offset, info.decimals, info.flags,  "".equals(info.tab_meta) ? null : info.tab_meta);
                    else
                        metadata.addInfo(info.name, info.type, info.length, info.offset, info.decimals);
                }

                logger.debug("Insert into repository: "+metadata.getName());
                logger.debug(metadata.toString());
                if (meta.size() > 0)
                    functions.add(metadata);

                // A method without a class element is not registered, but its collected metainfo
                // still goes to the repository. Records are keyed by method name, so a later method
                // with the same name replaces the earlier one.
                if (!"".equals(className)) {
                    record.setClassName(className);
                    record.setWait_for_result(wait_for_result);
                    record.setSettings(handlerSettings);

                    handlers.put(name, record);

                    handlerSettings=null;
                }
                // Clears entries so the next method starts without this method's metainfo.
                meta.removeAllElements();
            }

            // Clearing here stops an enclosing element's end tag from being taken for the leaf
            // just closed.
            lastName = "";
        }

        /**
         * A numeric string is used as the type code as is. Names map to the matching JCO constant,
         * for example "DATE" to JCO.TYPE_DATE. An unknown name or null falls back to
         * JCO.TYPE_CHAR.
         */
        private int resolveType(String type) {
            try {
                return Integer.parseInt(type);
            } catch (Exception e) {
                if ("CHAR".equals(type))
                    return JCO.TYPE_CHAR;
                else if ("INT".equals(type))
                    return JCO.TYPE_INT;
                else if ("INT1".equals(type))
                    return JCO.TYPE_INT1;
                else if ("INT2".equals(type))
                    return JCO.TYPE_INT2;
                else if ("BCD".equals(type))
                    return JCO.TYPE_BCD;
                else if ("BYTE".equals(type))
                    return JCO.TYPE_BYTE;
                else if ("DATE".equals(type))
                    return JCO.TYPE_DATE;
                else if ("EXCEPTION".equals(type))
                    return JCO.TYPE_EXCEPTION;
                else if ("FLOAT".equals(type))
                    return JCO.TYPE_FLOAT;
                else if ("INVALID".equals(type))
                    return JCO.TYPE_INVALID;
                else if ("ITAB".equals(type))
                    return JCO.TYPE_ITAB;
                else if ("NUM".equals(type))
                    return JCO.TYPE_NUM;
                else if ("STRING".equals(type))
                    return JCO.TYPE_STRING;
                else if ("STRUCTURE".equals(type))
                    return JCO.TYPE_STRUCTURE;
                else if ("TABLE".equals(type))
                    return JCO.TYPE_TABLE;
                else if ("TIME".equals(type))
                    return JCO.TYPE_TIME;
                else if ("XSTRING".equals(type))
                    return JCO.TYPE_XSTRING;
                else
                    return JCO.TYPE_CHAR;
            }
        }

        /**
         * A numeric string is used as the flag value. Known names map to a JCO constant or a fixed
         * number, and an unknown name or null gives 0.
         */
        private int resolveParameter(String type) {
            try {
                return Integer.parseInt(type);
            } catch (Exception e) {
                if ("EXPORT".equals(type))
                    return JCO.EXPORT_PARAMETER;
                else if ("IMPORT".equals(type))
                    return JCO.IMPORT_PARAMETER;
                else if ("INACTIVE".equals(type))
                    return 16;
                else if ("OPTIONAL".equals(type))
                    return JCO.OPTIONAL_PARAMETER;
                else if ("UNINITIALIZED".equals(type))
                    return 8;
                else
                    return 0;

            }
        }

    }


    /**
     * Attributes of one metainfo element, kept until its method closes; has7param records whether
     * Flags and Tab_meta were both read.
     */
    private class MetaInfo {
        public String name = null;
        public int type = 0;
        public int length = 0;
        public int offset = 0;
        public int decimals = 0;
        public int flags = 0;
        public String tab_meta = null;
        public boolean has7param = false;
    }


    /**
     * Named JCo basic repository that only passes its name to the superclass.
     */
    public class Repository extends JCO.BasicRepository {
        public Repository(String name) {
            super(name);
        }
    }


    /**
     * Expects the path of a properties file as the first argument and starts one server per
     * configured instance.
     */
    public static void main(String[] args) {
        Hashtable htJNDIproperties;
        // The JNDI environment comes from the x4.server.jndi configuration value.
        htJNDIproperties = PropertyParser.parse(X4ConfigFactory.get().getValue( "x4.server.jndi" ));


        Properties factProp=new Properties();


        try{
            InitialContext ctx = new InitialContext(htJNDIproperties);
            i_iXjava ixserv = (i_iXjava) ctx.lookup(Keywords.IXSERV);
            if(ixserv != null)
                logger.debug("iXserv OK");
            else
                logger.debug("iXserv is NULL");

            X4JCoServerFactory fact=getFactory(ixserv);
            if( fact != null ){
                logger.debug("factory OK");
            }else{
                logger.debug("factory is NULL");
            }


            // The path of the property file is given as first element of the command line arguments array


if( args.length > 0 ){

    FileInputStream fin;
    fin = new FileInputStream(args[0]);
    factProp.load(fin);
    fin.close();


                // A missing or non-numeric server_instances_count keeps the default of 3, since
                // parseInt throws a RuntimeException that is caught below.
                int instances = 3;
                String propvalue=factProp.getProperty( "server_instances_count" );
                try{
                    instances=Integer.parseInt( propvalue );
                }catch(RuntimeException e){
                    logger.warn("Problems while parsinig number of server instances >"+propvalue+"< using default: "+instances,e);
                }
                // Must come before createServer, because the first call builds the client or pool
                // from these properties.
                fact.setProperties(factProp);
                for(int i=0;i<instances;i++ ){
                    // Instance ids are the loop index as text, "0", "1", "2" by default; only the
                    // first call parses the definitions file, and later calls reuse the same
                    // repositories.
                    SAPJCoServerImpl server=( SAPJCoServerImpl)fact.createServer(""+i);
                    if( server != null ){
                        logger.debug("server OK");
                        server.start();
                        }else{
                            logger.debug("server is NULL");
                        }
                }

} else {
        // Without the file argument no server is created.
        logger.error("Property file with settings is missing.");
    }

        }catch(Exception e){
            // Lookup, file loading and server start failures all end here and are logged, not
            // rethrown.
            LogHelper.generalError(e);
        }
    }

}
