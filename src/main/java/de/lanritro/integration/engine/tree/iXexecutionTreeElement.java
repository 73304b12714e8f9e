/*
 * Stores one outgoing transition of an action: the target action ID and a priority, kept as boxed
 * fields that are written by default serialization.
 */
package de.lanritro.integration.engine.tree;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Entry of a transition table: target action and its priority.
 * 
 * priority < 0: no priority
 */
public class iXexecutionTreeElement implements Serializable
{
    private static final long serialVersionUID = 3047712781995752673L;
    
	private Integer actionID = null;
	
	/**
	 * A missing priority is stored as -1.
	 */
	private Integer priority = null;
	
	public iXexecutionTreeElement(int ai)
	{
	    this(new Integer(ai), null);
	}
	
	public iXexecutionTreeElement(int ai, int p)
	{
	    this(new Integer(ai), new Integer(p));
	}
	
	public iXexecutionTreeElement(Integer ai)
	{
	    this(ai, null);
	}
	
	public iXexecutionTreeElement(Integer ai, Integer p)
	{
	    this.actionID = ai;
	    // A null priority becomes -1 so getPriority never unboxes null; a null action ID is kept
	    // and makes getActionID throw.
	    this.priority = (p == null ? new Integer(-1) : p);
	}
	
	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException,
			   IOException
	{
		ois.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream oos)
		throws IOException
	{
		oos.defaultWriteObject();
	}
	
	public int getActionID()
	{
	    return this.actionID.intValue();
	}
	
	public int getPriority()
	{
	    return this.priority.intValue();
	}
	
	/**
	 * Prints, for example, 'AID=7 P=-1' for an element built without a priority.
	 */
	public String toString()
	{
	    return "AID=" + this.actionID + " P=" + this.priority;
	}
}
