/*
 * Converts EDIFACT streams to dom4j XML in four read variants and converts the raw XML form back
 * to EDIFACT. Each read parses the input with EdifactReader into an EdifactFile of segments,
 * components and data strings, builds a root element holding the five separator characters as
 * attributes, and appends segments in its own shape. Stage 3 additionally passes each UNH group to
 * a handler looked up in a class-wide properties map. init must run before any read or write;
 * results are reported through the Status, and on an exception the input document is returned
 * unchanged.
 */
package de.lanritro.integration.adapter.edifact;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This is an adapter which reads EDIFACT messages into XML and writes such XML back to EDIFACT.
 * 
 * This adapter has four methods for reading:
 * <ul>
 *   <li>1: A raw read producing segments, components and data elements.</li>
 *   <li>2: A read producing a flat list of elements named by their segment tags.</li>
 *   <li>3: A read grouping the segments by the service segments into a tree.</li>
 *   <li>4: A read like 3, where each message is additionally passed to a message handler.</li>
 * </ul>
 */
public class EdifactAdapter implements Adapter
{
    private static final String EDIFACT = "EDIFACT";
    /**
     * These attribute names are written by createXmlRoot and read back by doWrite, so both sides
     * must keep using the same constants for a round trip to work.
     */
    private static final String COMPONENT_SEPARATOR = "componentSeparator";
    private static final String DATA_SEPARATOR = "dataSeparator";
    private static final String RELEASE_INDICATOR = "releaseIndicator";
    private static final String SEGMENT_TERMINATOR = "segmentTerminator";
    private static final String DECIMAL_SEPARATOR = "decimalSeparator";
    /**
     * Segment, Component and Data nest in the raw format; the stage reads name segment elements by
     * their tag and reuse only Component and Data.
     */
    private static final String DATA_ELEMENT = "Data";
    private static final String COMPONENT_ELEMENT = "Component";
    private static final String SEGMENT_ELEMENT = "Segment";
    private static final Logger logger = Logger.getLogger(EdifactAdapter.class);

    /**
     * Maps a message identifier, as built by getIdForUnh, to a handler class name; it is static,
     * so all adapter instances share it, and it stays empty when the resource is missing.
     */
    private static final Properties handlers = new Properties();
    
    static {
        // load the handler configuration
        InputStream is = EdifactAdapter.class.getResourceAsStream(
                "/de/lanritro/integration/adapter/edifact/unhHandlers.properties");
        try {
            // Without the resource nothing is loaded and every message later falls back to
            // NullHandler.
            if (is != null)
                handlers.load(is);
        } catch (IOException e) {
            logger.warn("Problems while loading handler map. Continuing.", e);
        }
    }

    /**
     * Configuration has no fields; getConfigurationBean hands out this same instance on every
     * call.
     */
    private Configuration configuration = new Configuration();

    private Status status;
    private Long actionId;

    /**
     * Every do method asserts that both values are set, so init has to precede them; cleanup
     * clears them again.
     */
    public void init(Status status, long actionID) throws AdapterException
    {
        this.status = status;
        this.actionId = actionID;
    }

    public Object getConfigurationBean()
    {
        return configuration;
    }

    public void cleanup() throws AdapterException
    {
        this.status = null;
        this.actionId = null;
    }

    /**
     * <h1>RawRead</h1>
     * 
     * The RawRead creates an unprocessed XML document from the EDIFACT file. Every element is only
     * identified without type information. Interpreting the data is left to the filter and transformer.
     * 
     * @param input
     *            the EDIFACT message
     * @return an unprocessed XML document
     */
    public X4Document doReadRaw(X4Document input)
    {
        assert status != null;
        assert actionId != null;

        if (logger.isDebugEnabled())
            logger.debug("doReadRaw started");

        // A null input is neither ok nor error: status 0 and a null result.
        if (input == null)
        {
            // the input object is null. reject this one.
            logger.warn("input is null, returning null and status 0");
            status.setStatus(0);
            return null;
        }

        try
        {
            EdifactReader reader = new EdifactReader();
            // The whole stream is parsed before any XML is built; parse failures land in the catch
            // below.
            EdifactFile result = reader.read(input.getAsInputStream());

            Document doc = DocumentFactory.getInstance().createDocument();
            Element root = createXmlRoot(result);
            doc.setRootElement(root);

            // For example, a segment [[UNH],[1],[ORDERS,D,96A,UN]] becomes one Segment with three
            // Component elements holding one, one and four Data elements.
            for (List<List<String>> segment : result.getSegments())
            {
                Element segmentElement = root.addElement(SEGMENT_ELEMENT);

                for (List<String> component : segment)
                {
                    Element componentElement = segmentElement.addElement(COMPONENT_ELEMENT);

                    for (String value : component)
                    {
                        Element dataElement = componentElement.addElement(DATA_ELEMENT);

                        // Empty and null values still get a Data element so that positions are
                        // kept; doWrite reads such an element back as an empty string.
                        if (value != null && value.length() > 0)
                            dataElement.addText(value);
                    }
                }
            }

            status.setOk();
            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e)
        {
            // Returning the unchanged input with error status lets the caller still see the
            // original document.
            logger.error("Problems while processing EDIFACT stream.", e);
            status.setError();
            return input;
        }
    }

