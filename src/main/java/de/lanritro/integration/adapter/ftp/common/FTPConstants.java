/*
 * Shared FTP constants: transfer type codes, connect mode names, the CRLF line ending, the control
 * port, label prefixes for timing and size values, and integer status codes.
 */
package de.lanritro.integration.adapter.ftp.common;

public class FTPConstants {
	public static final String ASCII_TRANSFER_TYPE = "A";
	public static final String BINARY_TRANSFER_TYPE = "I";
	
	public static final String PASSIVE_CONNECT_MODE = "PASV";
	public static final String ACTIVE_CONNECT_MODE = "ACTV";
	
	public static final String EOL = "\r\n";
	public static final int CONTROL_PORT = 21;
	
	public static final String TOTAL_CONNECTION_TIME = "totalConnectionTime:";
	public static final String TRANSFER_CONNECTION_TIME = "transferConnectionTime:";
	public static final String FILE_SIZE = "transferedFileSize:"; 
	
	// Status Codes
	public static final int STATUS_OK =  1;
	public static final int STATUS_ERROR = -1;
	/**
	 * FTPResponse starts with this status and keeps it until its status field is set.
	 */
	public static final int STATUS_BEFORE_STARTING = 9;
	public static final int STATUS_AFTER_CONNECT = 8;
	public static final int STATUS_AFTER_LOGIN = 7;
	public static final int STATUS_AFTER_SETTINGS = 6;
	public static final int STATUS_AFTER_TRANSFER = 5;
	public static final int STATUS_NO_FILE = 2;
}
