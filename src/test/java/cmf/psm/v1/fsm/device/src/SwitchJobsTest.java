/*
 * Runs each job of the module on switch.txt, a switch using the standard PoE MIB, through
 * HostSession, with a fresh session per test because many tests write values or send commands. Two
 * tests also build handlers directly on an AgentHandler to check the null result of a live value
 * and the retry after a failed signal. Module activation is printed during the build and
 * deactivation on stop, which other assertions rely on not seeing.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.AgentHandler;

import org.junit.Before;
import org.junit.Test;

/** One test a job, run by the host on the sample switch (standard-MIB PoE). */
public class SwitchJobsTest {
	private HostSession s;

	@Before
	public void start() throws Exception {
		s = HostSession.device("switch.txt");
	}

	@Test
	public void moduleIsActivatedAndDeactivated() {
		// Activation is printed during the build, before any command, so it is the start of
		// printed().
		assertTrue(s.printed().startsWith("module activated\n"));
		// stop() clears the buffer first, so only what stopping prints remains.
		s.stop();
		assertEquals("module deactivated\n", s.printed());
	}

	@Test
	public void agentIsReusedOnASecondBuild() throws Exception {
		// The Agent handler is listed twice; the base MAC lands in the one Agent, kept in the
		// device text's upper case.
		final HostSession twice = new HostSession("handler PropertyHandlerAgent\nhandler PropertyHandlerAgent\n"
			+ "handler PropertyHandlerBaseMacAddrDot1dBase\ndot1dBaseBridgeAddress.0 = 00:1A:2B:00:00:01\n");
		assertEquals("Device\n  Agent\n    BaseMacAddress = 00:1A:2B:00:00:01\n", twice.run("show"));
	}

	@Test
	public void agentInterfaceShowsTheLiveIpAddress() {
		assertEquals("192.0.2.10", s.value("Agent/Interface/IpAddress"));
	}

	@Test
	public void macAddressesAreTheBridgeAddress() {
		// Exactly one Interface folder is built under Agent.
		assertEquals(1, HostSession.count(s.run("show Agent"), "Interface"));
		assertEquals("00:1A:2B:00:00:01", s.value("Agent/Interface/MacAddress"));
		assertEquals("00:1A:2B:00:00:01", s.value("Agent/BaseMacAddress"));
	}

	@Test
	public void deviceNoteAndCoordinatesAreFilledByTheOperator() {
		// DeviceNote starts with no value, so value() returns null.
		assertNull(s.value("DeviceNote"));
		// The value is everything after the path, spaces and commas included.
		s.run("set DeviceNote Rack 2, left");
		s.run("set GPSCoordinates 52.52,13.40");
		assertEquals("Rack 2, left", s.value("DeviceNote"));
		assertEquals("52.52,13.40", s.value("GPSCoordinates"));
	}

	@Test
	public void ethernetIpIdentityAndLiveState() {
		assertEquals("Example switch 4P", s.value("EthernetIp/EthernetIpProductName"));
		assertEquals("123456", s.value("EthernetIp/EthernetIpSerialNumber"));
		assertEquals("3", s.value("EthernetIp/EthernetIpState"));
		assertEquals("96", s.value("EthernetIp/EthernetIpStatus"));
		// An AgentHandler given no device text and a null device handler: the live state and
		// status come back null, leaving the model value to stand.
		final PropertyHandlerEthernetIp silent = new PropertyHandlerEthernetIp(new AgentHandler(System.out), null);
		assertNull(silent.getValue(1, 0, "EthernetIpState", null, null, null));
		assertNull(silent.getValue(1, 0, "EthernetIpStatus", null, null, null));
	}

	@Test
	public void routeInterfaceIndexes() {
		// The indexes are quoted and comma-joined, repeats kept.
		assertEquals("\"1\",\"1\",\"2\"", s.value("RouteIfIndexes"));
	}