    /**
     * <h1>Stage1Read</h1>
     * 
     * Stage 1 converts all segments to a tagged tree of found segments.
     * 
     * @param input
     *            the EDIFACT stream
     * @return the tagged output
     */
    public X4Document doReadStage1(X4Document input)
    {
        assert status != null;
        assert actionId != null;

        if (logger.isDebugEnabled())
            logger.debug("doReadStage1 started");

        if (input == null)
        {
            // the input object is null. reject this one.
            logger.warn("input is null, returning null and status 0");
            status.setStatus(0);
            return null;
        }

        try
        {
            EdifactReader reader = new EdifactReader();
            EdifactFile result = reader.read(input.getAsInputStream());
            // convert takes the first data element of a segment's first component as the tag, the
            // rest of that component as references, and the remaining components as the component
            // list.
            List<Segment> segments = EdifactHelper.convert(result.getSegments());

            Document doc = DocumentFactory.getInstance().createDocument();
            Element root = createXmlRoot(result);
            doc.setRootElement(root);

            for (Segment segment : segments)
                root.add(segmentToXml(segment));

            status.setOk();
            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e)
        {
            logger.error("Problems while processing EDIFACT stream.", e);
            status.setError();
            return input;
        }
    }

    /**
     * <h1>Stage2Read</h1>
     * 
     * This creates a group structure based on the "service segment" structure as defined by the EDIFACT spec. This means a service
     * is a set of segments NOT defining the groups as wanted by the MFT spec.
     * 
     * @param input
     *            the EDIFACT stream
     * @return the structured output
     */
    public X4Document doReadStage2(X4Document input)
    {
        assert status != null;
        assert actionId != null;

        if (logger.isDebugEnabled())
            logger.debug("doReadStage2 started");

        if (input == null)
        {
            // the input object is null. reject this one.
            logger.warn("input is null, returning null and status 0");
            status.setStatus(0);
            return null;
        }

        try
        {
            EdifactReader reader = new EdifactReader();
            EdifactFile result = reader.read(input.getAsInputStream());
            List<? extends OutputElement> outElements = EdifactHelper.convert(result.getSegments());
            // Nests UNH..UNT inside UNG..UNE inside UNB..UNZ; segments outside any pair stay at
            // the top level.
            outElements = EdifactHelper.groupServiceSegments(outElements);

            Document doc = DocumentFactory.getInstance().createDocument();
            Element root = createXmlRoot(result);
            doc.setRootElement(root);

            // outelementToXml recurses into groups, so the XML mirrors the nesting built above.
            for (OutputElement outputElement : outElements)
                outelementToXml(root, outputElement);

            status.setOk();
            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e)
        {
            logger.error("Problems while processing EDIFACT stream.", e);
            status.setError();
            return input;
        }
    }

    /**
     * <h1>Stage3Read</h1>
     * 
     * Stage 3 groups the segments like stage 2 and passes every message (UNH group) to the handler
     * configured for its message type.
     * 
     * @param input
     *            the EDIFACT stream
     * @return the resolved output
     */
    public X4Document doReadStage3(X4Document input)
    {
        assert status != null;
        assert actionId != null;

        if (logger.isDebugEnabled())
            logger.debug("doReadStage3 started");

        if (input == null)
        {
            // the input object is null. reject this one.
            logger.warn("input is null, returning null and status 0");
            status.setStatus(0);
            return null;
        }

        try
        {
            EdifactReader reader = new EdifactReader();
            EdifactFile result = reader.read(input.getAsInputStream());
            List<? extends OutputElement> outElements = EdifactHelper.convert(result.getSegments());
            outElements = EdifactHelper.groupServiceSegments(outElements);

            // collectGroups returns the group objects themselves, and the XML is built from the
            // same outElements afterwards, so any change a handler makes to a group shows up in
            // the output.
            List<SegmentGroupSC> unhs = collectGroups("UNH", outElements);
            for (SegmentGroupSC sg : unhs)
                structureUNH(sg);

            Document doc = DocumentFactory.getInstance().createDocument();
            Element root = createXmlRoot(result);
            doc.setRootElement(root);

            for (OutputElement outputElement : outElements)
                outelementToXml(root, outputElement);

            status.setOk();
            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e)
        {
            logger.error("Problems while processing EDIFACT stream.", e);
            status.setError();
            return input;
        }
    }

