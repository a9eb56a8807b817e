/*
 * Checks the P4 PoE handler on poe-p4.txt, where ports, one fixed module and the device report
 * through DevicePoeContainer. Tests cover built values, a write and two traps, a repeated build,
 * threshold flags when delivered power is changed, reading the device values at instance 0,
 * class-0 detection and the watt display. start() builds a fresh session before each test because
 * some tests write into the model.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The P4 PoE family on its sample device, and the threshold, class-0 and watt rules at their edges. */
public class PoeP4Test {
	private HostSession s;

	@Before
	public void start() throws Exception {
		s = HostSession.device("poe-p4.txt");
	}

	@Test
	public void buildValuesWritesAndTraps() {
		// Port 4 shows only its ifIndex, with no PoE container.
		assertTrue(s.run("show Port[4]").equals("Port[4]\n  PortIfIndex = 4\n"));
		assertEquals("1", s.value("DevicePoeContainer/FixedModulePoeContainer[1]/PoeInstance"));
		assertEquals("Delivering", s.value("Port[1]/PortPoeContainer/PortPoeStatus"));
		assertEquals("15.4", s.value("Port[2]/PortPoeContainer/PortConsumption"));
		assertEquals("300", s.value("DevicePoeContainer/PoeDeviceRemaining"));
		// The same fixed module is reached here without the DevicePoeContainer prefix, and shows
		// the same 300 as the device.
		assertEquals("300", s.value("FixedModulePoeContainer[1]/PoePowerRemaining"));
		// The label high is written as 2 to pethPsePortPowerPriority.1.1.
		assertEquals("device: set pethPsePortPowerPriority.1.1 = 2\nPortPriority = high\n",
			s.run("set Port[1]/PortPoeContainer/PortPriority high"));
		// The milliwatt values pass unchanged into the message, and the component is port 2's
		// PortPoeContainer.
		assertEquals("message: ${PSM_TRAP_POE_PORT_POWER_LIMIT_EXCEEDED}. ${PSM_POE_MAX_CONSUMPTION_MW}: 16000. "
			+ "${PSM_POE_POWER_LIMIT_MW}: 15000\ncomponent: Device/Port[2]/PortPoeContainer\n",
			s.run("trap hmPOEPortMaxConfiguredPowerLimitExceeded ifIndex.2=2 hmPOEPortMaxConsumptionPower.2=16000 hmPOEPortPowerLimit.2=15000"));
		// hmPOEModuleIndex 1 selects FixedModulePoeContainer[1], so the component is its
		// PoePowerDelivered node under DevicePoeContainer.
		assertEquals("message: ${PSM_TRAP_POE_MODULE_POWER_USAGE_OFF}. ${PSM_POE_POWER_DELIVERED}: 120\n"
			+ "component: Device/DevicePoeContainer/FixedModulePoeContainer[1]/PoePowerDelivered\n",
			s.run("trap hmPOEModulePowerUsageOffNotification hmPOEModuleIndex.1=1 hmPOEModuleDeliveredPower.1=120"));
	}

	@Test
	public void aSecondBuildAddsNoDevicePoeContainer() throws Exception {
		assertEquals(1, HostSession.count(HostSession.builtTwice("poe-p4.txt", "PropertyHandlerPoeP4").run("show"), "DevicePoeContainer"));
	}

	@Test
	public void thresholdsAreExceededOnlyAboveTheLimit() {
		assertEquals("Yes", s.value("DevicePoeContainer/PoeDeviceThresholdDetection"));
		// Setting the device's delivered power to 240 clears the device flag, which was Yes on the
		// device text.
		s.run("set DevicePoeContainer/PoeDeviceDelivered 240");
		assertEquals("No", s.value("DevicePoeContainer/PoeDeviceThresholdDetection"));
		assertEquals("No", s.value("FixedModulePoeContainer[1]/PoeModuleThresholdDetection"));
		// Setting the module's delivered power to 271 raises its flag, which starts at No.
		s.run("set FixedModulePoeContainer[1]/PoePowerDelivered 271");
		assertEquals("Yes", s.value("FixedModulePoeContainer[1]/PoeModuleThresholdDetection"));
		// On the device text only port 2's consumption is over its limit.
		assertEquals("Yes", s.value("Port[2]/PortPoeContainer/PoePortThresholdDetection"));
		assertEquals("No", s.value("Port[1]/PortPoeContainer/PoePortThresholdDetection"));
		assertEquals("No", s.value("Port[3]/PortPoeContainer/PoePortThresholdDetection"));
	}

	@Test
	public void deviceReservedPowerIsReadAtTheDeviceInstance() throws Exception {
		// The status and reserved-power OIDs are moved from instance .1 to .0 in the text; the
		// device values then come out as on the unchanged file.
		final HostSession scalars = new HostSession(HostSession.text("poe-p4.txt")
			.replace("hmPOEStatus.1", "hmPOEStatus.0").replace("hmPOEReservedPower.1", "hmPOEReservedPower.0"));
		assertEquals("300", scalars.value("DevicePoeContainer/PoeDeviceRemaining"));
		assertEquals("Yes", scalars.value("DevicePoeContainer/PoeDeviceThresholdDetection"));
	}

	@Test
	public void class0IsDetectedOnlyWhilePowerIsDrawn() {
		// Class 0 reads Yes only on port 1, the one port shown delivering power on this device.
		assertEquals("Yes", s.value("Port[1]/PortPoeContainer/PortPoeClass0Detection"));
		assertEquals("No", s.value("Port[2]/PortPoeContainer/PortPoeClass0Detection"));
		assertEquals("No", s.value("Port[3]/PortPoeContainer/PortPoeClass0Detection"));
	}

	@Test
	public void milliwattsAreRoundedHalfEvenToOneDecimal() {
		// Milliwatt readings are shown in watts with one decimal, keeping a trailing zero as in
		// 4.0.
		assertEquals("4.0", s.value("Port[1]/PortPoeContainer/PortConsumption"));
		assertEquals("6.2", s.value("Port[1]/PortPoeContainer/PortMaxConsumption"));
	}
}
