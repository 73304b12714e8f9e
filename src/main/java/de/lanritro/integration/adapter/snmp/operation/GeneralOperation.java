/*
 * Shared base of the SNMP operations. The constructor converts the string settings of the
 * ConfigurationBean into SNMP4J values once, and readInput, createSnmpSession, createTarget and
 * createPDU build the request side for subclasses, while printReport screens the answers.
 * Protocols and the security level are looked up in parallel name and ID arrays by index, so an
 * unknown name falls back to null or a derived level instead of failing. All settings live in
 * protected, non-final fields that subclasses can read or change before building a target.
 */
package de.lanritro.integration.adapter.snmp.operation;

import de.lanritro.integration.adapter.snmp.AttributeBean;
import de.lanritro.integration.adapter.snmp.ConfigurationBean;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Base of the SNMP operations. It takes the agent, the version and the SNMPv3 security settings
 * from the ConfigurationBean, reads the attributes of the input and builds the session, target and
 * PDUs the operations send. The configured timeout is in milliseconds.
 */
public abstract class GeneralOperation {

	private static final Logger logger = Logger.getLogger(GeneralOperation.class);

	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** in the order of SNMP4J's SecurityLevel values 1, 2, 3 */
	private final static String[] SECURITY_LEVELS = { "noAuthNoPriv", "authNoPriv", "authPriv" };

	/**
	 * Parallel to AUTHENTICATION_IDS: a name's index picks the ID, so both arrays must keep the
	 * same order.
	 */
	private final static String[] AUTHENTICATION_PROTOCOLS = { "MD5", "SHA" };

	private final static OID[] AUTHENTICATION_IDS = { AuthMD5.ID, AuthSHA.ID };

	/**
	 * Parallel to PRIVACY_IDS; "AES" and "AES128" are two names for the same PrivAES128 ID.
	 */
	private final static String[] PRIVACY_PROTOCOLS = { "DES", "3DES", "AES", "AES128", "AES192", "AES256" };

	private final static OID[] PRIVACY_IDS = { PrivDES.ID, Priv3DES.ID, PrivAES128.ID, PrivAES128.ID, PrivAES192.ID, PrivAES256.ID };

	/** type of the PDUs createPDU builds; each operation sets it first */
	protected int pduType = PDU.GET;

	/**
	 * One of SnmpConstants.version1, version2c or version3.
	 */
	protected int version;

	protected String host;

	protected int port;

	/**
	 * UDP address parsed from host and port, e.g. host "agent1" and port 161 give
	 * "udp:agent1/161".
	 */
	protected Address address;

	protected int retries;

	/**
	 * Milliseconds, passed unchanged to the target.
	 */
	protected int timeout;

	protected boolean walk;

	/** GETBULK: bindings asked for per repeated OID, and the leading OIDs not repeated */
	protected int maxRepetitions = 10;

	protected int nonRepeaters = 0;

	protected Target target;

	/**
	 * "public" when the bean gives no community.
	 */
	protected OctetString community;

	/**
	 * 1 to 3, in SNMP4J's SecurityLevel numbering.
	 */
	protected int securityLevel;

	protected OctetString securityName;

	/**
	 * null when no protocol or an unknown one is configured; the same holds for privacyProtocol.
	 */
	protected OID authenticationProtocol;

	protected OctetString authenticationPass;

	protected OID privacyProtocol;

	protected OctetString privacyPass;

	protected OctetString contextEngineId;

	public GeneralOperation(ConfigurationBean confBean) {
		host = confBean.getHost();
		port = confBean.getPort();
		// Parsed once here, so later changes to host or port don't move address.
		address = GenericAddress.parse("udp:" + host + "/" + port);
		retries = confBean.getRetries();
		timeout = confBean.getTimeout();
		walk = confBean.isWalk();

		// "1" is SNMPv1, "3" SNMPv3, anything else SNMPv2c
		if ("1".equals(confBean.getVersion()))
			version = SnmpConstants.version1;
		else if ("3".equals(confBean.getVersion()))
			version = SnmpConstants.version3;
		else
			version = SnmpConstants.version2c;

		community = new OctetString(confBean.getCommunity() == null ? "public" : confBean.getCommunity());
		securityName = octets(confBean.getSecurityname());
		authenticationPass = octets(confBean.getAuthenticationpass());
		privacyPass = octets(confBean.getPrivacypass());

		int i = indexOf(confBean.getAuthenticationprotocol(), AUTHENTICATION_PROTOCOLS, "authenticationprotocol", "none");
		// e.g. " sha" is trimmed and matched to index 1, AuthSHA.ID, while "SHA256" is logged and
		// gives null.
		authenticationProtocol = i < 0 ? null : AUTHENTICATION_IDS[i];
		i = indexOf(confBean.getPrivacyprotocol(), PRIVACY_PROTOCOLS, "privacyprotocol", "none");
		privacyProtocol = i < 0 ? null : PRIVACY_IDS[i];

		// without a security level the passwords given decide it
		i = indexOf(confBean.getSecurityLevel(), SECURITY_LEVELS, "securityLevel", "the level of the passwords given");
		// A named level counts from 1, so "authPriv" at index 2 becomes 3; otherwise no
		// authentication password gives 1, one alone 2, both passwords 3, and a privacy password
		// without an authentication one still gives 1.
		if (i >= 0)
			securityLevel = i + 1;
		else
			securityLevel = authenticationPass == null ? 1 : (privacyPass == null ? 2 : 3);

		// hexadecimal octets separated by colons, e.g. 80:00:13:70:01:7f:00:00:01
		if (confBean.getContextEngineId() != null)
			contextEngineId = OctetString.fromHexString(confBean.getContextEngineId());
	}

