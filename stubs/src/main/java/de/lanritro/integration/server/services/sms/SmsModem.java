/*
 * Stand-in for the GSM modem service of the server (i_iXsms): the real service drives a GSM modem
 * on a serial port, a device that can't be had here. This one answers as that service does for
 * the one modem it is configured with, and records each short message it would send in the log
 * (logger de.lanritro.integration.server.services.sms) instead of sending it.
 */
package de.lanritro.integration.server.services.sms;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class SmsModem extends UnicastRemoteObject implements i_iXsms {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SmsModem.class);

	/** answers of sendWholeMessage */
	private static final int UNKNOWN = 0, SENT = 1, AT_COMMANDS_NOT_SUPPORTED = 4, PORT_NOT_OPENED = 5;

	/** the rates at which a GSM modem answers AT commands */
	private static final int[] BAUD_RATES = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };

	/** characters of one short message */
	private static final int SMS_LENGTH = 160;

	private final String modemPort;

	/**
	 * @param modemPort the serial port the modem is on, e.g. COM1
	 */
	public SmsModem(String modemPort) throws RemoteException {
		super();
		this.modemPort = modemPort;
	}

	/**
	 * Sends the text in messages of 160 characters: 5 when no modem is on the port, 4 when the
	 * modem doesn't answer AT commands at that baud rate, 0 when the modem refuses the number,
	 * else 1.
	 */
	public synchronized int sendWholeMessage(String port, int baud, String to, String text) {
		if (!modemPort.equalsIgnoreCase(port))
			return PORT_NOT_OPENED;
		if (Arrays.binarySearch(BAUD_RATES, baud) < 0)
			return AT_COMMANDS_NOT_SUPPORTED;
		if (!to.matches("\\+?[0-9]+"))
			return UNKNOWN;
		for (int i = 0; i < text.length(); i += SMS_LENGTH)
			logger.info("SMS to " + to + " on " + port + " at " + baud + " baud: "
					+ text.substring(i, Math.min(text.length(), i + SMS_LENGTH)));
		return SENT;
	}
}
