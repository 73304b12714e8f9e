/*
 * Starts the configured TCP listeners when the servlet is initialised and stops them when it is
 * destroyed. init asks parseConfig for the listener entries read from the repository, then creates
 * one TcpStarter per entry and runs each on its own thread. Started listeners are kept in
 * starterList so destroy can call stopPort on each. The workflow server and repository client are
 * obtained once in the constructor and shared by all listeners.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.server.iXserv;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Class for TCP Starter servlet that have to be treated as singelton.
 */
public class TcpStarterServlet extends HttpServlet {

    private static final long serialVersionUID = 8568424736537280526L;

    private static final Logger logger = TcpStarter.logger;

    private iXserv x4;

    /** Xindice/Xstore client for receiving the configuration. */
    private Xstore xstore;

    /**
     * Holds only listeners whose socket bound; filled in init and read by destroy.
     */
    private List<TcpStarter> starterList;

    public TcpStarterServlet() {
        this.x4 = iXserv.getServer();
        this.xstore = new XstoreClient();
        this.starterList = new ArrayList<TcpStarter>();
    }

    @Override
    public void init() throws ServletException {

        final List<TcpStarter.TcpConfig> portconfigs = new ArrayList<TcpStarter.TcpConfig>();
        // True when at least one entry was invalid.
        final boolean error = parseConfig(portconfigs);
        logger.debug("configuration parsed");
        // A single invalid entry prevents all listeners from starting, valid ones included.
        if (!error) {
            for (final TcpStarter.TcpConfig config : portconfigs) {
                try {
                    // A port already in use throws here; only that entry is skipped and the others
                    // still start.
                    final TcpStarter starter = new TcpStarter(this.x4, config);
                    Thread thread = new Thread(starter, "X4_TCP_Starter_" + config.port + " "
                        + config.x4User + ":/" + config.x4Process);
                    thread.start();
                    this.starterList.add(starter);
                } catch (IOException e) {
                    logger.warn(String.format(
                        "Problems during start of TCP Starter: %1$s#%2$d process %3$s/%4$s",
                        config.ip, config.port, config.x4User, config.x4Process),
                        e);
                }
            }
        }
    }

    private boolean parseConfig(List<TcpStarter.TcpConfig> portconfigs) throws ServletException {
        boolean error = false;
        try {
            SAXReader reader = new SAXReader();
            Document doc = reader.read(this.xstore.selectBinary("0", "tcpstarter.xml"));
            Element root = doc.getRootElement();
            List<Element> elements = root.elements();
            for (Element element : elements) {
                try {
                    TcpStarter.TcpConfig portconf = new TcpStarter.TcpConfig();
                    // A missing or non-numeric attribute throws NumberFormatException, caught
                    // below as a bad entry.
                    portconf.port = asInt(element, "port");
                    // Port 0 is accepted; ServerSocket then binds to a port chosen by the system.
                    if (portconf.port <= 0xFFFF && portconf.port >= 0) {
                        portconf.x4User = element.attributeValue("x4User");
                        if (portconf.x4User == null || portconf.x4User.length() == 0) {
                            throw new IllegalArgumentException("x4user must be nonempty");
                        }
                        portconf.x4Process = element.attributeValue("x4Process");
                        // Any exception from this server check marks the entry as bad.
                        this.x4.checkAvailability(portconf.x4User, portconf.x4Process);
                        String ipString = element.attributeValue("ip");
                        // Without an ip attribute the listener binds to all local addresses.
                        if (ipString != null) {
                            portconf.ip = InetAddress.getByName(ipString);
                        }
                        portconfigs.add(portconf);
                        logger.info(String
                            .format("Listener added: %1$s#%2$d process %3$s/%4$s", portconf.ip,
                                portconf.port, portconf.x4User, portconf.x4Process));
                    } else {
                        throw new IllegalArgumentException("port is out of range [0-65535]");
                    }
                } catch (Exception e) {
                    logger.error(
                        "Incorrect configuration entry: " + element.asXML(),
                        e);
                    error = true;
                }
            }
        } catch (final DocumentNotFoundException e) {
            throw new ServletException("Problems while initializing TCP Starter.", e);
        } catch (DocumentException e) {
            throw new ServletException("Problems while initializing TCP Starter.", e);
        }
        return error;
    }

    private int asInt(final Element element, final String name) {
        String portString = element.attributeValue(name);
        return Integer.parseInt(portString);
    }

    @Override
    public void destroy() {
        // Closes only the listening sockets; worker threads already serving connections run to
        // completion.
        for (TcpStarter starter : this.starterList) {
            starter.stopPort();
        }
    }
}
