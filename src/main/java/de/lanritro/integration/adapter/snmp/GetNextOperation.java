/*
 * Reads attribute requests from an input document and answers them with SNMP GETNEXT requests,
 * adding each returned OID and value as a "pdu" element with CDATA under a "<root/>" document.
 * execute picks a strategy from the inherited walk flag: sendGetNextWalk handles each attribute on
 * its own and walks it unless told otherwise, while sendGetNext walks only attributes that ask for
 * it and batches the rest into one request. A walk loops through walk and processWalk, which
 * rewrite one request from the last received binding until the subtree ends. A failure in any of
 * these steps closes the session and returns null.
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
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * This class implements all 
 * functionality for SNMP getNext Command.
 */
public class GetNextOperation extends GeneralOperation {

    /**
     * Attributes parsed from the current input; sendGetNext removes walked entries from this same
     * vector, and execute reloads it before each run.
     */
    private Vector attrVector = null;

    private static final Logger logger = Logger.getLogger(GetNextOperation.class);

    private final static ResourceBundle bundle = ResourceBundle
	    .getInstance("de/lanritro/integration/general_bundle");

    /**
     * Output root shared with processWalk; each send method replaces it with the root of a fresh
     * document before any walk, so processWalk writes into the current call's result.
     */
    Element root = null;

    public GetNextOperation(ConfigurationBean confBean) {
	super(confBean);
    }

    public Document execute(final X4Document input) throws Exception {

	// read the attributes of the input document
	attrVector = readInput(input);

	// The inherited walk flag only sets the default: true walks every attribute unless the
	// attribute disables it, and false walks only attributes that enable it.
	if (walk)
	    return sendGetNextWalk();
	else
	    return sendGetNext();

    }

    public Document sendGetNextWalk() throws Exception {
	Document doc = DocumentHelper.parseText("<root/>");
	root = doc.getRootElement();
	pduType = PDU.GETNEXT;
	Snmp snmp = createSnmpSession();
	target = createTarget();

	for (int i = 0; i < attrVector.size(); i++) {
	    // Walking is the default here; an attribute with walk="false" gets one plain GETNEXT for
	    // its OID instead.
	    boolean xmlWalk = true;
	    AttributeBean attrBean = (AttributeBean) attrVector.get(i);
	    VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));

