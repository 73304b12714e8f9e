/*
 * Remote exception that names the missing process, either directly or as user ID and workflow name
 * joined by a slash, and builds its message from that name.
 */
package de.lanritro.integration.server.exceptions;

import java.rmi.RemoteException;

/**
 * Thrown on request of a process info that is not registered.
 */
public class ProcessInfoNotFoundException extends RemoteException {

    private static final long serialVersionUID = -8701331046331620301L;

    private final String processName;

    public ProcessInfoNotFoundException(String processName) {
        this.processName = processName;
    }

    public ProcessInfoNotFoundException(String userID, String workflowName) {
        this.processName = userID + "/" + workflowName;
    }

    /**
     * The message is built here rather than passed to super; for example user "u1" with workflow
     * "wf" gives "Process u1/wf is not registered".
     */
    public String getMessage() {
        return "Process " + processName + " is not registered";
    }
}
