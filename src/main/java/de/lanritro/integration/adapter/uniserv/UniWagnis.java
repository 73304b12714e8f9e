/*
 * Sends each request element of an input XML document to a remote service over one GenClient
 * session and gathers the answers into a single result document. doCallUniwagnis opens the
 * connection with the host and port from the Configuration bean, stores the service version on the
 * root element, sets session-wide arguments, and calls handleRequest for every /UniWagnis/request
 * node. handleRequest fills every in_ argument from the request's child elements, runs "wagpruef",
 * and reads every out_ argument for each returned record. A failure in one request becomes an
 * error response and does not stop the others. Parse or connection failures end the call early
 * with an error document and error status.
 */
package de.lanritro.integration.adapter.uniserv;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;

import uniserv.cliserv.GatewayInternalException;
import uniserv.cliserv.GenClient;
import uniserv.cliserv.NoSuchArgException;
import uniserv.cliserv.Uniresult;

public class UniWagnis implements Adapter {

    private static final Logger logger = Logger.getLogger(UniWagnis.class);

    private Configuration configuration = new Configuration();

    private Status status;

    /**
     * Names both the child elements read from a request and the arguments sent to the service;
     * built once in the static block and unmodifiable afterwards.
     */
    private static Set inKeys;

    /**
     * Argument names read back for each result record; each one becomes a child element of the
     * same name in the response.
     */
    private static Set outKeys;

    static {
        // HashSet keeps no order, so arguments are set and output elements appear in hash order,
        // not in the order listed here.
        Set set = new HashSet();

        set.add("out_ac_reason_for_storage");
        set.add("out_bav_key");
        set.add("out_country_code");
        set.add("out_damage_no");
        set.add("out_date_of_birth");
        set.add("out_date_of_storage");
        set.add("out_filename_err");
        set.add("out_he_multiple_storage");
        set.add("out_he_reason_for_storage");
        set.add("out_he_subject_area");
        set.add("out_ian");
        set.add("out_insurance");
        set.add("out_lb_date_of_damage");
        set.add("out_lb_day_of_init_reg");
        set.add("out_lb_manufacturer");
        set.add("out_lb_plate");
        set.add("out_lb_type_of_damage");
        set.add("out_lb_type_of_vehicle");
        set.add("out_lb_vid");
        set.add("out_li_annual_pension");
        set.add("out_li_comments");
        set.add("out_li_pension_currency");
        set.add("out_li_risk_positions");
        set.add("out_max_return");
        set.add("out_modname_err");
        set.add("out_mv_bump_area");
        set.add("out_mv_clearing_procedure");
        set.add("out_mv_damage_country_code");
        set.add("out_mv_damage_zip");
        set.add("out_mv_date_of_damage");
        set.add("out_mv_day_of_init_reg");
        set.add("out_mv_history_of_damages");
        set.add("out_mv_manufacturer");
        set.add("out_mv_plate");
        set.add("out_mv_type_of_damage");
        set.add("out_mv_type_of_vehicle");
        set.add("out_mv_vid");
        set.add("out_name1");
        set.add("out_name2");
        set.add("out_name3");
        set.add("out_orgrc_err");
        set.add("out_phone_city_code");
        set.add("out_phone_number");
        set.add("out_place_of_birth");
        set.add("out_points");
        set.add("out_policy_no");
        set.add("out_pr_cause_of_damage");
        set.add("out_pr_dam_result_from");
        set.add("out_pr_damage_country_code");
        set.add("out_pr_damage_str_hno");
        set.add("out_pr_damage_zip");
        set.add("out_pr_date_of_damage");
        set.add("out_pr_insurance_category");
        set.add("out_pr_pers_result_from");
        set.add("out_pr_risk_id");
        set.add("out_rcmod_err");
        set.add("out_return_code");
        set.add("out_seqno");
        set.add("out_sex_code");
        set.add("out_str_hno");
        set.add("out_tr_amount_of_damage");
        set.add("out_tr_damage_country_code");
        set.add("out_tr_damage_zip");
        set.add("out_tr_date_of_damage");
        set.add("out_tr_manufacturer");
        set.add("out_tr_plate");
        set.add("out_tr_transport_category");
        set.add("out_tr_type_of_damage");
        set.add("out_tr_type_of_goods");
        set.add("out_tr_type_of_vehicle");
        set.add("out_tr_vid");
        set.add("out_type_of_pcp");
        set.add("out_zip");

        outKeys = Collections.unmodifiableSet(set);

        set = new HashSet();

        set.add("in_country_code");
        set.add("in_damage_no");
        set.add("in_date_of_birth");
        set.add("in_he_subject_area");
        set.add("in_insurance");
        set.add("in_lb_plate");
        set.add("in_lb_vid");
        set.add("in_mv_plate");
        set.add("in_mv_vid");
        set.add("in_name1");
        set.add("in_name2");
        set.add("in_name3");
        set.add("in_policy_no");
        set.add("in_pr_check_d");
        set.add("in_pr_check_p");
        set.add("in_pr_dam_country_code");
        set.add("in_pr_dam_str_hno");
        set.add("in_pr_dam_zip");
        set.add("in_sex_code");
        set.add("in_str_hno");
        set.add("in_tr_plate");
        set.add("in_tr_vid");
        set.add("in_zip");

        inKeys = Collections.unmodifiableSet(set);
    }

