/*
 * Models one node of a process call tree: each Process holds its name, its child calls, a call
 * count and a link to its parent. Nodes are equal when their names match. This lets contains and
 * getSubProcess find an existing child for a repeated call, and lets isRecursiveProcess spot a
 * name already on the path to the root. printTree renders the subtree as nested HTML list items.
 */
package de.lanritro.integration.util.processdocumentation;

import java.util.ArrayList;
import java.util.List;

public class Process {
	
	private List subProcesses = new ArrayList();
	private String processName = null;
	private int count = 1;
	private boolean isRecursive = false;
	private Process parent = null;
	
	public Process(String processName, Process parent) {
		super();
		this.processName = processName;
		this.parent = parent;
	}
	
	public void addSubProcess ( Process subProcess ) {
		subProcesses.add(subProcess);
	}
	
	public List getSubProcesses () {
		return subProcesses;
	}

	public String getProcessName() {
		return processName;
	}
	
	public String toString () {
		// For "a/b/c" with count 3 the result is "c (3x) in a/b"; the name is expected to contain
		// a "/".
		String result = processName.substring(processName.lastIndexOf("/")+1);
		if (count>1) result += " ("+count+"x)";
		result += " in "+ processName.substring(0,processName.lastIndexOf("/"));
		return result;
	}
	
	public void incCount () {
		count++;
	}
	
	public String printTree () {
		String result = "<li> ";
		if (this.isRecursive) result += "[R] ";
		result += this.toString();
		if (subProcesses.size()>0) {
			result += "<ul>";
			for (int i=0; i<subProcesses.size(); i++) {
				Process subProcess = (Process) subProcesses.get(i);
				result += subProcess.printTree();
			}
			
			result += "</ul>";
		}
		result += "</li>";
		
		return result;
	}
	
	public boolean contains ( Process proc ) {
		for (int i=0; i<subProcesses.size(); i++) {
			Process subProcess = (Process) subProcesses.get(i);
			if (subProcess.equals(proc)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Return the subProcess, with the same processName as proc
	 * If not found, null is returned
	 */
	public Process getSubProcess ( Process proc ) {
		for (int i=0; i<subProcesses.size(); i++) {
			Process subProcess = (Process) subProcesses.get(i);
			if (subProcess.equals(proc)) {
				return subProcess;
			}
		}
		
		return null;
	}
	
	public boolean equals (Object obj) {
		if (obj instanceof Process && processName.equals(((Process)obj).getProcessName())) return true;
		return false;
	}
	
	/**
	 * Hashes the name alone so that it agrees with equals.
	 */
	public int hashCode() {
		return processName.hashCode();
	}

	public boolean isRecursive() {
		return isRecursive;
	}

	public void setRecursive(boolean isRecursive) {
		this.isRecursive = isRecursive;
	}

	public boolean isRecursiveProcess(Process process) {
		// Checks this node, then its parent, and so on up to the root, whose parent is null.
		if (this.equals(process)) return true;
		else {
			if (parent!=null) return parent.isRecursiveProcess(process);
		}
		return false;
	}
	
}
