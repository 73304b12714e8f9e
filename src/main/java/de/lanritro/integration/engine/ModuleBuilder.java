/*
 * Creates a workflow module from a ModuleBuilderConfiguration. The class name is resolved from the
 * configuration, an instance is made through its public no-argument constructor, and it is
 * initialised with the action id, module name, context, label and parameters. The result is then
 * wrapped in the interceptor chain from ChainBuilder. The time taken to build it is logged at
 * debug level.
 */
package de.lanritro.integration.engine;

import de.lanritro.integration.engine.interceptor.impl.ChainBuilder;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Class for building modules.
 * 
 */
public class ModuleBuilder implements Serializable{

	private static final long serialVersionUID = -942699623098368924L;
	private ModuleBuilderConfiguration moduleConfig;
	private static final Logger logger = Logger.getLogger(ModuleBuilder.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	/**
	 * Constructor to init module builder.
	 * @param config module initialization values
	 */
	public ModuleBuilder(ModuleBuilderConfiguration config) throws NullPointerException{
		// A null configuration is rejected here, so every later moduleConfig access can assume it
		// is present.
		if(config == null){throw new NullPointerException("config is null");}
		this.moduleConfig = config;
	}
	
	/**
	 * Creates module and adds needed interceptors.
	 * 
	 * @return initialized module ready to be used by appropriate engine
	 */
	public X4Module buildModule(){
		// The plain action module is built first, then passed to ChainBuilder, whose returned
		// module is what callers get.
		X4Module m = ChainBuilder.getInstance().buildChain(this.buildActionModule());
		
		return m;
	}
	
	/**
	 * Creates action module via reflection from the configured class name.
	 */
	private X4Module buildActionModule(){
		long start = System.currentTimeMillis();
		Class param[] = new Class[0]; 
		Class actionClass = null;
		try {
			// getClassName lower-cases the module name and maps it through ClassNameTranslator, so
			// the configured name need not be the Java class name.
			actionClass = Class.forName(moduleConfig.getClassName());
		} catch (ClassNotFoundException e) {
			LogHelper.generalError(e);
		}
		Constructor actionConstructor = null;
		try {
			// Only a public constructor with no parameters is accepted; a missing one becomes an
			// IllegalStateException.
			actionConstructor = actionClass.getConstructor(param);
		} catch (SecurityException e1) {
			LogHelper.generalError(e1);
			throw e1;
		} catch (NoSuchMethodException e1) {
			LogHelper.generalError(e1);
			throw new IllegalStateException(e1);
		}
		Object params[] = new Object[0];
		X4ModuleImpl action = null;
		try { 
			action = (X4ModuleImpl)actionConstructor.newInstance(params);
			// Initialisation sets id and name right after construction, before context, label and
			// parameters are applied.
			action.initX4Module(moduleConfig.getActionID(),moduleConfig.getModuleName());
		} catch (InvocationTargetException e) {
			LogHelper.generalError(e);
		} catch (IllegalArgumentException e) {
			LogHelper.generalError(e);
		} catch (IllegalAccessException e) {
			LogHelper.generalError(e);
		} catch (InstantiationException e) {
			LogHelper.generalError(e);
		}
		action.setContext(moduleConfig.getEngineCTX());
		action.setLabel(moduleConfig.getLabel());
		// Action ids 0 and 999 skip the parameter check; for any other id, setParameters returning
		// false aborts the build with InvalidParameterException.
		if(action.getActionID() != 0 && 
		   action.getActionID() != 999 && 
		   !action.setParameters(moduleConfig.getParameters())){
			throw new InvalidParameterException("Missing required parameters");
		}
		long creating_time = System.currentTimeMillis()-start;
		// The label is logged when set, otherwise the module name; for example, label null and
		// name "copy" logs "copy".
		logger.debug(MessageFormat.format(bundle.getString("module_build_time"), 
				moduleConfig.getLabel() == null ? moduleConfig.getModuleName() : moduleConfig.getLabel(), 
				new Long(creating_time)));
		return (X4Module)action;
	}

	/**
	 * @return the moduleConfig
	 */
	public ModuleBuilderConfiguration getModuleConfig() {
		return moduleConfig;
	}
	
}
