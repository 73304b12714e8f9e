/*
 * Sends one SNMP GET per attribute of the input document and adds each answer as a "pdu" element,
 * holding the OID and a CDATA value, under a "<root/>" document. Each attribute may override the
 * configured retries and timeout for its own request. The first failure returns null and drops
 * earlier results: a null event or response, a REPORT rejected by printReport, or a non-zero error
 * status. Once the session exists, the finally block closes it on every exit.
 */
package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** 
 * This class implements all
 *         functionality for SNMP get
 *         Command.
 */
public class GetOperation extends GeneralOperation {

    private static final Logger logger = Logger.getLogger(GetOperation.class);

    private final static ResourceBundle bundle = ResourceBundle
	    .getInstance("de/lanritro/integration/general_bundle");

    public GetOperation(ConfigurationBean confBean) {
	super(confBean);
    }

    public Document execute(X4Document input) throws Exception {

	// read the attributes of the input document
	Vector attrVector = readInput(input);

	Document doc = DocumentHelper.parseText("<root/>");
	Element root = doc.getRootElement();
	ResponseEvent responseEvent = null;
	pduType = PDU.GET;
	Snmp snmp = createSnmpSession();
	try {
	target = createTarget();

	for (int i = 0; i < attrVector.size(); i++) {
	    AttributeBean attrBean = (AttributeBean) attrVector.get(i);
	    VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
	    // A non-numeric value such as "x" throws NumberFormatException, is logged and falls back
	    // to the configured retries; retries are set on every pass, so one attribute's override
	    // never carries into the next.
	    if (attrBean.getRetries() != null) {
		try {
		    int xmlRetries = Integer.valueOf(attrBean.getRetries()).intValue();
		    target.setRetries(xmlRetries);
		} catch (RuntimeException e) {
		    logger.warn(MessageFormat.format(bundle
			    .getString("illegal_value_for_parameter"), new Object[] {
			    attrBean.getRetries(), "retries", new Integer(retries) }));
		    target.setRetries(retries);
		}
	    } else
		target.setRetries(retries);

	    // The per-attribute timeout is read in seconds, so "5" becomes 5000, while the configured
	    // fallback value is set without conversion.
	    if (attrBean.getTimeout() != null) {
		try {
		    int xmlTimeout = Integer.valueOf(attrBean.getTimeout()).intValue();
		    target.setTimeout(xmlTimeout * 1000); // seconds to milliseconds
		} catch (Exception e) {
		    logger.warn(MessageFormat.format(bundle
			    .getString("illegal_value_for_parameter"), new Object[] {
			    attrBean.getTimeout(), "timeout", new Integer(timeout) }));
		    target.setTimeout(timeout);
		}
	    } else
		target.setTimeout(timeout);
	    target.setVersion(version);
	    target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
	    snmp.listen();
	    PDU request = createPDU(target);

	    request.add(vb);

	    // The send is synchronous, so each attribute waits for its answer or timeout before the
	    // next one is sent.
	    responseEvent = snmp.send(request, target);
	    if (responseEvent == null) {
		logger.error("ResponseEvent in get operation is null ");
		return null;
	    }

	    PDU response = responseEvent.getResponse();
	    if (response != null) {
		// Only REPORT responses go to printReport; a false result ends the operation with null.
		if (response != null && response.getType() == PDU.REPORT) {
		    if (printReport(response) == false) {
			return null;
		    }
		}

		if (response.getErrorStatus() == 0) {
		    Vector vbVector = response.getVariableBindings();
		    // Only the first binding is used because each request holds exactly one.
		    VariableBinding varBinding = (VariableBinding) vbVector.get(0);
		    String oid = varBinding.getOid().toString();
		    String value = varBinding.getVariable().toString();
		    root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
		    logger.debug("operation get "
			    + response.getErrorStatusText());

		} else {
		    logger.error(MessageFormat.format(bundle
			    .getString("snmp_operation_failed"), new Object[] { "GET",
			    response.getErrorStatusText() }));
		    return null;
		}
	    } else if (response == null) {
		logger
			.error("ResponseEvent in get operation is not null but response = null");
		return null;
	    }
	}
	} finally {
	    snmp.close();
	}

	return doc;
    }

}
