/*
 * Node of the execution tree: makeTree expands an action's transitions recursively into child
 * items. A transition back to an ancestor's action becomes a loop item that points to that
 * ancestor instead of being expanded. Each node records the shortest step count to the stop action
 * 999, and children are sorted by compareTo so the tree walker can pop them in preference order.
 */
package de.lanritro.integration.engine.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class iXexecutionTreeItem implements Comparable, Serializable
{
    
    private static final long serialVersionUID = 5767237290627278584L;

	private int actionID = -1;
	
	/**
	 * Parent element
	 */
	private iXexecutionTreeItem parent, loopRef = null;
	
	private List children = null;
	
	private int level = -1;
	
	/**
	 * Steps to action 999 on the shortest path: 0 at 999 itself, negative when only cyclic paths
	 * were found, and Integer.MAX_VALUE until computed.
	 */
	private int length = Integer.MAX_VALUE;
	
	private int priority = -1;
	
	/**
	 * Loops here are "virtual"!
	 */
	private boolean isLoop = false, startOfTX = false, rollbackBranch = false;
	
	public iXexecutionTreeItem(int aid, int prio, iXexecutionTreeItem laid, int lvl, boolean rbb)
	{
	    super();
	    
	    this.actionID = aid;
		this.priority = prio;
	    this.parent = laid;
		this.level = lvl;
		this.rollbackBranch = rbb;
	}
	
	/**
	 * Builds the branches below this item and returns the path length including this item.
	 */
	public int makeTree(Map actionTransitions, Map rollbackTransitions){
		if (this.actionID == 999) // Execution stopped
        {
			this.length = 0;
		} else {
			List actions = (List)actionTransitions.get(new Integer(this.actionID));
			List rollbackActions = (List)rollbackTransitions.get(new Integer(this.actionID));
			
			if ((rollbackActions != null) && (rollbackActions.size() > 0))
				this.startOfTX = true;
			
            if (actions == null)
				throw new RuntimeException("Undefined transition from action: " + this.actionID);

			iXexecutionTreeItem ips = null, rps = null;
			iXexecutionTreeElement te = null;
			int length;
			
			Iterator actionsIterator = actions.iterator();
			while (actionsIterator.hasNext())
            {
                te = ((iXexecutionTreeElement)actionsIterator.next());
                
				// Neither this class nor the element class overrides equals, so contains matches
				// only when the same element object is in both lists.
				if ((this.startOfTX) && (rollbackActions.contains(te)))
				{
                    ips = new iXexecutionTreeItem(
                        te.getActionID(),
						te.getPriority(),
						this,
						this.level + 1,
                        true);
				}
				else
				{
					ips = new iXexecutionTreeItem(
                        te.getActionID(),
						te.getPriority(),
						this,
						this.level + 1,
                        false);
				}
				
				rps = isLoop(ips);
				if (rps != null)
				{
					addChild(rps);
                    // A loop child sets a negative length (Integer.MIN_VALUE + 1) only while no
                    // positive finite length is known.
                    if (!((this.length > 0) && (this.length < Integer.MAX_VALUE)))
                        this.length = rps.getLength() + 1;
				} else {
					addChild(ips);
					boolean wrongMax;

					length = ips.makeTree(actionTransitions, rollbackTransitions);

                    // A cyclic (negative) child length never replaces a positive finite length,
                    // and a non-negative one always replaces a negative one; otherwise the smaller
                    // wins. For example, starting at MAX_VALUE, children returning 3, then -5,
                    // then 2 leave 2.
                    wrongMax =
                        !((length < 0) && (this.length > 0) && (this.length < Integer.MAX_VALUE))
                            && (((length >= 0) && (this.length < 0)) || (length < this.length));
					
					// Shortest path is chosen from the length of the children!
					// Negative length is infinity (potentially cyclic)
					if (wrongMax)
					{
						this.length = length;
					}
				}
			}
		} // END OF ELSE - NOT STOP EXECUTION

		if (children != null)
            Collections.sort(this.children);
		
		// At 999 this returns 1. An action with an empty transition list keeps MAX_VALUE, so the
		// result wraps to Integer.MIN_VALUE and the parent treats it like a cyclic path.
		return this.length + 1;
	}
	
	private iXexecutionTreeItem isLoop(iXexecutionTreeItem item){
		// The search starts at the parent, not this item, so a transition from an action to itself
		// is detected one level further down.
		iXexecutionTreeItem loopcheck = parent;
		iXexecutionTreeItem result = null;
		while (loopcheck != null){
			if (loopcheck.getActionID() == item.getActionID()){
				item.setIsLoop(true);
				item.setLoopRef(loopcheck);
				item.setLength(Integer.MIN_VALUE);
				result = item;
				break;
			} 
			loopcheck = loopcheck.getParent();
		}
		return result;
	}
	
	private void addChild(iXexecutionTreeItem item){
		if (this.children == null) 
            this.children = new ArrayList();
		this.children.add(item);
	}
	
	public int getActionID(){
		return this.actionID;
	}
	
	public List getChildren(){
		return this.children;
	}
	
	public int getLength(){
		return this.length;
	}

	public int getPriority()
	{
		return this.priority;
	}
	
	public int getLevel(){
		return this.level;
	}
	
	public iXexecutionTreeItem getParent(){
		return this.parent;
	}
	
	public boolean isLoop(){
		return this.isLoop;
	}
	
	private void setIsLoop(boolean val){
		this.isLoop = val;
	}

	public iXexecutionTreeItem getLoopRef(){
		return this.loopRef;
	}

	private void setLoopRef(iXexecutionTreeItem val){
		this.loopRef = val;
	}

	private void setLength(int val){
		this.length = val;
	}
	
	public boolean isRollbackBranch()
	{
	    return this.rollbackBranch;
	}
	
	/**
	 * Sort order is the reverse of pop order: rollback items sort first, then unprioritized before
	 * prioritized items, and higher priority numbers before lower ones. Among equal priorities,
	 * longer paths sort before shorter ones, with a negative length counting as longest.
	 */
	public int compareTo(Object other)
	{
	    iXexecutionTreeItem o = (iXexecutionTreeItem)other;
	    
		if (this.rollbackBranch == o.isRollbackBranch())
		{
			if (this.priority == o.getPriority())
			{
			    int tl = (this.length < 0) ? Integer.MAX_VALUE : this.length;
			    int ol = (o.getLength() < 0) ? Integer.MAX_VALUE : o.getLength();
			    if (tl == ol)
			        return 0;
			    else if (tl < ol)
			        return 1;
	            else
	                return -1;
			}
			else if (this.priority > -1)
			{
				if (o.getPriority() > -1)
				{
		            if (this.priority < o.getPriority())
		                return 1;
		            else if (this.priority > o.getPriority())
		                return -1;
		            else
		                return 0;
				}
				else
					return 1;
			}
			else
				return -1;
		}
		else if (this.rollbackBranch)
			return -1;
		else
			return 1;
	}
}
