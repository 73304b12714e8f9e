/*
 * Sends SNMP notifications built from the input attributes and, on success, returns the input
 * document itself. execute picks the method by configured version: version 1 uses sendTrapV1 with
 * one PDUv1 per attribute, and versions 2c and 3 use sendTrapV2 with one request per attribute
 * that has an OID. Both methods use the attribute vector that execute loads, log any exception and
 * return null, and release the session through closeSession.
 */
package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * This class implements all
 * functionality for SNMP sendTrap Command.
 */
public class SendTrapOperation extends GeneralOperation {
    private static final Logger logger = Logger.getLogger(SendTrapOperation.class);

    private final static ResourceBundle bundle = ResourceBundle
	    .getInstance("de/lanritro/integration/general_bundle");

    private Vector attrVector = null;

    /**
     * Last result of execute. It is reassigned only for versions 1, 2c and 3, so any other version
     * returns the value left by an earlier call, or null on the first.
     */
    private Document output = null;

    public SendTrapOperation(ConfigurationBean confBean) {
	super(confBean);
    }

    public Document execute(final X4Document input) throws Exception {

	// read the attributes of the input document
	this.attrVector = readInput(input);

	if (version == SnmpConstants.version1)
	    output = sendTrapV1(input);
	else if (version == SnmpConstants.version2c || version == SnmpConstants.version3)
	    output = sendTrapV2(input);

	return output;

    }

    public Document sendTrapV1(X4Document input) {
	Snmp snmp = null;
	try {
	    Document out = input.getAsDocument();
	    pduType = PDU.V1TRAP;
	    PDUv1 pdu = null;
	    snmp = createSnmpSession();

	    target = createTarget();

	    for (int i = 0; i < attrVector.size(); i++) {
		AttributeBean attrBean = (AttributeBean) attrVector.get(i);
		target.setVersion(version);
		// Notifications go to the inherited address field rather than to an address parsed from
		// host and port as in the GET operations.
		target.setAddress(address);
		snmp.listen();
		VariableBinding vbGeneric = null;
		// in V1Trap there is the value of the attribute used in the pdu for generic
		// traps
		// local generic trap Variable Binding
		if (attrBean.getValue() != null) {
		    // The binding for a generic trap has an empty OID and carries the attribute value as
		    // an octet string.
		    vbGeneric = new VariableBinding(new OID(""), new OctetString(attrBean
			    .getValue()));
		}

		// Pdu always used for V1Trap
		pdu = new PDUv1();
		// The attribute oid selects the generic trap by case-insensitive name or by number, so
		// "linkdown" and "2" both give LINKDOWN; the value binding is added only when a value is
		// present.
		String oidGeneric = attrBean.getOid();
		if (oidGeneric != null
			&& (oidGeneric.equalsIgnoreCase("coldstart") || oidGeneric.equals("0"))) {
		    pdu.setGenericTrap(PDUv1.COLDSTART);

		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		} else if (oidGeneric != null && (oidGeneric.equalsIgnoreCase("warmstart")
			|| oidGeneric.equals(String.valueOf(PDUv1.WARMSTART)))) {
		    pdu.setGenericTrap(PDUv1.WARMSTART);
		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		} else if (oidGeneric != null && (oidGeneric.equalsIgnoreCase("linkdown")
			|| oidGeneric.equals(String.valueOf(PDUv1.LINKDOWN)))) {
		    pdu.setGenericTrap(PDUv1.LINKDOWN);
		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		} else if (oidGeneric != null && (oidGeneric.equalsIgnoreCase("linkup")
			|| oidGeneric.equals(String.valueOf(PDUv1.LINKUP)))) {
		    pdu.setGenericTrap(PDUv1.LINKUP);
		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		} else if (oidGeneric != null
			&& (oidGeneric.equalsIgnoreCase("authenticationfailure")
			|| oidGeneric
				.equals(String.valueOf(PDUv1.AUTHENTICATIONFAILURE)))) {
		    pdu.setGenericTrap(PDUv1.AUTHENTICATIONFAILURE);
		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		} else if (oidGeneric != null && (oidGeneric.equalsIgnoreCase("neighbourloss")
			|| oidGeneric.equals("5"))) {
		    pdu.setGenericTrap(5);
		    if (attrBean.getValue() != null)
			pdu.add(vbGeneric);
		}
		// enterprise specific trap
		else {
		    // Any other non-blank oid becomes an enterprise-specific trap whose binding pairs that
		    // OID with the value, and an invalid OID is logged and returns null. A null or blank
		    // oid sends the PDU without a generic trap set here and without bindings.
		    if (oidGeneric != null && oidGeneric.trim().length() > 0) {
			try {
			    pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			    if (attrBean.getValue() != null) {
				VariableBinding vbEnterprise = new VariableBinding(new OID(attrBean
					.getOid()), new OctetString(attrBean.getValue()));
				pdu.add(vbEnterprise);
			    }

			} catch (Exception e) {
			    logger.warn(MessageFormat.format(bundle
				    .getString("illegal_value_for_parameter"),
				    new Object[] { attrBean.getOid(), "oid", null }));
			    return null;
			}
		    }
		}

		// The returned event is ignored; one PDUv1 is sent per attribute.
		snmp.send(pdu, target);
	    }

	    return out;
	} catch (Exception e) {
	    logger.error("Sending trap failed " + e.getMessage(), e);
	    return null;
	} finally {
	    closeSession(snmp);
	}
    }

