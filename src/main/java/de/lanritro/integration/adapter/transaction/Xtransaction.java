/*
 * Runs begin, commit or rollback on the engine context's user transaction, picked by the "action"
 * parameter, and reports the outcome through the inherited status field and the context's
 * transaction flag. executeAction first merges the dynamic input parameters into params, then
 * parses them, then dispatches on the action. The input document is passed through as the result
 * unless the transaction call throws, in which case the result becomes a document holding the
 * exception text.
 */
package de.lanritro.integration.adapter.transaction;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class Xtransaction extends X4ModuleImpl implements X4Module, X4ModuleStates {
    private static final long serialVersionUID = -6044357203320223969L;

    private static final Logger logger = Logger.getLogger(Xtransaction.class);

    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    // operations
    private static final String BEGIN = "begin";
    private static final String COMMIT = "commit";
    private static final String ROLLBACK = "rollback";

    // properties
    private String action;
    /**
     * Only values above 0 are applied on begin. The field is not reset when "timeout" is absent,
     * so a value parsed on an earlier call of the same instance stays in effect.
     */
    private transient int Timeout = 0;


    /**
     * Returns false after logging when "action" is absent. A "timeout" value that is not an
     * integer makes Integer.parseInt throw NumberFormatException out of executeAction before any
     * transaction call is made.
     */
    private boolean parseParameters() {
        if (!params.containsKey("action")) {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC
                    .getActionLabel(), "action"));
            return false;
        }
        else {
            action = (String)params.get("action");
            if (params.containsKey("timeout")) {
                Timeout = Integer.parseInt((String)params.get("timeout"));
            }
        }
        return true;
    }

    public void executeAction() throws iXconException {
        // Must run before parseParameters so that dynamic "action" or "timeout" values override
        // the static ones.
        addDynParams();

        result = input; // pass through the input document

        // without "action" the module ends with an error status
        if (!parseParameters()) {
            status = -1;
            return;
        }

        // status: 1 = ok, 0 = no user transaction available, -1 = error
        if (action.trim().equalsIgnoreCase(BEGIN)) {
            try {
                // The timeout is set before begin so that it applies to the transaction being
                // started; for example, timeout "30" passes 30, while "0" or an absent key skips
                // the call.
                if (Timeout>0) engineCTX.getUserTX().setTransactionTimeout(Timeout);
                engineCTX.getUserTX().begin();
                engineCTX.setTxFlag(true);
                status = 1;
            }
            catch (NullPointerException ne) {
                engineCTX.setTxFlag(false);
                status = 0;
            }
            catch (Exception e) {
                status = -1;
                engineCTX.setTxFlag(false);
                LogHelper.generalError(e);
                // Replaces the passed-through input so the caller receives the exception text as a
                // UTF-8 document.
                result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
            }
        }
        else if (action.equalsIgnoreCase(COMMIT)) {
            try {
                engineCTX.getUserTX().commit();
                engineCTX.setTxFlag(false);
                status = 1;
            }
            catch (NullPointerException ne) {
                engineCTX.setTxFlag(false);
                status = 0;
            }
            catch (Exception e) {
                status = -1;
                engineCTX.setTxFlag(false);
                LogHelper.generalError(e);
                result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
            }
        }
        else if (action.equalsIgnoreCase(ROLLBACK)) {
            try {
                engineCTX.getUserTX().rollback();
                engineCTX.setTxFlag(false);
                status = 1;
            }
            catch (NullPointerException ne) {
                engineCTX.setTxFlag(false);
                status = 0;
            }
            catch (Exception e) {
                status = -1;
                engineCTX.setTxFlag(false);
                LogHelper.generalError(e);
                result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
            }
        }
        else {
            logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"), MDC
                    .getActionLabel(), action));
            // An unknown action throws instead of setting status -1, so the caller sees an
            // exception rather than an error status.
            throw new UnsupportedOperationException("Operation [" + action + "] is not supported.");
        }
    }

    /**
     * The module holds no resources of its own, so there is nothing to release.
     */
    public void cleanUp() {
        // do nothing
    }


    /**
     * Copies the dynamic input parameters into the module parameters.
     */
    private void addDynParams() {
        logger.debug("addDynParams - entry");

        // A null map skips the copy, and a dynamic key equal to an existing params key overwrites
        // that entry.
        if (super.inputDynParams != null) {
            Iterator i = super.inputDynParams.keySet().iterator();
            while (i.hasNext()) {
                Object key = i.next();
                Object val = super.inputDynParams.get(key);

                super.params.put(key, val);
            }
        }

        logger.debug("addDynParams - exit");
    }
}
