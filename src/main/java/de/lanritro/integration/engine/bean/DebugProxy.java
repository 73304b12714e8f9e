/*
 * A facade that ties one debug session to its own debug context and puts that context back on the
 * calling thread before every operation. The constructor registers the context, builds the session
 * through SessionBuilder and stores the session in the context. Each later method repeats
 * DebugCtxUtil.init(debugCtx) and then delegates to the session, so the session sees this proxy's
 * context whichever thread carries the call.
 */
package de.lanritro.integration.engine.bean;

import com.Ostermiller.util.Base64;

import de.lanritro.integration.engine.debug.api.DocRef;
import de.lanritro.integration.engine.debug.api.Document;
import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.Session;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.debug.impl.SessionBuilder;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Short explanation:  it is a Facade to all the things that a debug client might need
 *
 * Reason: a proxy adds the thread local debug context and provides the context to the methods.  
 *
 */
public class DebugProxy implements Serializable{
	private static final long serialVersionUID = -6255687443623494237L;
	private Session debugSession = null;
	private DebugCtxUtil.DebugCtxAssociatedWithExecThread debugCtx = new DebugCtxUtil.DebugCtxAssociatedWithExecThread();

	public DebugProxy(String userId, String path, String fileName, String wrkId) {
		// The context is installed before the session is built, so building already runs with it.
		DebugCtxUtil.init(debugCtx);
		this.debugSession = new SessionBuilder().buildSession(userId, path, fileName, wrkId);
		debugCtx.setSession(debugSession);
	}

	public InitResult startDebug() throws RemoteException{
		// The cast picks the String overload, and null means the debug run starts without an input
		// document.
		return startDebugWithInput((String)null);
	}
		
	public InitResult startDebugWithInput(String input) throws RemoteException{
		DebugCtxUtil.init(debugCtx);
		X4Document doc=null;
		if (input != null){
			// The input arrives Base64-encoded, and the decoded bytes become an X4Document with no
			// encoding or content type given.
			doc = X4DocumentFactory.createX4Document(Base64.decode(input), null, null);
		}
		return debugSession.startDebugWithInput(doc);
	}


	public StepResult stepInto(){
		DebugCtxUtil.init(debugCtx);
		return debugSession.stepInto();
	}

	public StepResult stepOver(){
		DebugCtxUtil.init(debugCtx);
		return debugSession.stepOver();
	}

	public void cancel(){
		DebugCtxUtil.init(debugCtx);
		debugSession.cancel();
	}

	public de.lanritro.integration.engine.debug.api.Document getOutputDocument(DocRef docRef){
		DebugCtxUtil.init(debugCtx);
		return debugSession.getOutputDocument(docRef);
	}

}
