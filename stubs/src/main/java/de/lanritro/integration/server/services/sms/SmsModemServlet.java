/*
 * Starts the stand-in of the GSM modem service (SmsModem) with the web app: when x4.server.sms.port
 * names the modem's serial port, it binds the service under Keywords.IXSMS in the server's
 * registry (x4.server.jndi), where XrouteSMS looks it up. The real service and its start aren't in
 * the tree.
 */
package de.lanritro.integration.server.services.sms;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.iXserv;
import de.lanritro.integration.server.iXservClient;
import de.lanritro.integration.util.config.X4ConfigFactory;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class SmsModemServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SmsModemServlet.class);

	public void init() throws ServletException {
		String port = X4ConfigFactory.get().getValue("x4.server.sms.port");
		if (port == null || port.trim().length() == 0)
			return;
		try {
			// the server starts the registry when none runs
			iXserv.getServer();
			iXservClient.rebind(Keywords.IXSMS, new SmsModem(port.trim()));
			logger.info("SMS modem stand-in on " + port.trim() + " bound as " + Keywords.IXSMS);
		} catch (Exception e) {
			LogHelper.generalError(e);
			throw new ServletException(e);
		}
	}
}
