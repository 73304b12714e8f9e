package de.lanritro.integration.engine.engineinterceptor.api;

import de.lanritro.integration.engine.X4engine;

/**
 * Wraps an engine in an interceptor.
 */
public interface InterceptorBuilder {

	/**
	 * @return the engine that intercepts the calls and hands them on to the
	 *         given one
	 */
	public X4engine attachInterceptor(X4engine engine);
}
