package de.lanritro.integration.engine;

/**
 * Action states. Used by X4Module & Manager.
 */

public interface X4ModuleStates {

	/** during execution of the module the assigned action successfully was executed and has result.*/
	public static final int EXECUTION_OK = 1;

	/** during execution of the module the assigned action successfully was executed but has no result. */
	public static final int EXECUTION_OK_WITH_NO_RESULT = 0;

	/** during execution of the module the assigned action was executed with an error. */
	public static final int EXECUTION_ERROR = -1;

	/** transaction of the action failed. */
	public static final int TRANSACTION_ERROR = -2;

	/** module has not been executed. */
	public static final int NOT_EXECUTED_ERROR = -999;

	/** module was skipped because of the condition. */
	public static final int SKIPED_BY_CONDITION = 999;
}
