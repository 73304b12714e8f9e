/*
 * Exposes ProcessContext's registration and removal of the thread's engine context; each
 * createProcessContext needs a matching closeProcessContext.
 */
package de.lanritro.integration.adapter.core;

import de.lanritro.integration.engine.context.api.EngineContext;

public class OldAdapterFramework {

	public static void createProcessContext(EngineContext engineCtx) {
		ProcessContext.mySetEngineContecxt(engineCtx);
	}
	
	public static void closeProcessContext() {
		ProcessContext.close();
	}
}
