/*
 * Drives one debug run: start it with or without an input document, step into or over actions,
 * cancel it, and fetch output documents by reference.
 */
package de.lanritro.integration.engine.debug.api;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4Document;

public interface Session {
    public InitResult startDebugWithInput(X4Document doc);

    public InitResult startDebug();

    public StepResult stepInto();

    public StepResult stepOver();

    public void cancel();

    public Document getOutputDocument( DocRef paramDocRef);

    public X4engine getCurrentlyExecutedEngine();
}
