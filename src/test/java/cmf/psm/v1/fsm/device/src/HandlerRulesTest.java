/*
 * Checks the edge rules of the protocols, auto-topology, VRRP and signal handlers by building
 * small device texts through HostSession and comparing what the host prints. Each test writes its
 * device text inline, so the handler lines, container lines and MIB values sit next to the
 * assertions that depend on them. Output is compared after HostSession strips the model ids, so
 * the expectations hold whatever ids the host assigns.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules and branches that the protocols, topology, VRRP and signal jobs rest on. */
public class HandlerRulesTest {

	@Test
	public void protocolsSkipEmptyEntriesAndRefuseUnknownNames() throws Exception {
		// The params list holds an empty entry between Ping and SNMP_V3 and a name, Telnet, that
		// has no Protocol constant; the build prints the enum lookup failure as an error line and
		// the session still answers later commands.
		final HostSession s = new HostSession("handler PropertyHandlerProtocols params=Ping,,SNMP_V3,Telnet,Modbus/TCP\n");
		// No command has run yet, so printed() still holds everything the build wrote, including
		// that error line.
		assertTrue(s.printed().contains("error: java.lang.IllegalArgumentException: No enum constant "
			+ "cmf.psm.v1.fsm.device.src.PropertyHandlerProtocols.Protocol.Telnet\n"));
		final String model = s.run("show");
		// The constant SNMP_V3 is shown with a space in place of the underscore, and a new
		// protocol starts with No for discovered, reachability and access.
		assertTrue(model.startsWith("Device\n  Protocols\n    Protocol[Ping]\n"));
		assertTrue(model.contains("    Protocol[SNMP V3]\n      ProtocolDiscovered = No\n      ProtocolReachability = No\n"
			+ "      ProtocolAccess = No\n"));
		// Splitting on each opening Protocol[ label gives one more piece than there are labels, so
		// a count of exactly two means only Ping and SNMP V3 became nodes.
		assertEquals(2, model.split("Protocol\\[").length - 1);
	}

	@Test
	public void autoTopologyRootBridgeAndPortStates() throws Exception {
		// Three ports with ifIndex 1 to 3 and one WLAN row; the designated root differs from the
		// base bridge address, and port 1's designated bridge carries a "4096 / " prefix before
		// the address.
		final HostSession s = new HostSession("handler ActionHandlerAutoTopology\n"
			+ "container Port ifIndex instance=getValue(0) sub=PortDot1dPortNumber:getValue(0)\ncontainer WlanPort wlan\n"
			+ "ifIndex.1 = 1\nifIndex.2 = 2\nifIndex.3 = 3\nwlan.1 = 1\n"
			+ "dot1dStpDesignatedRoot.0 = 00:1A:2B:00:00:0A\ndot1dBaseBridgeAddress.0 = 00:1A:2B:00:00:01\n"
			+ "dot1dStpPortState.1 = forwarding(5)\ndot1dStpPortState.2 = blocking(2)\ndot1dStpPortState.3 = listening(3)\n"
			+ "dot1dStpPortDesignatedBridge.1 = 4096 / 00:1A:2B:00:00:0A\ndot1dStpPortDesignatedBridge.2 = 00:1A:2B:00:00:0B\n"
			+ "dot1dStpPortDesignatedBridge.3 = 00:1A:2B:00:00:0C\n");
		final String out = s.run("action ActionHandlerAutoTopology GetStpData");
		// BridgeId.0 is the base address lower-cased with spaces, while StpRootBridge.1 is the
		// designated root lower-cased with colons.
		assertTrue(out.contains("dict: {BridgeId.0=00 1a 2b 00 00 01, StpRootBridge.1=00:1a:2b:00:00:0a}\n"));
		// The model ids are matched as \d+, so only the key names are checked: forwarding port 1
		// and blocking port 2 get state keys, listening port 3 gets none, and port 1's designated
		// bridge appears without its priority prefix.
		assertTrue(out.matches("(?s).*mcDict: \\{Blocking 2=\\d+, DesignatedBridge 1 00:1a:2b:00:00:0a=\\d+, "
			+ "DesignatedBridge 2 00:1a:2b:00:00:0b=\\d+, DesignatedBridge 3 00:1a:2b:00:00:0c=\\d+, Forwarding 1=\\d+\\}\n"));
	}

	@Test
	public void vrrpTakesOnlyActiveEnabledMasters() throws Exception {
		// Rows 1.1 (notInService), 1.2 (backup) and 1.3 (admin down) each fail one condition; only
		// 1.4 is active, master and up, and the associated addresses given here belong to 1.1 to
		// 1.3.
		final String rows = "vrrpOperRowStatus.1.1 = notInService(2)\nvrrpOperState.1.1 = master(3)\nvrrpOperAdminState.1.1 = up(1)\n"
			+ "vrrpOperRowStatus.1.2 = active(1)\nvrrpOperState.1.2 = backup(2)\nvrrpOperAdminState.1.2 = up(1)\n"
			+ "vrrpOperRowStatus.1.3 = active(1)\nvrrpOperState.1.3 = master(3)\nvrrpOperAdminState.1.3 = down(2)\n"
			+ "vrrpOperRowStatus.1.4 = active(1)\nvrrpOperState.1.4 = master(3)\nvrrpOperAdminState.1.4 = up(1)\n"
			+ "vrrpAssoIpAddrRowStatus.1.1.192.0.2.251 = active(1)\nvrrpAssoIpAddrRowStatus.1.2.192.0.2.252 = active(1)\n"
			+ "vrrpAssoIpAddrRowStatus.1.3.192.0.2.253 = active(1)\n";
		final String handlers = "handler PropertyHandlerAgent\nhandler PropertyHandlerVrrp\n";
		// With no address under router 1.4, Agent gets no VirtualIpAddresses property at all.
		assertEquals("Device\n  Agent\n", new HostSession(handlers + rows).run("show"));
		final HostSession s = new HostSession(handlers + rows
			+ "vrrpAssoIpAddrRowStatus.1.4.192.0.2.250 = active(1)\nvrrpAssoIpAddrRowStatus.1.4.192.0.2.254 = active(1)\n"
			+ "vrrpAssoIpAddrRowStatus.1.5.192.0.2.255 = active(1)\n");
		// Both active addresses of router 1.4 are listed, quoted and comma-joined; the one under
		// 1.5, which has no oper row, is left out.
		assertEquals("\"192.0.2.250\",\"192.0.2.254\"", s.value("Agent/VirtualIpAddresses"));
		final HostSession notActive = new HostSession(handlers + rows
			+ "vrrpAssoIpAddrRowStatus.1.4.192.0.2.254 = notInService(2)\n");
		// A notInService address row under 1.4 counts as no address, so again no property is
		// built.
		assertEquals("Device\n  Agent\n", notActive.run("show"));
	}

	@Test
	public void signalActionReportsAFailedQuery() throws Exception {
		final HostSession s = new HostSession("handler ActionHandlerSignal\n");
		// Without any agent hiDiscovery line the query fails, and only success: false is printed,
		// with no writePossible line.
		assertEquals("success: false\n", s.run("action ActionHandlerSignal SignalPossible"));
		// With writable set to false the query itself succeeds, so success is true and
		// writePossible reports false.
		final HostSession readOnly = new HostSession("handler ActionHandlerSignal\nagent hiDiscovery.writable = false\n");
		assertEquals("success: true\nwritePossible: false\n", readOnly.run("action ActionHandlerSignal SignalPossible"));
	}
}