    /**
     * Must be called before doCallUniwagnis, which calls status.setOk() first and would fail with
     * a NullPointerException on a null status.
     */
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    /**
     * The result has a UniWagnis root carrying versionNr and version, one request element per
     * input request with its id copied, and inside each request its response elements numbered
     * from 1.
     */
    public X4Document doCallUniwagnis(X4Document input) {
        // Status starts as ok; only the two early-exit paths below set an error, and per-request
        // failures leave it ok.
        status.setOk();
        Document result = DocumentFactory.getInstance().createDocument();
        Element root = result.addElement("UniWagnis");
        List requests;
        try {
            // Only request elements directly under a UniWagnis root match; any other root yields
            // an empty list and a result with version attributes but no requests.
            requests = input.getAsDocument().selectNodes("/UniWagnis/request");
        }
        catch (DocumentException e) {
            logger.error("Could not handle input", e);
            status.setError();
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
        GenClient client = new GenClient();
        try {
            // The port string goes through Integer.parseInt, so a null or non-numeric port throws
            // inside this try and is reported like a failed connection.
            client.open(configuration.getHost(), Integer.parseInt(configuration.getPort()), "wagnis");

            StringBuffer version = new StringBuffer();
            StringBuffer versionNr = new StringBuffer();
            client.getVersion(versionNr, version);

            root.addAttribute("versionNr", versionNr.toString());
            root.addAttribute("version", version.toString());
        }
        catch (Exception e) {
            logger.error("Could not connect to Wagnis-Service", e);
            status.setError();
            // Closes the possibly half-opened session before returning; closeClient swallows any
            // error from close.
            closeClient(client);
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
        // Set once for the whole session, before the loop, so every request runs with these
        // values; handleRequest only overwrites the in_ arguments.
        client.setArg("par_environment", Integer.toString(12));
        client.setArg("par_check_type", configuration.getType());
        client.setArg("par_sel_list_max", Integer.toString(99));
        
        for (Iterator iter = requests.iterator(); iter.hasNext();) {
            Node request = (Node)iter.next();

            try {
                root.add(handleRequest(request, client));
            } catch(Exception e) {
                // The error response carries the request's id when present, plus the exception
                // message, so the caller can match the failure to its request.
                Element temp = root.addElement("response");
                Node id = request.selectSingleNode("@id");
                if (id != null) {
                    temp.addAttribute("id",id.getText());
                }
                temp.addAttribute("error", e.getMessage());
                logger.error(e);
            }
        }

        closeClient(client);
        return X4DocumentFactory.createX4Document(result);
    }

    /**
     * Logs a warning and never throws, so it can be used on error paths without hiding the
     * original failure.
     */
    private static void closeClient(GenClient client) {
        try {
            client.close();
        } catch (Exception e) {
            logger.warn("Could not close Wagnis-Service connection", e);
        }
    }

    /**
     * Returns a detached request element that the caller adds to its root. IO and gateway errors
     * propagate to doCallUniwagnis, which turns them into an error response.
     */
    protected Element handleRequest(Node request, GenClient client) throws IOException, GatewayInternalException {
        Element result = DocumentFactory.getInstance().createElement("request");

        Node id = request.selectSingleNode("@id");
        if (id != null) {
            result.addAttribute("id",id.getText());
        }

        // step 1: copy the in_ slots
        for (Iterator iter = inKeys.iterator(); iter.hasNext();) {
            String key = (String)iter.next();

            Node node = request.selectSingleNode(key);
            if (node != null) {
                client.setArg(key, node.getText());
            }
            else {
                // An absent child element sends an empty string, so a value set by an earlier
                // request on the same reused client does not carry over.
                client.setArg(key,"");
            }
        }

        // step 2: exec the request
        Uniresult exitcode = client.execRequest("wagpruef");

        logger.debug("RetType: " + exitcode.getRetType());
        logger.debug("RetInfo: " + exitcode.getRetInfo());
        logger.debug("RetCount: " + exitcode.getRetCount());

        // step 3: extract the out_ slots
        for (int cursor = 0; cursor < exitcode.getRetCount(); cursor++) {
            Element response = result.addElement("response");
            response.addAttribute("id",Integer.toString(cursor+1));
            for (Iterator iter = outKeys.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                StringBuffer buffer = new StringBuffer();
                try {
                    client.getArg(key, buffer, cursor);
                    // Values are trimmed, and an element is added even when the value is empty.
                    response.addElement(key).addText(buffer.toString().trim());
                } catch (NoSuchArgException e) {
                   e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns the live instance, so setters called on it change host, port and type for later
     * calls.
     */
    public Object getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {
    }

    /**
     * Host defaults to an empty string, while port and type stay null until set; doCallUniwagnis
     * needs a numeric port string.
     */
    public static class Configuration {
        private String host = "";
        private String port;
        private String type;



        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
