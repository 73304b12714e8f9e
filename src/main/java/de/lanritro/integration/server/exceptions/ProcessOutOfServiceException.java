/*
 * Remote exception that names a process out of service, either directly or as user ID and workflow
 * name joined by a slash.
 */
package de.lanritro.integration.server.exceptions;

import java.rmi.RemoteException;

/**
 * Thrown when a process is out of service.
 */
public class ProcessOutOfServiceException extends RemoteException {

    private static final long serialVersionUID = -7503018724931513683L;

    private String processName = "";

    public ProcessOutOfServiceException(String processName) {
        this.processName = processName;
    }

    public ProcessOutOfServiceException(String userID, String workflowName) {
        this.processName = userID + "/" + workflowName;
    }

    /**
     * The message is built from the stored name; for example ("u1", "wf") yields "Process u1/wf is
     * out of service".
     */
    public String getMessage() {
        return "Process " + processName + " is out of service";
    }
}