	@Test
	public void systemGroup() {
		assertEquals("1.3.6.1.4.1.99999.1.4", s.value("SystemObjectID"));
		assertEquals("1d 01:01:01", s.value("SystemUptime"));
		assertEquals("noc@example.org", s.value("SystemContact"));
		assertEquals("Lab, rack 2", s.value("SystemLocation"));
		assertEquals("device: set sysName.0 = core-1\nSystemName = core-1\n", s.run("set SystemName core-1"));
	}

	@Test
	public void vrrpVirtualAddressesAndNewMasterTrap() {
		// A stale write is overridden by the live addresses on the next read.
		s.run("set Agent/VirtualIpAddresses stale");
		assertEquals("\"192.0.2.254\"", s.value("Agent/VirtualIpAddresses"));
		// The new-master trap names no component and reloads the whole Device.
		assertEquals("message: PSM_TRAP_VRRP_NEW_MASTER\ncomponent: none\nreload: Device\n",
			s.run("trap vrrpTrapNewMaster vrrpOperMasterIpAddr.0=192.0.2.254"));
	}

	@Test
	public void protocolsReachabilityLatchesDiscovered() {
		// The order matters: discovered is No until reachability has been read, then stays Yes.
		assertEquals("No", s.value("Protocol[Ping]/ProtocolDiscovered"));
		assertEquals("Yes", s.value("Protocol[Ping]/ProtocolReachability"));
		assertEquals("Yes", s.value("Protocol[Ping]/ProtocolDiscovered"));
		assertEquals("No", s.value("Protocol[SNMP V3]/ProtocolReachability"));
		assertEquals("No", s.value("Protocol[SNMP V3]/ProtocolDiscovered"));
		assertEquals("ReadWrite", s.value("Protocol[SNMP V1]/ProtocolAccess"));
		assertEquals("No", s.value("Protocol[SNMP V3]/ProtocolAccess"));
		assertEquals("5", s.value("Protocol[SNMP V1]/ProtocolPacketLoss"));
		assertEquals("9", s.value("Protocol[Ping]/ProtocolMaxResponseTime"));
	}

	@Test
	public void signalPropertySignalsAgainAfterTheFirstTime() throws Exception {
		// The sleep gives the signal time to repeat; at least two signal lines must follow the
		// single set.
		s.run("set Signal Triggered");
		Thread.sleep(3000);
		final String out = s.printed();
		assertTrue(out.contains("Signal = Triggered\n"));
		assertTrue(HostSession.count(out, "device: hiDiscovery signal") >= 2);

		// An array holds the call count because the anonymous class can change only an element of
		// a final variable.
		final int[] calls = {0};
		final PropertyHandlerSignalHiDiscovery failingOnce = new PropertyHandlerSignalHiDiscovery(new AgentHandler(System.out) {
			@Override
			public boolean hiDiscoverySignal(long agentId) {
				// The first call throws, as an unreachable device would; later calls succeed.
				if (calls[0]++ == 0) {
					throw new IllegalStateException("device unreachable");
				}
				return true;
			}
		}, null);
		failingOnce.setValue(1, 0, "Signal", "Triggered", null);
		Thread.sleep(200);
		failingOnce.setValue(1, 0, "Signal", "Triggered", null);
		Thread.sleep(200);
		// Exactly two calls: the failure of the first trigger does not stop the second from
		// reaching the device.
		assertEquals(2, calls[0]);
	}

	@Test
	public void signalAction() {
		assertEquals("success: true\nwritePossible: true\n", s.run("action ActionHandlerSignal SignalPossible"));
		assertEquals("device: hiDiscovery signal\nsuccess: true\n", s.run("action ActionHandlerSignal Signal"));
		// A request name this handler does not know returns no result.
		assertEquals("no result\n", s.run("action ActionHandlerSignal GetStpData"));
	}

