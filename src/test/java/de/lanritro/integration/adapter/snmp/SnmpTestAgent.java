/*
 * Runs an snmp4j-agent BaseAgent as a program of its own. main makes a temporary directory for the
 * boot counter and config files, then calls init, finishInit and run in that order. It prints
 * "ready", blocks on standard input until end of stream, and then stops the agent and deletes its
 * files. During init, BaseAgent calls the protected hooks that set up the transport, the three
 * scalars, the SNMPv3 user, the views and the community.
 */
package de.lanritro.integration.adapter.snmp;

import java.io.File;
import java.io.IOException;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP agent of SNMPAdapterTest, in a JVM of its own (SNMP4J keeps the USM in a process-wide
 * singleton, which the adapter's SNMPv3 sessions replace): snmp4j-agent on the UDP address of the
 * first argument, community public (v1, v2c) and the SNMPv3 user x4user (SHA, AES), all reading
 * the whole tree. Below 1.3.6.1.4.1.4711.1 it serves .1.0 "X4 agent", .2.0 42 and .3.0
 * "loopback". Prints "ready" once it listens and ends when its standard input closes.
 */
public class SnmpTestAgent extends BaseAgent {

	private final String address;

	private SnmpTestAgent(String address, File files) {
		// The engine ID is generated fresh at each start. The boot counter and config files sit in
		// the given directory.
		super(new File(files, "boots"), new File(files, "config"), new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
		this.address = address;
	}

	protected void initTransportMappings() throws IOException {
		// transportMappings is the BaseAgent field whose mappings the agent listens on; here it
		// holds a single UDP mapping.
		transportMappings = new TransportMapping[] { new DefaultUdpTransportMapping(new UdpAddress(address)) };
	}

	protected void registerManagedObjects() {
		// The OID of each value comes from i+1: i=0 gives .4711.1.1.0 "X4 agent", i=1 gives .2.0
		// with 42, and i=2 gives .3.0 "loopback".
		Variable[] values = { new OctetString("X4 agent"), new Integer32(42), new OctetString("loopback") };
		try {
			for (int i = 0; i < values.length; i++)
				server.register(new MOScalar<Variable>(new OID("1.3.6.1.4.1.4711.1." + (i + 1) + ".0"), MOAccessImpl.ACCESS_READ_ONLY, values[i]), null);
		} catch (Exception e) {
			// The hook cannot throw checked exceptions, so a failed registration aborts init with
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Nothing to undo, since the objects end with the process.
	 */
	protected void unregisterManagedObjects() {
	}

	protected void addUsmUser(USM usm) {
		OctetString name = new OctetString("x4user");
		// Registered under this engine's own ID, so the keys from both passphrases are localized
		// for this agent.
		usm.addUser(name, usm.getLocalEngineID(), new UsmUser(name, AuthSHA.ID, new OctetString("x4authpass"), PrivAES128.ID, new OctetString("x4privpass")));
	}

	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
	}

	protected void addViews(VacmMIB vacm) {
		OctetString readers = new OctetString("readers");
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("public"), readers, StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("public"), readers, StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString("x4user"), readers, StorageType.nonVolatile);
		// Arguments: group, empty context prefix, any security model, minimum level noAuthNoPriv,
		// exact context match, read view "all", and empty write and notify views, which leaves
		// every member read-only.
		vacm.addAccess(readers, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
				new OctetString("all"), new OctetString(), new OctetString(), StorageType.nonVolatile);
		// The subtree 1.3 includes the enterprise branch .4711 that the scalars sit under.
		vacm.addViewTreeFamily(new OctetString("all"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
	}

	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// community public, security name public, this engine, the default context
		Variable[] row = { new OctetString("public"), new OctetString("public"), getAgent().getContextEngineID(), new OctetString(), new OctetString(),
				new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active) };
		// The row index is the community name as an implied-length sub-index.
		communityMIB.getSnmpCommunityEntry().addRow(communityMIB.getSnmpCommunityEntry().createRow(new OctetString("public").toSubIndex(true), row));
	}

	public static void main(String[] args) throws Exception {
		// createTempFile reserves a unique name; deleting the file and calling mkdir turns that
		// name into a directory.
		File files = File.createTempFile("x4agent", "");
		files.delete();
		files.mkdir();
		SnmpTestAgent agent = new SnmpTestAgent(args[0], files);
		agent.init();
		agent.finishInit();
		agent.run();
		System.out.println("ready");
		System.out.flush();
		// read() returns -1 only at end of stream, which happens when the parent closes the pipe.
		while (System.in.read() >= 0)
			;
		agent.stop();
		// The files go first, because File.delete cannot remove a directory that is not empty.
		new File(files, "boots").delete();
		new File(files, "config").delete();
		files.delete();
	}
}