    /**
     * Looks up the message identifier, picks its handler and lets it process the group;
     * getHandlerForId always returns a handler.
     */
    private void structureUNH(SegmentGroupSC unh)
    {
        String id = getIdForUnh(unh);
        UnhHandler handler = getHandlerForId(id);
        handler.handleUNH(unh);
    }

    private UnhHandler getHandlerForId(String id)
    {
        UnhHandler handler = null;

        String handlerName = handlers.getProperty(id);
        if (handlerName != null)
        {
            // get the handler class
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try
            {
                Class<?> handlerClass = Class.forName(handlerName, true, cl);
                // newInstance needs an accessible no-argument constructor; exceptions thrown by
                // that constructor are not handled by the catches below and reach the catch in
                // doReadStage3.
                Object obj = handlerClass.newInstance();

                if (obj instanceof UnhHandler)
                    handler = (UnhHandler) obj;
                else
                    logger.warn("The configured Handler <" + handlerName + "> for ID <" + id + "> is not of the correct Interface");
            }
            catch (ClassNotFoundException e)
            {
                logger.warn("The configured Handler <" + handlerName + "> for ID <" + id + "> was not found.", e);
            }
            catch (InstantiationException e)
            {
                logger.warn("The configured Handler <" + handlerName + "> for ID <" + id + "> could not be instantiated.", e);
            }
            catch (IllegalAccessException e)
            {
                logger.warn("The configured Handler <" + handlerName + "> for ID <" + id + "> could not be accessed.", e);
            }
        }

        // A missing or failed handler only produces log entries; NullHandler keeps structureUNH
        // from receiving null.
        if (handler == null)
        {
            // no handler configured or it could not be created
            handler = new NullHandler();
            logger.info("Using NullHandler for ID <" + id + ">");
        }

        return handler;
    }

    private String getIdForUnh(SegmentGroupSC unh)
    {
        // the first four parts of the message identifier, joined by '*'
        List<String> typeComp = unh.getHead().getComponents().get(1);
        // After convert_2 drops the tag component, index 1 is the message identifier, e.g.
        // UNH+1+ORDERS:D:96A:UN gives [ORDERS,D,96A,UN] and the id ORDERS*D*96A*UN; fewer than
        // four parts makes subList throw and the whole stage 3 read fail.
        typeComp = typeComp.subList(0, 4);

        StringBuilder sb = new StringBuilder();
        // The separator starts empty so the id has no leading '*'.
        String sep = "";
        for (String part : typeComp)
        {
            sb.append(sep);
            sb.append(part);
            sep = "*";
        }

        return sb.toString();
    }

    /**
     * Searches depth-first in document order; once a group's head matches, its children are not
     * searched, so a matching group nested in another is not listed separately.
     */
    private List<SegmentGroupSC> collectGroups(String tag, List<? extends OutputElement> outElements)
    {
        List<SegmentGroupSC> ret = new ArrayList<SegmentGroupSC>();

        for (OutputElement outputElement : outElements)
        {
            if (outputElement instanceof SegmentGroupSC)
            {
                SegmentGroupSC sg = (SegmentGroupSC) outputElement;
                if (tag.equals(sg.getHead().getTag()))
                    ret.add(sg);
                else
                    ret.addAll(collectGroups(tag, sg.getElements())); // recurse
            }
        }

        return ret;
    }

    private Element createXmlRoot(EdifactFile result)
    {
        Element root = DocumentFactory.getInstance().createElement(EDIFACT);
        // EdifactFile's defaults and null-ignoring setters keep all five separators non-null, so
        // toString cannot fail here.
        root.addAttribute(DECIMAL_SEPARATOR, result.getDecimalSeparator().toString());
        root.addAttribute(SEGMENT_TERMINATOR, result.getSegmentTerminator().toString());
        root.addAttribute(RELEASE_INDICATOR, result.getReleaseIndicator().toString());
        root.addAttribute(DATA_SEPARATOR, result.getDataSeparator().toString());
        root.addAttribute(COMPONENT_SEPARATOR, result.getComponentSeparator().toString());
        return root;
    }

    /**
     * A group becomes an element named after its head tag holding its children and then its tail;
     * a group without a tail segment adds nothing for it, since null matches neither branch.
     */
    private void outelementToXml(Element root, OutputElement outElement)
    {
        if (outElement instanceof Segment)
        {
            Segment segment = (Segment) outElement;
            root.add(segmentToXml(segment));
        }
        else if (outElement instanceof SegmentGroupSC)
        {
            SegmentGroupSC sg = (SegmentGroupSC) outElement;

            Element group = segmentToXml(sg.getHead());
            root.add(group);

            for (OutputElement child : sg.getElements())
                outelementToXml(group, child);

            outelementToXml(group, sg.getTail());
        }
    }