	private static OctetString octets(String value) {
		// Keeps null as null, which the securityLevel derivation relies on.
		return value == null ? null : new OctetString(value);
	}

	/**
	 * @return the index of value in names, ignoring case, or -1 when value is null or unknown (an
	 *         unknown value is logged)
	 */
	private static int indexOf(String value, String[] names, String parameter, String instead) {
		// A missing value is not logged; only an unknown one is.
		if (value == null)
			return -1;
		for (int i = 0; i < names.length; i++) {
			// Only value is trimmed; the names are stored without spaces.
			if (names[i].equalsIgnoreCase(value.trim()))
				return i;
		}
		logger.warn(MessageFormat.format(bundle.getString("illegal_value_for_parameter"), new Object[] { value, parameter, instead }));
		return -1;
	}

	/**
	 * Runs the operation on the attributes of the input.
	 * 
	 * @return a root element holding one pdu element (oid attribute, the value as text) per binding
	 *         received, or null when the operation failed
	 */
	public abstract Document execute(X4Document input) throws Exception;

	/**
	 * Reads the pdu elements below the root of the input, in the form an operation's result has:
	 * the attributes oid, retries, timeout (seconds) and walk, and the text as value (an empty
	 * element has none), e.g. &lt;root&gt;&lt;pdu oid="1.3.6.1.2.1.1" walk="true"/&gt;&lt;pdu
	 * oid="1.3.6.1.2.1.1.5.0" retries="2" timeout="5"/&gt;&lt;/root&gt;.
	 * 
	 * @return AttributeBeans in document order
	 */
	protected Vector readInput(X4Document input) throws Exception {
		Vector attributes = new Vector();
		// Only direct pdu children of the root are read; other elements are skipped.
		Iterator pdus = input.getAsDocument().getRootElement().elementIterator("pdu");
		while (pdus.hasNext()) {
			Element pdu = (Element) pdus.next();
			// Text is taken as is, so whitespace-only text counts as a value.
			String value = pdu.getText().length() > 0 ? pdu.getText() : null;
			attributes.add(new AttributeBean(pdu.attributeValue("oid"), value, pdu.attributeValue("retries"), pdu.attributeValue("timeout"),
					pdu.attributeValue("walk")));
		}
		return attributes;
	}

	/**
	 * A UDP session; for SNMPv3 a new USM, which replaces the process-wide one, holds the user.
	 */
	protected Snmp createSnmpSession() throws Exception {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		// SNMPv1 and v2c sessions need no USM and get no user.
		if (version == SnmpConstants.version3) {
			// Fresh local engine ID per session, with engine boots starting at 0.
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			addUsmUser(snmp);
		}
		return snmp;
	}

	/**
	 * Adds the configured user, for every engine the session talks to.
	 */
	protected void addUsmUser(Snmp snmp) {
		// The user's name doubles as the key it is stored under; protocols and passwords that are
		// null go in as null.
		snmp.getUSM().addUser(securityName, new UsmUser(securityName, authenticationProtocol, authenticationPass, privacyProtocol, privacyPass));
	}

	/**
	 * The target of the configured agent: a user and security level for SNMPv3, else the
	 * community; with the configured retries and timeout.
	 */
	protected Target createTarget() {
		Target target;
		// Only SNMPv3 uses securityLevel and securityName; the community is ignored then.
		if (version == SnmpConstants.version3) {
			UserTarget userTarget = new UserTarget();
			userTarget.setSecurityLevel(securityLevel);
			userTarget.setSecurityName(securityName);
			target = userTarget;
		} else {
			CommunityTarget communityTarget = new CommunityTarget();
			communityTarget.setCommunity(community);
			target = communityTarget;
		}
		target.setAddress(address);
		target.setVersion(version);
		target.setRetries(retries);
		target.setTimeout(timeout);
		return target;
	}

	/**
	 * An empty PDU of pduType for the target's version: a ScopedPDU (with the context engine ID
	 * when one is set) for SNMPv3, a PDUv1 for an SNMPv1 trap.
	 */
	protected PDU createPDU(Target target) {
		PDU request;
		// The version check comes first, so under SNMPv3 even a V1TRAP type gets a ScopedPDU; any
		// other version with V1TRAP gets a PDUv1.
		if (target.getVersion() == SnmpConstants.version3) {
			request = new ScopedPDU();
			if (contextEngineId != null)
				((ScopedPDU) request).setContextEngineID(contextEngineId);
		} else if (pduType == PDU.V1TRAP) {
			request = new PDUv1();
		} else {
			request = new PDU();
		}
		// The type is set on every branch, so callers need not set it.
		request.setType(pduType);
		return request;
	}

	/**
	 * An agent answers with a REPORT when it refuses a request, e.g. SNMPv3 with an unknown user
	 * or a wrong password; its first binding names the counter it raised.
	 * 
	 * @return false for a REPORT, which is logged, true for any other PDU
	 */
	protected boolean printReport(PDU response) {
		if (response.getType() != PDU.REPORT)
			return true;
		// The first binding's text is appended when there is one; an empty REPORT logs just
		// "REPORT".
		String report = response.size() < 1 ? "REPORT" : "REPORT " + response.get(0);
		// Logged under the request type pduType, not the REPORT type, so the message names the
		// operation that was refused.
		logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"), new Object[] { PDU.getTypeString(pduType), report }));
		return false;
	}
}
