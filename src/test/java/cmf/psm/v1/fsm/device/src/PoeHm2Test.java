/*
 * Checks the Hm2 PoE handler on poe-hm2.txt, which has fixed ports plus a plug-in Module[2] with
 * its own Poe folder. The tests cover built values, a write, a port and a module trap, a repeated
 * build, and the device, module and port threshold flags. Threshold tests write delivered power
 * into the model, so start() builds a fresh session before each test.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The Hm2 PoE family on its sample device with a plug-in module, and its threshold rules at their edges. */
public class PoeHm2Test {
	private HostSession s;

	@Before
	public void start() throws Exception {
		s = HostSession.device("poe-hm2.txt");
	}

	@Test
	public void buildValuesWritesAndTraps() {
		// Port 5 sits under Module[2] and takes its PoE instance, 2, from that module.
		assertEquals("2", s.value("Module[2]/Port[5]/PortPoeContainer/PoeInstance"));
		assertEquals("external", s.value("Module[2]/Poe/PoePowerSource"));
		assertEquals("internal", s.value("FixedModulePoeContainer[1]/PoePowerSource"));
		// Port 6 has no PoE container, only its ifIndex.
		assertEquals("Port[6]\n  PortIfIndex = 6\n", s.run("show Port[6]"));
		assertEquals("25.5", s.value("Port[2]/PortPoeContainer/PortConsumption"));
		// The five class flags are joined with spaces so that one assertion checks them all in
		// order: only classes 1 and 3 are on.
		assertEquals("PSM_OFF PSM_ON PSM_OFF PSM_ON PSM_OFF", s.value("Port[2]/PortPoeContainer/PortClass0") + " "
			+ s.value("Port[2]/PortPoeContainer/PortClass1") + " " + s.value("Port[2]/PortPoeContainer/PortClass2") + " "
			+ s.value("Port[2]/PortPoeContainer/PortClass3") + " " + s.value("Port[2]/PortPoeContainer/PortClass4"));
		assertEquals("22:00", s.value("Port[1]/PortPoeContainer/PortASDnStart"));
		assertEquals("06:30", s.value("Port[1]/PortPoeContainer/PortASDnEnd"));
		assertEquals("Yes", s.value("Port[1]/PortPoeContainer/PortPoeClass0Detection"));
		// On is written as 1 to hm2PoeMgmtPortFastStartup for port 2.
		assertEquals("device: set hm2PoeMgmtPortFastStartup.2 = 1\nPortFastStartup = On\n",
			s.run("set Port[2]/PortPoeContainer/PortFastStartup On"));
		// The milliwatt varbinds pass into the message unchanged, and the trap names the port's
		// PortPoeContainer.
		assertEquals("message: ${PSM_TRAP_POE_PORT_POWER_LIMIT_EXCEEDED}. ${PSM_POE_MAX_CONSUMPTION_MW}: 25550. "
			+ "${PSM_POE_POWER_LIMIT_MW}: 25000\ncomponent: Device/Port[2]/PortPoeContainer\n", s.run(
			"trap hm2PoeMgmtPortMaxConfiguredPowerLimitExceeded ifIndex.2=2 hm2PoeMgmtPortMaxConsumptionPower.2=25550 hm2PoeMgmtPortPowerLimit.2=25000"));
		// Index 1.2 of the delivered-power varbind selects Module[2], and the component is that
		// module's PoePowerDelivered node.
		assertEquals("message: ${PSM_TRAP_POE_MODULE_POWER_USAGE_ON}. ${PSM_POE_POWER_DELIVERED}: 120\n"
			+ "component: Device/Module[2]/Poe/PoePowerDelivered\n",
			s.run("trap hm2PoeMgmtModulePowerUsageOnNotification hm2PoeMgmtModuleDeliveredPower.1.2=120"));
	}

	@Test
	public void aSecondBuildAddsNoDevicePoeContainer() throws Exception {
		// builtTwice repeats the handler line in the device text; the model still holds one
		// DevicePoeContainer.
		assertEquals(1, HostSession.count(HostSession.builtTwice("poe-hm2.txt", "PropertyHandlerPoeHm2").run("show"), "DevicePoeContainer"));
	}

	@Test
	public void thresholdsAreExceededOnlyAboveTheLimit() {
		assertEquals("300", s.value("DevicePoeContainer/PoeDeviceRemaining"));
		assertEquals("Yes", s.value("DevicePoeContainer/PoeDeviceThresholdDetection"));
		// Lowering the device's delivered power to 270 turns the device flag from Yes to No.
		s.run("set DevicePoeContainer/PoeDeviceDelivered 270");
		assertEquals("No", s.value("DevicePoeContainer/PoeDeviceThresholdDetection"));
		assertEquals("100", s.value("Module[2]/Poe/PoePowerRemaining"));
		assertEquals("Yes", s.value("Module[2]/Poe/PoeModuleThresholdDetection"));
		// Lowering the module's delivered power to 70 turns the module flag from Yes to No, with
		// its remaining power first shown as 100.
		s.run("set Module[2]/Poe/PoePowerDelivered 70");
		assertEquals("No", s.value("Module[2]/Poe/PoeModuleThresholdDetection"));
		// Port flags come from the device text alone: port 1 is under its limit, port 2 over it.
		assertEquals("No", s.value("Port[1]/PortPoeContainer/PoePortThresholdDetection"));
		assertEquals("Yes", s.value("Port[2]/PortPoeContainer/PoePortThresholdDetection"));
	}
}