	    target.setVersion(version);
	    target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));

	    // check if walk (xml parameter) is configured. If not ->
	    // use global value
	    if (attrBean.getWalk() != null) {
		try {
		    xmlWalk = Boolean.valueOf(attrBean.getWalk()).booleanValue();
		} catch (Exception e) {
		    logger.warn(MessageFormat.format(bundle
			    .getString("illegal_value_for_parameter"), new Object[] {
			    attrBean.getWalk(), "xmlWalk", new Boolean(walk) }));
		}
	    }

	    snmp.listen();
	    PDU request = createPDU(target);
	    request.add(vb);

	    // Repetition settings come from configuration; walk later forces non-repeaters to 0 on
	    // this same request.
	    request.setMaxRepetitions(maxRepetitions);
	    request.setNonRepeaters(nonRepeaters);
	    boolean res = true;
	    if (xmlWalk) {
		res = walk(snmp, request, target);
		// A failed walk closes the session and returns null, discarding elements already added for
		// earlier attributes.
		if (res == false) {
		    snmp.close();
		    return null;
		} else
		    logger.debug("getnext operation succes!!! ");

	    } else {
		// A non-walk attribute gets a single GETNEXT, and the first returned binding, the
		// successor of the requested OID, goes into the output.
		ResponseEvent responseEvent = snmp.send(request, target);
		if (responseEvent == null) {
		    logger.error("ResponseEvent in getnext is  null ");
		    snmp.close();
		    return null;
		} else {
		    PDU response = responseEvent.getResponse();
		    if (response != null) {
			// printReport returning false ends the whole operation with null, and so does a
			// non-zero error status below.
			if (printReport(response) == false) {
			    snmp.close();
			    return null;
			}
			if (response.getErrorStatus() != 0) {
			    logger.error(MessageFormat.format(bundle
				    .getString("snmp_operation_failed"), new Object[] {
				    "GETNEXT", response.getErrorStatusText() }));
			    snmp.close();
			    return null;
			} else {
			    // Only the first binding is read because the request carried a single binding.
			    Vector vbVector = response.getVariableBindings();
			    VariableBinding varBinding = (VariableBinding) vbVector
				    .get(0);

			    String oid = varBinding.getOid().toString();
			    String value = varBinding.getVariable().toString();

			    root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
			    logger.debug("operation get in getnext "
				    + response.getErrorStatusText());
			}
		    } else if (response == null) {
			logger
				.error("ResponseEvent in getnext is not null but response = null");
			snmp.close();
			return null;
		    }
		}
	    }
	}

	// Reached only when every attribute succeeded; the document then holds one element per plain
	// attribute and one per walked object.
	snmp.close();

	return doc;

    }

    public Document sendGetNext() throws Exception {
	Document doc = DocumentHelper.parseText("<root/>");
	root = doc.getRootElement();
	pduType = PDU.GETNEXT;
	Snmp snmp = createSnmpSession();
	target = createTarget();

	// Attributes with walk == true are handled first with the walk
	// method and removed from the attribute vector; the remaining
	// attributes are then sent together in a single request.

	// 1. Loop for the attributes having walk == true
	// with the walk method
	for (int i = 0; i < attrVector.size(); i++) {
	    // Unlike sendGetNextWalk, the default here is not to walk, so this first loop walks only
	    // attributes with walk="true".
	    boolean xmlWalk = false;
	    AttributeBean attrBean = (AttributeBean) attrVector.get(i);
	    VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));

	    // check if walk (xml parameter) is configured. If not ->
	    // use global value
	    if (attrBean.getWalk() != null) {
		try {
		    xmlWalk = Boolean.valueOf(attrBean.getWalk()).booleanValue();
		} catch (Exception e) {
		    logger.warn(MessageFormat.format(bundle
			    .getString("illegal_value_for_parameter"), new Object[] {
			    attrBean.getWalk(), "xmlWalk", new Boolean(walk) }));
		}
	    }
	    if (xmlWalk) {
		target.setVersion(version);
		target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
		snmp.listen();
		PDU request = createPDU(target);
		request.add(vb);

		request.setMaxRepetitions(maxRepetitions);
		request.setNonRepeaters(nonRepeaters);
		boolean res = walk(snmp, request, target);
		if (res == false) {
		    snmp.close();
		    return null;

		} else {
		    // we have walked this attribute so we have
		    // to remove this element
		    attrVector.remove(i);
		    // we decrement the index to
		    // prevent us to missing an Element of our
		    // Vector
		    i--;
		    logger.debug("getnext operation succes!!! ");
		}
	    }

	}
	// 2. Loop for the attributes set for  "walk == false"
	// with the normal method
	if (attrVector.size() != 0) {
	    target.setVersion(version);
	    target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
	    snmp.listen();
	    PDU request = createPDU(target);
	    for (int i = 0; i < attrVector.size(); i++) {
		boolean xmlWalk = false;
		AttributeBean attrBean = (AttributeBean) attrVector.get(i);
		VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
		request.add(vb);
	    }
	    ResponseEvent responseEvent = snmp.send(request, target);
	    // Unlike the walk phase, a null event or response here is only logged; the method still
	    // closes the session and returns the document with any walked results.
	    PDU response = null;
	    if (responseEvent != null) {
		response = responseEvent.getResponse();
		if (response != null) {
		    if (printReport(response) == false) {
			snmp.close();
			return null;
		    }
		    if (response.getErrorStatus() != 0) {
			logger.error(MessageFormat.format(bundle
				.getString("snmp_operation_failed"), new Object[] {
				"GETNEXT", response.getErrorStatusText() }));
			snmp.close();
			return null;
		    } else {
			Vector vbVector = response.getVariableBindings();
			for (int i = 0; i < vbVector.size(); i++) {
			    VariableBinding varBinding = (VariableBinding) vbVector
				    .get(i);
			    String oid = varBinding.getOid().toString();

			    String value = varBinding.getVariable().toString();
			    root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
			}
			logger.info("getnext operation  "
				+ response.getErrorStatusText());
		    }
		} else if (response == null) {
		    logger.error("ResponseEvent in getnext is not null but response = null");
		}
	    } else {
		logger.error("ResponseEvent in getnext is  null ");
	    }

	}
	snmp.close();

	return doc;
    }

    /**
     * Walks the subtree under the request's first OID by resending the request until processWalk
     * reports the end. processWalk moves the request forward after each response. Returns true for
     * a completed walk. Returns false for a REPORT rejected by printReport, for a non-zero error
     * status, or for a null response, which breaks the loop.
     */
    private boolean walk(Snmp snmp, PDU request, Target target) throws Exception {

	// With non-repeaters forced to 0, every binding repeats; the first OID becomes the subtree
	// root that all results must stay under.
	request.setNonRepeaters(0);

	OID rootOID = request.get(0).getOid();
	PDU response = null;
	ResponseEvent responseEvent = null;

	int objects = 0;
	int requests = 0;
	long startTime = System.currentTimeMillis();
	while (true) {
	    requests++;

	    responseEvent = snmp.send(request, target);
	    response = responseEvent.getResponse();
	    if (response == null)
		break;
	    if (printReport(response) == false) {
		return false;
	    }
	    if (response.getErrorStatus() != 0) {
		logger.error(MessageFormat.format(bundle
			.getString("snmp_operation_failed"), new Object[] {
			"GETNEXT", response.getErrorStatusText() }));
		return false;
	    }
	    // objects and requests only feed the debug statistics logged when the walk completes.
	    objects += response.size();
	    if (processWalk(response, request, rootOID)) {
		logger.debug("Total requests sent:    " + requests);
		logger.debug("Total objects received: " + objects);
		logger.debug("Total walk time:        "
			+ (System.currentTimeMillis() - startTime) + " milliseconds");
		return true;
	    }

	}

	// Reached only through the break on a null response, such as a timeout, since every other exit
	// returns inside the loop.
	logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"),
		new Object[] { "GETNEXT",
			"Response from server is null for OID " + request.get(0).getOid() }));
	return false;
    }

    /**
     * Adds each binding of a response to the output while it stays in the subtree and keeps
     * increasing, and returns true once the walk is over. Otherwise it rewrites the request to
     * continue from the last binding and returns false.
     */
    private boolean processWalk(PDU response, PDU request, OID rootOID) {

	// Null, error and REPORT responses end the walk without adding anything.
	if (response == null || response.getErrorStatus() != 0
		|| response.getType() == PDU.REPORT) {
	    return true;
	}

	boolean finished = false;

	// lastOID starts at the requested OID, so each binding must be strictly greater than the one
	// before it.
	OID lastOID = request.get(0).getOid();

	for (int i = 0; !finished && i < response.size(); i++) {
	    VariableBinding vb = response.get(i);

	    // Subtree check: with root 1.3.6.1.2.1.1, the binding 1.3.6.1.2.1.2.1.0 has at least 7
	    // components but differs within the first 7, so the walk stops; a shorter OID stops it
	    // too.
	    if (vb.getOid() == null
		    || vb.getOid().size() < rootOID.size()
		    || rootOID.leftMostCompare(rootOID.size(), vb.getOid()) != 0) {
		finished = true;
	    } else if (Null.isExceptionSyntax(vb.getVariable().getSyntax())) {
		logger.debug("Variable isExceptionSyntax");
		finished = true;
	    } else if (vb.getOid().compareTo(lastOID) <= 0) {
		logger
			.debug("Variable received is not lexicographic successor of requested one:");
		finished = true;
	    } else {
		root.addElement("pdu").addAttribute("oid", vb.getOid().toString()).addCDATA(
			vb.getVariable().toString());

		lastOID = vb.getOid();

	    }

	}

	// An empty response leaves nothing to continue from, so it also ends the walk.
	if (response.size() == 0) {
	    finished = true;
	}
	if (!finished) {

	    // The next request asks for the successor of the last binding received, with its value
	    // cleared to Null.
	    VariableBinding next = response.get(response.size() - 1);

	    next.setVariable(new Null());

	    request.set(0, next);
	    request.setRequestID(new Integer32(0));

	}

	return finished;
    }

    /**
     * For version 3, a USM with a newly created local engine ID is registered in the process-wide
     * SecurityModels singleton before the user is added; other versions get a plain UDP session.
     */
    @Override
    protected Snmp createSnmpSession() throws Exception {
	DefaultUdpTransportMapping mapping = new DefaultUdpTransportMapping();
	Snmp snmp = new Snmp(mapping);
	if (version == 3) {
	    USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(
		    MPv3.createLocalEngineID()), 0);

	    SecurityModels.getInstance().addSecurityModel(usm);
	    addUsmUser(snmp);

	}

	return snmp;
    }

    @Override
    protected void addUsmUser(Snmp snmp) {

	// Without a privacy passphrase the user gets authentication only; otherwise both the privacy
	// protocol and its passphrase are set. The security name serves as both the lookup key and the
	// user name.
	if (privacyPass == null)
	    snmp.getUSM().addUser(
		    securityName,
		    new UsmUser(securityName, authenticationProtocol, authenticationPass,
			    null, null));
	else
	    snmp.getUSM().addUser(
		    securityName,
		    new UsmUser(securityName, authenticationProtocol, authenticationPass,
			    privacyProtocol, privacyPass));

    }

}