    /**
     * The element is named by the segment tag; Reference elements come first, then Component
     * elements with their Data, with empty values kept as empty elements.
     */
    private Element segmentToXml(Segment segment)
    {
        Element ret = DocumentFactory.getInstance().createElement(segment.getTag());

        for (String ref : segment.getReferences())
        {
            Element refEle = ret.addElement("Reference");

            if (ref != null && ref.length() != 0)
                refEle.addText(ref);
        }

        for (List<String> comp : segment.getComponents())
        {
            Element compEle = ret.addElement(COMPONENT_ELEMENT);

            for (String data : comp)
            {
                Element dataEle = compEle.addElement(DATA_ELEMENT);

                if (data != null && data.length() != 0)
                    dataEle.addText(data);
            }
        }

        return ret;
    }

    /**
     * <h1>Write</h1>
     * 
     * The write method converts a given XML (using the format as produced by doReadRaw) back to an EDIFACT file.
     * 
     * @param input
     *            the XML document
     * @return the EDIFACT file, or the input if it could not be converted
     */
    public X4Document doWrite(X4Document input)
    {
        // Only the raw format is understood: stage outputs have no Segment children, so they
        // produce an EDIFACT file without segments.
        assert status != null;
        assert actionId != null;

        if (logger.isDebugEnabled())
            logger.debug("doWrite started");

        try
        {
            EdifactFile file = new EdifactFile();
            Document doc = input.getAsDocument();
            Element root = doc.getRootElement();

            // A missing or empty attribute yields null, which EdifactFile ignores, so the defaults
            // ':' '+' '.' '?' and the apostrophe remain.
            file.setDecimalSeparator(getCharFromAttribute(root.attribute(DECIMAL_SEPARATOR)));
            file.setSegmentTerminator(getCharFromAttribute(root.attribute(SEGMENT_TERMINATOR)));
            file.setReleaseIndicator(getCharFromAttribute(root.attribute(RELEASE_INDICATOR)));
            file.setDataSeparator(getCharFromAttribute(root.attribute(DATA_SEPARATOR)));
            file.setComponentSeparator(getCharFromAttribute(root.attribute(COMPONENT_SEPARATOR)));

            List<List<List<String>>> segments = convertSegments(root);
            file.setSegments(segments);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            EdifactWriter writer = new EdifactWriter();
            writer.write(baos, file);

            status.setOk();
            // The produced document carries neither encoding nor MIME type.
            return X4DocumentFactory.createX4Document(baos.toByteArray(), null, null);
        }
        catch (Exception e)
        {
            logger.error("Problems while processing EDIFACT stream.", e);
            status.setError();
            return input;
        }
    }

    private List<List<List<String>>> convertSegments(Element root)
    {
        // Only direct children named Segment are taken, in document order; any other child of the
        // root is ignored.
        List<Element> segmentElements = getNamedElementsFrom(root, SEGMENT_ELEMENT);
        List<List<List<String>>> ret = new ArrayList<List<List<String>>>(segmentElements.size());

        for (Element element : segmentElements)
        {
            List<List<String>> converted = convertComponents(element);
            ret.add(converted);
        }

        return ret;
    }

    private List<List<String>> convertComponents(Element root)
    {
        List<Element> componentElements = getNamedElementsFrom(root, COMPONENT_ELEMENT);
        List<List<String>> ret = new ArrayList<List<String>>(componentElements.size());

        for (Element element : componentElements)
        {
            List<String> converted = convertDatas(element);
            ret.add(converted);
        }

        return ret;
    }

    private List<String> convertDatas(Element root)
    {
        List<Element> dataElements = getNamedElementsFrom(root, DATA_ELEMENT);
        List<String> ret = new ArrayList<String>(dataElements.size());

        for (Element element : dataElements)
        {
            // getText returns an empty string for an empty element, so a null value from the read
            // side comes back as empty.
            String converted = element.getText();
            ret.add(converted);
        }

        return ret;
    }

    private List<Element> getNamedElementsFrom(Element root, String name)
    {
        List<Element> ret = root.elements(name);
        return ret;
    }

    /**
     * Only the first character counts; an attribute value "ab" yields 'a'.
     */
    private Character getCharFromAttribute(Attribute attr)
    {
        if (attr == null)
            return null;

        String value = attr.getText();

        if (value == null || value.length() == 0)
            return null;

        return value.charAt(0);
    }

    /**
     * <p>
     * Configuration class.
     * </p>
     */
    public static class Configuration
    {
    }
}
