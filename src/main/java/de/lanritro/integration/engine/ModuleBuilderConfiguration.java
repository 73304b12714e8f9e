/*
 * Holds the settings ModuleBuilder needs to create one module: name, action id, engine context,
 * label, parameter map and a transaction flag. All fields are plain get/set pairs, and
 * serialization uses the default field form. getClassName derives the implementation class name
 * from the module name.
 */
package de.lanritro.integration.engine;

import de.lanritro.integration.engine.context.api.EngineContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Class containing module parameters. It is used by moduleBuilder to init modules.
 * 
 */
public class ModuleBuilderConfiguration implements Serializable{

	private static final long serialVersionUID = -812902690741186645L;
	private String moduleName;
	private int actionID;
	private EngineContext engineCTX;
	private String label;
	private Map parameters;
	/**
	 * Defaults to false until set.
	 */
	private boolean inTransaction = false;
	
	
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public int getActionID() {
		return actionID;
	}
	public void setActionID(int actionID) {
		this.actionID = actionID;
	}
	public EngineContext getEngineCTX() {
		return engineCTX;
	}
	public void setEngineCTX(EngineContext engineCTX) {
		this.engineCTX = engineCTX;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Map getParameters() {
		return parameters;
	}
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}
	public boolean isInTransaction() {
		return inTransaction;
	}
	public void setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}
	
	/**
	 * Explicitly delegates to default serialization, so every non-transient field, including the
	 * context and parameter map, must itself be serializable.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException{
		oos.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException{
		ois.defaultReadObject();
	}
	
	/**
	 * The module name is lower-cased before lookup, so "FileReader" is looked up as "filereader";
	 * a name with no mapping is returned in lower case. It requires a non-null module name.
	 */
	public String getClassName(){
		return ClassNameTranslator.getInstance().getClassName(moduleName.toLowerCase());
	}
	
	@Override
	public String toString(){
		// Produces text such as copy[id=5, label=main, par={a=1}]; because String.concat and
		// getParameters().toString() are used, label and parameters must be non-null.
		return this.getModuleName()
				  .concat("[id=")
				  .concat(Integer.toString(this.getActionID()))
				  .concat(", label=")
				  .concat(this.getLabel())
				  .concat(", par=")
				  .concat(this.getParameters().toString())
				  .concat("]");
	}
}
