package de.lanritro.integration.adapter.edifact;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Class for tear-up operations on the EdifactFile, which are not immediate
 * reading/writing.
 */
public class EdifactHelper
{
    /**
     * Converts an unstructured EDIFACT message object into a list
     * of segments.
     *
     * @param input the segments as read from the EDIFACT file
     *
     * @return a list of segments
     */
    public static List<Segment> convert (List<List<List<String>>> input)
    {
        List<Segment> ret = new ArrayList<Segment> ();
        
        // Segment order is kept, with one Segment per input line.
        for (List<List<String>> line : input)
            ret.add (convert_2 (line));
        
        return ret;
    }

    /**
     * Converts a single line from the EDIFACT file representation into
     * a Segment instance.
     *
     * @param line the components of one segment
     * @return the segment
     */
    public static Segment convert_2 (List<List<String>> line)
    {
        // The first component is the header: its first value becomes the tag and the rest become
        // references. For [[LIN],[1],[4000862141404,SRS]] the tag is LIN, there are no references
        // and two components remain. An empty line or header throws IndexOutOfBoundsException.
        Segment ret = new Segment ();
        
        List<String> header = line.get(0);
        ret.setTag (header.get(0));
        ret.getReferences().addAll(header);
        ret.getReferences().remove(0);
        
        // Components are copied into new lists before the header is removed, so the Segment does
        // not share lists with the input.
        for (List<String> comp : line)
            ret.getComponents().add(new ArrayList<String>(comp));
        ret.getComponents().remove(0);
        
        return ret;
    }
    
    
    /**
     * Single pass with a stack of open groups. A head segment opens a group, which goes into the
     * enclosing open group or the result. A tail closes the innermost open group and is stored as
     * its tail, not as a member. Only Segment instances are matched, so groups built earlier pass
     * through as members.
     */
    private static List<OutputElement> group (String headTag, String tailTag, List<? extends OutputElement> input)
    {
        Stack<SegmentGroupSC> stack = new Stack<SegmentGroupSC> ();
        List<OutputElement> ret = new ArrayList<OutputElement> (input.size());
        
        for (OutputElement element : input)
        {
            if (element instanceof Segment)
            {
                Segment segment = (Segment) element;
                
                if (headTag.equals (segment.getTag()))
                {
                    SegmentGroupSC sg = new SegmentGroupSC ();
                    sg.setHead (segment);
                    
                    addElement (stack, ret, sg);
                    
                    stack.push (sg);
                    continue;
                }
                else if (tailTag.equals (segment.getTag()))
                {
                    // A tail with no open head makes pop throw EmptyStackException. Heads that are
                    // never closed stay in the result without a tail.
                    SegmentGroupSC sg = stack.pop();
                    sg.setTail (segment);
                    continue;
                }
            }
            
            addElement (stack, ret, element);
        }
        
        return ret;
    }

    private static void addElement (Stack<SegmentGroupSC> stack,
                                    List<OutputElement> ret, OutputElement element)
    {
        if (stack.isEmpty())
        {
            // not in a group -> simply add
            ret.add (element);
        }
        else
        {
            // in group -> add to current group
            SegmentGroupSC sg = stack.peek();
            sg.getElements().add (element);
        }
    }
    
    /**
     * Structures the "raw"/"plain" list of segments into separate trees for 
     * each service.
     * 
     * @param input the plain list of segments
     * @return a list of trees or segments
     */
    public static List<OutputElement> groupServiceSegments (List<? extends OutputElement> input)
    {
        // The order matters: innermost first. Groups already built are not searched, so grouping
        // UNB first would hide the UNH segments and they would never be grouped.
        List<OutputElement> output = group ("UNH", "UNT", input);
        output = group ("UNG", "UNE", output);
        output = group ("UNB", "UNZ", output);
        
        return output;
    }
    
    /**
     * Prints the given list of elements in the debug format as defined by
     * Segment to a string and returns that string.
     * 
     * @param elements the elements to print
     * @return the printed elements
     */
    public static StringBuilder outputListToString (List<? extends OutputElement> elements)
    {
        StringBuilder out = new StringBuilder();
        outputListToString(out, "", elements);
        return out;
    }
    
    /**
     * Each nesting level adds one tab before the head, the members and the tail.
     */
    private static void outputListToString (StringBuilder out, String prefix, List<? extends OutputElement> elements)
    {
        for (OutputElement outputElement : elements)
        {
            if (outputElement instanceof Segment)
            {
                Segment segment = (Segment) outputElement;
                out.append (prefix);
                out.append (segment);
                out.append ('\n');
            }
            else if (outputElement instanceof SegmentGroupSC)
            {
                SegmentGroupSC sg = (SegmentGroupSC) outputElement;
                out.append (prefix);
                out.append (sg.getHead());
                out.append ('\n');
                outputListToString(out, prefix+"\t", sg.getElements());
                out.append (prefix);
                out.append (sg.getTail());
                out.append ('\n');
            }
        }
    }
}