	@Test
	public void ipParamsSucceedOnlyWhenTheDeviceTookThem() throws Exception {
		assertTrue(s.run("action ActionHandlerIpParamsLayer2 GetIpParams").contains(
			"success: true\nusedProtocol: HiDiscovery\nipAddress: 192.0.2.10\nnetMask: 255.255.255.0\n"
				+ "gatewayIpAddress: 192.0.2.1\nstationName: switch-1\n"));
		final String set = "action ActionHandlerIpParamsLayer2 SetIpParams ipAddress=192.0.2.20 netMask=255.255.255.0 "
			+ "gatewayIpAddress=192.0.2.1 stationName=switch-2";
		// The write succeeds here because the session's hiDiscovery data is writable; the next
		// GetIpParams reads the new address back.
		assertTrue(s.run(set).endsWith("success: true\nusedProtocol: HiDiscovery\n"));
		assertTrue(s.run("action ActionHandlerIpParamsLayer2 GetIpParams").contains("ipAddress: 192.0.2.20\n"));

		final HostSession readOnly = new HostSession("handler ActionHandlerIpParamsLayer2\n"
			+ "agent hiDiscovery.ipAddress = 192.0.2.10\nagent hiDiscovery.writable = false\n");
		// With writable false the device refuses the set and success is false, while usedProtocol
		// is still reported.
		assertEquals("device: hiDiscovery set refused\nsuccess: false\nusedProtocol: HiDiscovery\n", readOnly.run(set));
	}

	@Test
	public void autoTopologyStpData() {
		final String out = s.run("action ActionHandlerAutoTopology GetStpData");
		// On this device the bridge is not the root, and the root address is lower-cased with
		// colons.
		assertTrue(out.startsWith("success: true\ndict: {BridgeId.0=00 1a 2b 00 00 01, StpRootBridge.1=00:1a:2b:00:00:00}\n"));
		assertTrue(out.matches("(?s).*mcDict: \\{Blocking 3=\\d+, DesignatedBridge 1 00:1a:2b:00:00:00=\\d+, .*"
			+ "Forwarding 1=\\d+, Forwarding 2=\\d+\\}\n"));
	}

	@Test
	public void poeStandardMib() throws Exception {
		// The replace removes the expected error line, so the assertion passes whether the command
		// prints nothing or only that error.
		assertEquals("", s.run("show Port[4]/PortPoeContainer").replace("error: no node Port[4]/PortPoeContainer\n", ""));
		assertEquals(1, HostSession.count(s.run("show"), "DevicePoeContainer"));
		// Building the standard PoE handler twice still gives one DevicePoeContainer.
		assertEquals(1, HostSession.count(HostSession.builtTwice("switch.txt", "PropertyHandlerPoe").run("show"), "DevicePoeContainer"));
		assertEquals("1", s.value("DevicePoeContainer/PoeDeviceInstance"));
		assertEquals("240", s.value("DevicePoeContainer/PoeDeviceBudget"));
		assertEquals("Delivering", s.value("Port[1]/PortPoeContainer/PortPoeStatus"));
		assertEquals("class3", s.value("Port[1]/PortPoeContainer/PortDetectedClass"));
		// Off is written as 2 to pethPsePortAdminEnable for port 1.
		assertEquals("device: set pethPsePortAdminEnable.1.1 = 2\nPortPoeAdmin = Off\n",
			s.run("set Port[1]/PortPoeContainer/PortPoeAdmin Off"));
		// Index 1.2 selects Port[2]; the message carries the status label without its enum number.
		assertEquals("message: ${PSM_TRAP_POE_PORT_ON_OFF}. ${PSM_POE_STATUS_SHORT}: deliveringPower\n"
			+ "component: Device/Port[2]/PortPoeContainer/PortPoeStatus\n", s.run("trap pethPsePortOnOffNotification pethPsePortDetectionStatus.1.2=deliveringPower(3)"));
		assertEquals("message: ${PSM_TRAP_POE_POWER_USAGE_OFF}. ${PSM_POE_POWER_DEVICE_DELIVERED}: 90\n"
			+ "component: Device/DevicePoeContainer/PoeDeviceDelivered\n", s.run("trap pethMainPowerUsageOffNotification pethMainPseConsumptionPower.1=90"));
	}
}
