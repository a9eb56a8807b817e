/*
 * Checks the HiEOS PoE handler on poe-hieos.txt for its built values, a port write and two traps,
 * then on inline texts for a repeated build and for devices without PoE power. Each test opens its
 * own HostSession, so the write in the first test does not reach the others.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The HiEOS PoE family on its sample device, and on a device without PoE. */
public class PoeHiEOSTest {

	@Test
	public void buildValuesWritesAndTraps() throws Exception {
		final HostSession s = HostSession.device("poe-hieos.txt");
		// Port 4 shows only its ifIndex and a PortPoeStatus of Disabled; it gets no
		// PortPoeContainer.
		assertEquals("Port[4]\n  PortIfIndex = 4\n  PortPoeStatus = Disabled\n", s.run("show Port[4]"));
		assertEquals("0", s.value("Port[1]/PortPoeContainer/PoeInstance"));
		assertEquals("12.3", s.value("Port[1]/PortPoeContainer/PortMaxConsumption"));
		assertEquals("350", s.value("DevicePoeContainer/PoeDeviceRemaining"));
		assertEquals("critical", s.value("Port[1]/PortPoeContainer/PortPriority"));
		// The label Off is written as mode 0 to the port's hm3PoeConfigInterfaceParamMode row,
		// then the new model value is printed.
		assertEquals("device: set hm3PoeConfigInterfaceParamMode.2 = 0\nPortPoeAdmin = Off\n",
			s.run("set Port[2]/PortPoeContainer/PortPoeAdmin Off"));
		// The varbind index 1.2 selects Port[2]; the message carries the status label without its
		// enum number, and the component is the PortPoeStatus node.
		assertEquals("message: ${PSM_TRAP_POE_PORT_ON_OFF}. ${PSM_POE_STATUS_SHORT}: searching\n"
			+ "component: Device/Port[2]/PortPoeStatus\n",
			s.run("trap pethPsePortOnOffNotification pethPsePortDetectionStatus.1.2=searching(2)"));
		// The main power usage trap points at DevicePoeContainer itself, not at one of its
		// properties.
		assertEquals("message: ${PSM_TRAP_POE_POWER_USAGE_ON}. ${PSM_POE_POWER_DEVICE_DELIVERED}: 90\n"
			+ "component: Device/DevicePoeContainer\n", s.run("trap pethMainPowerUsageOnNotification pethMainPseConsumptionPower.1=90"));
	}

	@Test
	public void aSecondBuildAddsNoFoldersAndAPortWithoutStatusTakesThePortTrap() throws Exception {
		// The handler is listed twice, over one port in auto mode and a power supply maximum of
		// 370.
		final HostSession s = new HostSession("handler PropertyHandlerPoeHiEOS\nhandler PropertyHandlerPoeHiEOS\n"
			+ "container Port ifIndex instance=getValue(0) sub=PortIfIndex:getValue(0)\nifIndex.1 = 1\n"
			+ "hm3PoeConfigInterfaceParamMode.1 = auto(1)\nhm3PoeCapabilitiesPsuMaxPower.0 = 370\n");
		// The repeated build still leaves exactly one DevicePoeContainer in the model.
		assertEquals(1, HostSession.count(s.run("show"), "DevicePoeContainer"));
		// Here the component is Port[1] itself, unlike on poe-hieos.txt where the same trap named
		// the port's PortPoeStatus node.
		assertEquals("message: ${PSM_TRAP_POE_PORT_ON_OFF}. ${PSM_POE_STATUS_SHORT}: searching\ncomponent: Device/Port[1]\n",
			s.run("trap pethPsePortOnOffNotification pethPsePortDetectionStatus.1.1=searching(2)"));
	}

	@Test
	public void aDeviceWithoutPoeGetsNoPoeFolders() throws Exception {
		// One port in auto mode but no hm3PoeCapabilitiesPsuMaxPower value.
		final String ports = "handler PropertyHandlerPoeHiEOS\ncontainer Port ifIndex instance=getValue(0) sub=PortIfIndex:getValue(0)\n"
			+ "ifIndex.1 = 1\nhm3PoeConfigInterfaceParamMode.1 = auto(1)\n";
		assertEquals("Device\n  Port[1]\n    PortIfIndex = 1\n", new HostSession(ports).run("show"));
		// A maximum power of 0 is treated like a missing one: the port keeps only its ifIndex and
		// no PoE folder is built.
		assertEquals("Device\n  Port[1]\n    PortIfIndex = 1\n",
			new HostSession(ports + "hm3PoeCapabilitiesPsuMaxPower.0 = 0\n").run("show"));
	}
}
