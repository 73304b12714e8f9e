/*
 * Walks the action transition graph as a tree rooted at action 0, handing out the next action to
 * run through start, step, nextBranch and makeRollback. All of these share one stack of pending
 * branches: step pushes the current item's children and pops the next one, while makeRollback and
 * nextBranch take or drop entries from that stack. start must precede step, and action 999 marks a
 * stop.
 */
package de.lanritro.integration.engine.tree;

import de.lanritro.integration.engine.X4ModuleManager;
import de.lanritro.integration.engine.documentmanager.DocumentManagerDriver;
import de.lanritro.integration.logging.LogHelper;

import java.io.Serializable;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class iXexecutionTree implements Serializable {

    private static final long serialVersionUID = -3875408596446181426L;
    
	private iXexecutionTreeItem root = null;
	private iXexecutionTreeItem execPos = null;
	/**
	 * Children are pushed in their sorted order, so the last-sorted child pops first: normal
	 * branches before rollback branches, then the lower priority number, then the shorter path.
	 */
	private Stack<iXexecutionTreeItem> branchStack = new Stack<iXexecutionTreeItem>();
	private boolean isFinished = false;
	/**
	 * Set once step meets action 999; nextBranch reports the walk finished only when this is true.
	 */
	private boolean stopReached = false;
	/**
	 * Assigned only by the four-argument constructor and used only by releaseResult.
	 */
	private DocumentManagerDriver dmd;
	
	public iXexecutionTree(Map actionTransitions, Map rollbackTransition, DocumentManagerDriver dmd, int actionID){
		//Determine the root
		if (actionTransitions.keySet().contains(Integer.valueOf(0))){
			this.root = new iXexecutionTreeItem(0,1,null,0,false);
			//Walk through the dictionary and determine the full tree
			root.makeTree(actionTransitions, rollbackTransition);
			// For a positive actionID the walk is replayed from the root until the position's
			// action ID exceeds actionID. For example, with actionID 5 it steps on until an action
			// such as 6 or 999 is current.
			if (actionID > 0) {
				start();
				while (this.execPos.getActionID() <= actionID) {
					step();
				}
			}
		}
		this.dmd = dmd;
	}
	
	public iXexecutionTree(Map actionTransitions, Map rollbackTransition){
		//Determine the root
		if (actionTransitions.keySet().contains(Integer.valueOf(0))){
			this.root = new iXexecutionTreeItem(0,1,null,0,false);
			//Walk through the dictionary and determine the full tree
			root.makeTree(actionTransitions, rollbackTransition);
		}
	}
	
	/**
	 * Only the position and isFinished are reset; the branch stack and stopReached keep their
	 * values.
	 */
	public iXexecutionTreeItem start(){
		this.execPos = this.root;
		this.isFinished = false;
		return execPos;
	}
	
	public iXexecutionTreeItem step(){
		if (this.execPos == null){
			return null;
		} else if (execPos.getActionID()==999){
            this.stopReached = true;
            if (!this.branchStack.empty()) {
                this.execPos = this.branchStack.pop();
                while (this.execPos != null && this.execPos.isRollbackBranch())
                	this.execPos = this.branchStack.empty() ? null : this.branchStack.pop();
                if (this.execPos == null)
                	this.isFinished = true;
            } else {
                this.isFinished = true;
                this.execPos = null;
            }
            
            return execPos;
		}
		
		List children = execPos.getChildren();

        // A loop item has no children of its own. A loop item therefore jumps back to the ancestor
        // it refers to and continues with that ancestor's children.
        if (children == null && execPos.getLoopRef() != null)
        {
            // The next pop then comes from the ancestor's children, which is how a cycle in the
            // graph is replayed.
            this.execPos = execPos.getLoopRef();
            children = this.execPos.getChildren();
        }
        
		Iterator i = children.iterator();
		
		iXexecutionTreeItem it = null;

		while (i.hasNext()){
			it = (iXexecutionTreeItem)i.next();
			
			// Avoid endless loops, just push sub-branches of current branch
			if (branchStack.contains(it))
				continue;
			
			branchStack.push(it);
		}
		
		// An empty stack here is logged and yields a null position without setting isFinished.
		try {
			this.execPos = (iXexecutionTreeItem)branchStack.pop();
		} catch (Exception e) {
		    LogHelper.generalError(e);
			this.execPos = null;
		}
		return execPos;
	}
	
	/**
	 * Drops pending normal branches down to the nearest rollback branch and makes that branch
	 * current; if none is pending the stack empties and the walk is finished.
	 */
	public iXexecutionTreeItem makeRollback() {
		try {
			while (!((iXexecutionTreeItem)branchStack.peek()).isRollbackBranch())
				branchStack.pop();
			this.execPos = (iXexecutionTreeItem)branchStack.pop();
		} catch (EmptyStackException ese) {
			this.execPos = null;
			this.isFinished = true;
		}
		
		return this.execPos;
	}
	
	public iXexecutionTreeItem nextBranch(){
		if (!branchStack.empty()){
			this.execPos = (iXexecutionTreeItem)branchStack.pop();
		}else{
			// Running out of branches counts as finished only if a stop action was seen earlier.
			this.isFinished=this.stopReached;
			this.execPos=null;
		}
		return execPos;
	}
	
	public iXexecutionTreeItem peekBranch(){
		if (!branchStack.empty()) {
			return (iXexecutionTreeItem)branchStack.peek();
		} else {
			return null;
		}
	}
	
	public void pushBranch(iXexecutionTreeItem it) {
		if (it != null && it instanceof iXexecutionTreeItem)
			branchStack.push(it);
	}
	
	public boolean hasAnotherBranch(){
		return !branchStack.empty();
	}
	
	public boolean isFinished(){
		return isFinished;
	}
	
	public void releaseResult(Hashtable ports)
	{
		Iterator ipi = ports.keySet().iterator();
		Integer ip;
		X4ModuleManager pm;
		while (ipi.hasNext()) {
			ip = (Integer)ipi.next();
			if (!(ports.get(ip) instanceof X4ModuleManager))
				continue; // port 0 holds the text of the To's Action
			pm = (X4ModuleManager)ports.get(ip);
			// A document is kept while the next pending branch is a child of an item with that
			// action ID. For example, a manager for action 4 with a pending item whose parent is
			// action 4 releases nothing.
			if (this.peekBranch() == null || this.peekBranch().getParent().getActionID() != pm.getActionID())
				this.dmd.releaseDocument(pm.getActionID());
		}
	}

	public void printTree(){
		printItem(root);
	}
	
	public String toString(){
		return printItem(root);
	}
	
	/**
	 * Each item renders as '[id] l:length', indented by level, and is emitted just before its
	 * first printed child's text. A leaf therefore returns only its own line, and top-level
	 * branches after the first are separated by a ' |' line.
	 */
	private String printItem(iXexecutionTreeItem item){
		boolean first = true;
		String result="["+item.getActionID()+"] l:"+item.getLength()+"\n";
		String space=" |";
		// Indent examples: level 1 gives ' |', level 2 gives ' |  ', level 3 gives ' |  |  '.
		for (int i = 2;i<(item.getLevel()*2);i++){
			if (i%2==0 && i > 2){
				space += "|";
			}
			space+=" ";
		}
		
		if (item.getLevel()>0){
			if (item.getLevel()>1){
				result=space+"|-"+result;
			}else{
				result=space+"-"+result;
			}
 		}
		
		String chds = "";
		String text = "";
		
		List items = item.getChildren();
		
		if (items != null){
			iXexecutionTreeItem treeitem = null;
			
			Iterator iter = items.iterator();
			
			// Top: we decend into first branch at top
			if (item.getLevel()==0){
				while (iter.hasNext()){
					treeitem = (iXexecutionTreeItem)iter.next();
					// Children on a higher level are only referenced, not descended into
					if (treeitem.getLevel() < item.getLevel()){
						result += space+"|  |-["+treeitem.getActionID()+"]\n";
						continue;
					}
					if (first){
						text=result+printItem(treeitem);
						first=false;
					} else {
						// separate the top-level branches with a line
						text=" |\n"+printItem(treeitem);
					}
					chds+=text;
				}				
			// all others: only the first printed child is prefixed with this item's line
			} else {
				while (iter.hasNext()){
					treeitem = (iXexecutionTreeItem)iter.next();
					// Children on a higher level are only referenced, not descended into
					if (treeitem.getLevel() < item.getLevel()){
						result += space+"|  |-["+treeitem.getActionID()+"]\n";
						continue;
					}
					if (chds.equals("")){
						text=result+printItem(treeitem);
					} else {
						text=printItem(treeitem);
					}
					chds+=text;
				}
			}
		}else{
			chds=result;
		}
		
		return chds;
	}
}
