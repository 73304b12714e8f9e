/*
 * Creates workflow process engines for top-level runs and sub-process runs, and wraps each new
 * X4engineImpl in a chain of interceptors before returning it. Sub-process variants also set the
 * sub-process flag. Every public method ends in attachAspects. That method reads the thread's
 * debug context once to pick a builder list, then passes the engine through each builder in order.
 * The builder instances sit in static lists and are shared by all engines created here.
 */
package de.lanritro.integration.engine;

import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.engineinterceptor.api.InterceptorBuilder;
import de.lanritro.integration.engine.engineinterceptor.impl.ContextVariablesClosingInterceptorBuilder;
import de.lanritro.integration.engine.engineinterceptor.impl.InitializationInterceptorBuilder;
import de.lanritro.integration.engine.engineinterceptor.impl.ProcessEventGeneratorInterceptorBuilder;
import de.lanritro.integration.engine.engineinterceptor.impl.StepIntoInterceptorBuilder;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

public class X4engineFactory {
	/**
	 * Order matters here, because each builder wraps the engine returned by the builder before it.
	 */
	private static final List standardAspectBuilders = Arrays.asList(new InterceptorBuilder[] {
				new ContextVariablesClosingInterceptorBuilder(), new InitializationInterceptorBuilder(), 
				new ProcessEventGeneratorInterceptorBuilder()});

	/**
	 * The same three builders in the same order, plus StepIntoInterceptorBuilder last, so it
	 * receives the engine already wrapped by the other three.
	 */
	private static final List stepIntoAspectBuilders = Arrays.asList(new InterceptorBuilder[] {
			new ContextVariablesClosingInterceptorBuilder(), new InitializationInterceptorBuilder(),
			new ProcessEventGeneratorInterceptorBuilder(), new StepIntoInterceptorBuilder()});

	public static X4engine createProcessInstance(String userId, String wrkFile, int wrkId, long PID, UserTransaction ut, Map processCTXInitParams, X4Document input, Object initParams, int startAction){
		X4engineImpl engine = new X4engineImpl(userId, wrkFile, wrkId, PID, ut, processCTXInitParams, input, initParams, startAction);
		return attachAspects(engine);
	}

	public static X4engine createProcessInstance(String userId, String wrkFile, int wrkId, long PID, UserTransaction ut, X4Document input, Object initParams, int startAction){
		X4engineImpl engine = new X4engineImpl(userId, wrkFile, wrkId, PID, ut, input, initParams, startAction);
		return attachAspects(engine);
	}

	public static X4engine createSubProcessInstance(String userId, String wrkFile, int wrkId, long PID, UserTransaction ut, Map processCTXInitParams, X4Document input, Object initParams, int startAction){
		// The flag is set before wrapping, because attachAspects returns only an X4engine, not the
		// implementation.
		X4engine engine = new X4engineImpl(userId, wrkFile, wrkId, PID, ut, processCTXInitParams, input, initParams, startAction);
		((X4engineImpl)engine).setSubProcessFlag(true);
		engine = attachAspects(engine);
		return engine;
	}

	public static X4engine createSubProcessInstance(String userId, String wrkFile, int wrkId, long PID, UserTransaction ut, X4Document input, Object initParams){
		// This overload takes no start action and always passes 0.
		X4engine engine = new X4engineImpl(userId, wrkFile, wrkId, PID, ut, input, initParams, 0);
		((X4engineImpl)engine).setSubProcessFlag(true);
		engine = attachAspects(engine);
		return engine;
	}
	
	/**
	 * Example: with the standard list, the engine goes to ContextVariablesClosing, then
	 * Initialization, then ProcessEventGenerator, and each return value replaces the engine
	 * variable.
	 */
	private static X4engine attachAspects(X4engine engine, List aspectBuilders){		
		for (Iterator it = aspectBuilders.iterator(); it.hasNext();) {
			InterceptorBuilder interceptorBuilder = ( InterceptorBuilder) it.next();
			engine = interceptorBuilder.attachInterceptor(engine);
		}
		return engine;
	}
	
	private static X4engine attachAspects(X4engine engine){	
		// An engine created while step-into is pending gets the four-builder chain.
		if (DebugCtxUtil.isGoingToStepInto()){
			return attachAspects(engine, stepIntoAspectBuilders);
		}else{
			return attachAspects(engine, standardAspectBuilders);
		}
	}
}
