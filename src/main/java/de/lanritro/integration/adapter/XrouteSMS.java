/*
 * Sends one SMS through a serial-port SMS service that is looked up in JNDI. execute accepts only
 * the "send" action; send copies port, baud, recipient and text from the parameter table into
 * instance fields, and doSend then passes those fields to the service and turns its return code
 * into the status. The fields are shared between these steps, so send must fill them before doSend
 * reads them. Callers learn the outcome from getStatus (1 success, -1 failure), because both a
 * successful send and a rejected one return null from execute.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.services.sms.i_iXsms;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * This class controls a send instruction to xroute sms module from xadman.
 * @linked XrouteInterface
 * @depends de.lanritro.integration.server.services.sms.i_iXsms
 * @depends de.lanritro.integration.server.Keywords
 */
public class XrouteSMS implements XrouteInterface, Serializable
{
    private static final long serialVersionUID = -4789093461912865304L;
    private static final String CLASS_NAME = "[iXrouteSMS]";
    /**
     * Set back to 1 only at the start of a real send attempt; every failure path sets -1.
     */
    private int status = 1;
    //Transmit result codes
    private static final int UNKNOWN = 0;
    private static final int BLOCK_MODE = 3;
    private static final int xroute_at_commands_not_supported = 4;
    private static final int xroute_serial_port_not_opened = 5;

    /**
     * Defaults, overwritten by every call to send.
     */
    private String   message_to   = "";
    private String   message_text = "";
    private String   port         = "com1";
    private int      baud         = 19200;

    private static final Logger       logger   = Logger.getLogger(XrouteSMS.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    public X4Document execute(Hashtable params)
    {
        // Compared ignoring case, so "SEND" and "Send" are accepted too.
        String action = params.get("action").toString();

        if (action.equalsIgnoreCase("send"))
        {
            this.send(params);
        }
        else
        {
            logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"), new Object[] {MDC.getActionLabel(), action}));
            this.status = -1;
            // Only an unsupported action gets an error document back; failures inside send are
            // reported through the status alone.
            return X4DocumentFactory.createX4Document("Unsupported operation.", "UTF-8", null);
        }

        return null;
    }

    public void init() {}

    public boolean Activate() {return true;}
    public boolean Passivate() {return true;}

    public int getStatus() {return this.status;}

    /**
     * Checks the required parameters in the order port, baud, to. The first one missing is logged,
     * the status is set to -1 and nothing is sent. The text is optional.
     */
    private String send(Hashtable params)
    {
        logger.debug("[iXrouteSMS] Preparing SMS");
        // validate the params
        this.port = (String)params.get("port");

        if (this.port == null)
        {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {MDC.getActionLabel(), "port"}));
            this.status = -1;
            return null;
        }

        String str_baud = (String)params.get("baud");
        if (str_baud == null)
        {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {MDC.getActionLabel(), "baud"}));
            this.status = -1;
            return null;
        }
        // A value such as "19200" becomes 19200; a non-numeric value throws NumberFormatException,
        // which is not caught in this class.
        this.baud = Integer.parseInt(str_baud);

        this.message_to = (String)params.get("to");
        if (this.message_to == null)
        {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {MDC.getActionLabel(), "to"}));
            this.status = -1;
            return null;
        }

        this.message_text = (String)params.get("text");
        if (this.message_text == null)
        {
            // A missing text is sent as the literal word "empty" rather than rejected.
            this.message_text = "empty";
        }

        String file = "";

        // Cleared here so that only doSend can mark this attempt as failed.
        this.status = 1;
        this.doSend();

        return null;
    }

    private void doSend()
    {
        try
        {
            // A new default JNDI context is created for every send.
            Context context = new InitialContext();
            i_iXsms mobile = null;
            mobile = (i_iXsms)context.lookup(Keywords.IXSMS);

            // The service receives the fields that send has just filled and returns a result code.
            int mode = mobile.sendWholeMessage(this.port, this.baud, this.message_to, this.message_text);

            // Example: a return of 3 logs the block-mode error and sets the status to -1, while a
            // return of 1 matches no branch and leaves the status at 1.
            if (mode == UNKNOWN)
            {
                logger.error(bundle.getString("xroute_device_general_connection_error"));
                this.status = -1;
                return;
            }
            else if (mode == BLOCK_MODE)
            {
                logger.error(bundle.getString("xroute_block_mode_error"));
                this.status = -1;
                return;
            }
            else if (mode == xroute_at_commands_not_supported)
            {
                logger.error(bundle.getString("xroute_at_commands_not_supported"));
                this.status = -1;
                return;
            }
            else if (mode == xroute_serial_port_not_opened)
            {
                logger.error(bundle.getString("xroute_serial_port_not_opened"));
                this.status = -1;
                return;
            }
        }
        catch(Exception ex)
        {
            // Covers a failed lookup, a binding that is not an i_iXsms, and errors thrown by the
            // service; the log names the operation "send" and gives the exception message.
            logger.error(MessageFormat.format(bundle.getString("xroute_xroutesms_failed_operation"), new Object[] {"send", ex.getMessage()}), ex);
            this.status = -1;
            return;
        }
    }
}