    public Document sendTrapV2(X4Document input) {

	Snmp snmp = null;
	try {
	    // Requests are built by createPDU as INFORM, and each send below waits for a response; a
	    // REPORT reply goes to printReport, whose result is ignored.
	    pduType = PDU.INFORM;
	    PDU pdu = null;

	    snmp = createSnmpSession();
	    target = createTarget();
	    Document out = input.getAsDocument();

	    for (int i = 0; i < attrVector.size(); i++) {
		AttributeBean attrBean = (AttributeBean) attrVector.get(i);
		target.setVersion(version);
		target.setAddress(address);
		snmp.listen();
		pdu = createPDU(target);

		// An attribute without an OID still gets a PDU, but it is never sent.
		if (attrBean.getOid() != null) {
		    VariableBinding vb = null;
		    if (attrBean.getValue() != null) {
			try {
			    // A present value is carried as an octet string; without one the binding holds
			    // only the OID. An invalid OID stops the whole operation with null.
			    vb = new VariableBinding(new OID(attrBean.getOid()),
				    new OctetString(attrBean.getValue()));
			} catch (Exception e) {
			    logger
				    .debug("attribute oid in input XML is not valid "
					    + e.getMessage(), e);
			    return null;
			}
		    } else {
			try {
			    vb = new VariableBinding(new OID(attrBean.getOid()));
			} catch (Exception e) {
			    logger
				    .debug("attribute oid in input XML is not valid "
					    + e.getMessage(), e);
			    return null;
			}
		    }
		    pdu.add(vb);
		    ResponseEvent event = snmp.send(pdu, target);
		    if (event != null) {
			PDU response = event.getResponse();
			if (response != null && response.getType() == PDU.REPORT) {
			    printReport(response);
			}

		    }
		}
	    }
	    return out;
	} catch (Exception e) {
	    logger.debug("Sending trap failed " + e.getMessage(), e);
	    return null;
	} finally {
	    closeSession(snmp);
	}
    }

    /**
     * Closes the session only if one was created; a failure to close is just logged, so it never
     * replaces the caller's return value.
     */
    private void closeSession(Snmp snmp) {
	if (snmp != null) {
	    try {
		snmp.close();
	    } catch (IOException e) {
		logger.debug("Closing SNMP session failed " + e.getMessage(), e);
	    }
	}
    }

}
