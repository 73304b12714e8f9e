package de.lanritro.integration.adapter.edifact;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The file representation for an EDIFACT file. This class defines a 3-level
 * hierarchical structure:
 * <ul>
 * <li>the segments</li>
 * <li>the components of a segments data elements</li>
 * <li>the data elements themselves</li>
 * </ul>
 * Each segment itself consists of a list of segment data where each segment data element consists
 * of one or more components (formerly comp/simpl data elements) where each element itself consists
 * of one or more data elements.
 * <p>
 * The used separators defaults to the common UNA settings.
 */
public class EdifactFile
{
    /**
     * Defaults follow a standard UNA segment. The setters never replace them with null, so the
     * separator getters never return null.
     */
    private Character componentSeparator = ':';
    private Character dataSeparator = '+';
    private Character decimalSeparator = '.';
    private Character releaseIndicator = '?';
    private Character segmentTerminator = '\'';

    /**
     * Null until setSegments is called. The outer list holds segments, the middle list components,
     * and the inner list data element values.
     */
    private List<List<List<String>>> segments;

    public EdifactFile()
    {
        super();
    }

    /**
     * Set the component separator. A null value is ignored.
     *
     * @param componentSeparator the componentSeparator to set
     */
    public void setComponentSeparator(Character componentSeparator)
    {
        if (componentSeparator != null)
            this.componentSeparator = componentSeparator;
    }

    /**
     * Set the data element separator. A null value is ignored.
     *
     * @param dataSeparator the dataSeparator to set
     */
    public void setDataSeparator(Character dataSeparator)
    {
        if (dataSeparator != null)
            this.dataSeparator = dataSeparator;
    }

    /**
     * Set the decimal separator to be used. A null value is ignored.
     *
     * @param decimalSeparator the decimalSeparator to set
     */
    public void setDecimalSeparator(Character decimalSeparator)
    {
        if (decimalSeparator != null)
            this.decimalSeparator = decimalSeparator;
    }

    /**
     * Set the character used which defines the next character to be allowed as
     * data. A null value is ignored.
     * 
     * @param releaseIndicator the releaseIndicator to set
     */
    public void setReleaseIndicator(Character releaseIndicator)
    {
        if (releaseIndicator != null)
            this.releaseIndicator = releaseIndicator;
    }

    /**
     * Set the list of segments with all containing values.
     * 
     * @param segments the segments to set
     */
    public void setSegments(List<List<List<String>>> segments)
    {
        this.segments = segments;
    }

    /**
     * Set the segment terminator. A null value is ignored.
     *
     * @param segmentTerminator the segmentTerminator to set
     */
    public void setSegmentTerminator(Character segmentTerminator)
    {
        if (segmentTerminator != null)
            this.segmentTerminator = segmentTerminator;
    }

    public Character getComponentSeparator()
    {
        return componentSeparator;
    }
    public Character getDataSeparator()
    {
        return dataSeparator;
    }
    public Character getDecimalSeparator()
    {
        return decimalSeparator;
    }
    public Character getReleaseIndicator()
    {
        return releaseIndicator;
    }
    public List<List<List<String>>> getSegments()
    {
        return segments;
    }
    public Character getSegmentTerminator()
    {
        return segmentTerminator;
    }
    
    /**
     * Checks that all five separators are set.
     * 
     * @return <code>true</code> if all five separators are set, differing
     * and not null.
     */
    public boolean hasValidSeparators ()
    {
        // Nulls are dropped and duplicates collapse in the set, so size 5 means all five are
        // present and pairwise different. For example, a decimal separator ':' equal to the
        // component separator leaves four entries and returns false.
        Set<Character> set = new HashSet<Character> ();
        set.add (getComponentSeparator());
        set.add (getDataSeparator());
        set.add (getDecimalSeparator());
        set.add (getReleaseIndicator());
        set.add (getSegmentTerminator());
        
        set.remove (null);
        
        if (set.size() == 5)
            return true;
        return false;
    }
}
