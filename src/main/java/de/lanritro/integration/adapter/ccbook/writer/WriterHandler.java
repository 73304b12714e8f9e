/*
 * Builds output from a SAX event stream by matching element names against the descriptor and
 * writing all collected data when the document ends. startElement and endElement keep two parallel
 * stacks: metaStack holds the descriptor item for every open element, and processorStack holds
 * only the record and column processors that receive values. When a record or column element
 * closes, its processor is attached to the holder beneath it. Nothing is written before
 * endDocument.
 */
package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.logging.LogHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class WriterHandler implements ContentHandler{
    private DescriptorProcessor descrProcessor;
    /**
     * Its bottom is always the DescriptorProcessor, and every element above it is a
     * RecordProcessor or ColumnProcessor.
     */
    private Stack processorStack = new Stack();
    /**
     * Gets exactly one push per non-Data start tag, even for unknown elements, so each end tag can
     * pop one entry.
     */
    private Stack metaStack = new Stack(); // holds the description objects

    /**
     * Collects the text of the element opened last; null means text is being ignored.
     */
    private StringBuffer sbuff = new StringBuffer();
    private OutputStream out;
    private String encoding;

    public WriterHandler(Descriptor pDescr, OutputStream pOs, String pEncoding) {
        descrProcessor = new DescriptorProcessor(pDescr);
        processorStack.push(descrProcessor);
        metaStack.push(pDescr);
        out = pOs;
        encoding = pEncoding;
    }

    public void setDocumentLocator(Locator pLocator) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
        try{
            // Only here are the collected processors written; a missing mandatory record surfaces
            // as a SAXException.
            descrProcessor.flush(out,encoding);
        }catch(IOException ioex){
            throw new SAXException(ioex.getMessage(), ioex);
        }
    }

    public void startPrefixMapping(String pStr1, String pStr2) throws SAXException {
    }

    public void endPrefixMapping(String pStr) throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String pQName, Attributes pAtts) throws SAXException {
        try{
            // A new start tag discards any text gathered so far, so a column keeps only the text
            // after its last child start tag.
            sbuff =new StringBuffer();

            if(localName.equals("Data")){
                // this tag is never interesting
                return;
            }

            // first register new record
            Record rec = getRecord(localName);

            // A record name is looked up only among the direct children of the current descriptor
            // item.
            if(rec != null){
                processorStack.push(new RecordProcessor(rec));
                metaStack.push(rec);
                return;
            }

            Object myObject = metaStack.peek();

            // Inside a column or an unknown element, nested tags are never matched against the
            // descriptor.
            if(!(myObject instanceof Item)){
                // not a container, nothing more to do
                metaStack.push(new Object());
                // A placeholder keeps metaStack balanced for the matching endElement.
                return;
            }

            Item holder = (Item)myObject;
            
            Column col = holder.getColumn(localName);

            if(col != null){                
                ColumnProcessor col_proc = new ColumnProcessor(col);
                // On a Stack, add places the column processor on top, like push.
                processorStack.add(col_proc);
                metaStack.push(col);
            }else{
                // Unknown child names are ignored, but still need a placeholder for the pop in
                // endElement.
                metaStack.push(new Object());
            }



        }catch(Exception e){
            LogHelper.generalError(e);
            throw new SAXException(e);
        }
    }

    /**
     * Retrieves record description object from the record holder
     * @param pRecName
     * @return the record description, or null if none matches
     */
    private Record getRecord(String pRecName){
        // Searches the children of whatever item is on top of metaStack, which is the parent
        // during startElement and, once endElement has popped, the parent again.
        Object obj = metaStack.peek();

        if(!(obj instanceof Item)){
            return null;
        }else{
            Item descr = (Item)obj;
            Iterator it = descr.iterator();
            while(it.hasNext()){
                obj = it.next();

                //search record
                if((obj instanceof Record) && (pRecName.equals(((Record)obj).getName()))){
                    return (Record)obj;
                }
            }
        }
        return null;
    }

    public void endElement(String namespaceURI, String localName, String pQName) throws SAXException {
        try{
            if(localName.equals("Data")){
                // this tag is never interesting
                return;
            }

            // Popping first makes getRecord search the parent item, the same item searched when
            // this element started.
            Object obj = metaStack.pop();
            // first try to find from the record list
            Record rec = getRecord(localName);
            if(rec !=null){
                // The parent holder is the next processor down, a RecordProcessor or the
                // DescriptorProcessor.
                RecordProcessor recordProcessor = (RecordProcessor)processorStack.pop();
                ((RecordProcessorHolder)processorStack.peek()).addRecordProcessorHolder(recordProcessor);
            }else{
                if(obj instanceof Column){
                    Column col = (Column)obj;
                    if(col != null){
                        // Placeholders never push processors, so the top of processorStack is this
                        // column's processor.
                        obj = processorStack.pop();
                        ColumnProcessor cProc = (ColumnProcessor)obj;
                        // A null buffer here means a child element closed inside the column, and
                        // the value becomes an empty string.
                        cProc.addValue(sbuff == null ? "" : sbuff.toString());
                        ((ColumnProcessorHolder)processorStack.peek()).addColumnProcessorHolder(cProc);
                    }
                }
            }
            // Stops collecting text between closing tags, such as whitespace between sibling
            // elements.
            sbuff =null;
        }catch(Exception e){
            LogHelper.generalError(e);
            throw new SAXException(e);
        }
    }

    public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
        // Text is collected only while a buffer is open.
        if(sbuff != null) sbuff.append(pCh, pStart, pLength);
    }

    public void ignorableWhitespace(char[] pCh, int pStart, int pLength) throws SAXException {
        //Nothing for now
    }

    public void processingInstruction(String pTarget, String pData) throws SAXException {
        //Nothing for now
    }

    public void skippedEntity(String pName) throws SAXException {
        //Nothing for now
    }

}
