/*
 * Remote exception that names the process over its instance limit, either directly or as user ID
 * and workflow name joined by a slash.
 */
package de.lanritro.integration.server.exceptions;

import java.rmi.RemoteException;

/**
 * Thrown when max instance value for this process exceeded
 */
public class ProcessInstanceLimitException extends RemoteException {

    private static final long serialVersionUID = 884218074389231826L;

    private String processName = "";

    public ProcessInstanceLimitException(String processName) {
        this.processName = processName;
    }

    public ProcessInstanceLimitException(String userID, String workflowName) {
        this.processName = userID + "/" + workflowName;
    }

    /**
     * The message is built from the stored name on each call; for example ("u1", "wf") gives
     * "Process u1/wf exceeded instance limit".
     */
    public String getMessage() {
        return "Process " + processName + " exceeded instance limit";
    }
}
