/*
 * Adapts the inherited PoE property handler to devices that expose the HM2 PoE MIB and RFC 3621.
 * The static block binds each inherited property to an HM2 MIB variable, adds HM2-only properties
 * and traps, and groups properties into port, module and device lists. build creates device PoE
 * containers first, then module containers, then per-port containers, filling each listed property
 * with an initial value from getOkValue. getValue computes values that are not a plain MIB read,
 * such as watt conversions, allowed-class bits, remaining power and threshold flags, and hands
 * everything else to the superclass; handleTrap adds messages and component ids for three HM2
 * traps the superclass does not handle.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.OctetString;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyImplementation.Type;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PropertyHandlerPoeHm2 extends PropertyHandlerPoePlus implements Exportable {

	/**
	 * Instance suffix for the device-level PSU budget, reserved and delivered variables, used both
	 * when registering their implementations and when getValue reads them directly.
	 */
	private static final String INTERNAL_POWER_SOURCE = "0";

	private static final PoePropertyWithMib PortFastStartup;

	/**
	 * PortClass0 to PortClass4 all read hm2PoeMgmtPortAllowedClassBits; getValue tells them apart
	 * by passing bit 0 to 4 to calculateBit.
	 */
	private static final PoePropertyWithMib PortClass0;

	private static final PoePropertyWithMib PortClass1;

	private static final PoePropertyWithMib PortClass2;

	private static final PoePropertyWithMib PortClass3;

	private static final PoePropertyWithMib PortClass4;

	private static final PoePropertyWithMib PortEnableASDn;

	private static final PoePropertyWithMib PortASDnStart;

	private static final PoePropertyWithMib PortASDnEnd;

	/**
	 * Order in which port properties are added to each new port PoE container in
	 * requestAndBuildPortLevel.
	 */
	private static final List<PoePropertyWithMib> portList;

	private static final PoePropertyWithMib PoePowerSource;

	/**
	 * Includes PoePowerRemaining, which gets no MIB variable here and is computed in getValue from
	 * nominal minus reserved power.
	 */
	private static final List<PoePropertyWithMib> moduleList;

	/**
	 * PoeDeviceRemaining and PoeDeviceThresholdDetection get no MIB variable here; getValue
	 * derives both from other device variables.
	 */
	private static final List<PoePropertyWithMib> deviceList;

	/**
	 * Only trap names are declared here; handleTrap resolves them to OIDs per agent when a trap
	 * arrives.
	 */
	private static final TrapDeclaration hm2PoeMgmtPortMaxConfiguredPowerLimitExceeded;

	private static final TrapDeclaration hm2PoeMgmtModulePowerUsageOnNotification;

	private static final TrapDeclaration hm2PoeMgmtModulePowerUsageOffNotification;

	static {

		// Properties inherited from the superclass receive their HM2 MIB variable here, once, when
		// the class is loaded.
		PortPoeAdmin.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortAdminEnable"));
		PortPriority.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortPowerPriority"));
		PortPoeStatus.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortDetectionStatus"));
		PortDetectedClass.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortPowerClassification"));
		PortConsumption.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortConsumptionPower"));
		PortPowerLimit.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortPowerLimit"));
		PortMaxConsumption.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortMaxConsumptionPower"));
		// PortPoeClass0Detection reuses the classification variable of PortDetectedClass; getValue
		// combines it with port consumption instead of showing it directly.
		PortPoeClass0Detection.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortPowerClassification"));
		// PoePortThresholdDetection reuses the power limit variable; getValue compares it with
		// port consumption.
		PoePortThresholdDetection.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPortPowerLimit"));

		PortFastStartup = new PoePropertyWithMib(declarePropertyType("PortFastStartup"), declareMibVariable("hm2PoeMgmtPortFastStartup"));

		PortClass0 = new PoePropertyWithMib(declarePropertyType("PortClass0"), declareMibVariable("hm2PoeMgmtPortAllowedClassBits"));

		PortClass1 = new PoePropertyWithMib(declarePropertyType("PortClass1"), declareMibVariable("hm2PoeMgmtPortAllowedClassBits"));

		PortClass2 = new PoePropertyWithMib(declarePropertyType("PortClass2"), declareMibVariable("hm2PoeMgmtPortAllowedClassBits"));

		PortClass3 = new PoePropertyWithMib(declarePropertyType("PortClass3"), declareMibVariable("hm2PoeMgmtPortAllowedClassBits"));

		PortClass4 = new PoePropertyWithMib(declarePropertyType("PortClass4"), declareMibVariable("hm2PoeMgmtPortAllowedClassBits"));

		PortEnableASDn = new PoePropertyWithMib(declarePropertyType("PortEnableASDn"), declareMibVariable("hm2PoeMgmtPortAutoShutdown"));

		PortASDnStart = new PoePropertyWithMib(declarePropertyType("PortASDnStart"), declareMibVariable("hm2PoeMgmtPortAutoShutdownTimeStart"));

		PortASDnEnd = new PoePropertyWithMib(declarePropertyType("PortASDnEnd"), declareMibVariable("hm2PoeMgmtPortAutoShutdownTimeEnd"));

		portList = Arrays.asList( //
				PortPoeAdmin, //
				PortFastStartup, //
				PortPriority, //
				PortPoeStatus, //
				PortDetectedClass, //
				PortPoeClass0Detection, //
				PortClass0, //
				PortClass1, //
				PortClass2, //
				PortClass3, //
				PortClass4, //
				PortConsumption, //
				PortPowerLimit, //
				PoePortThresholdDetection, //
				PortMaxConsumption, //
				PortEnableASDn, //
				PortASDnStart, //
				PortASDnEnd //
		);

		PoePowerNominal.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModulePower"));
		PoePowerDelivered.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleDeliveredPower"));
		PoePowerReserved.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleReservedPower"));
		PoePowerMax.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleMaximumPower"));
		PoeThreshold.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleUsageThreshold"));
		PoeSendTraps.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleNotificationControlEnable"));
		// PoeModuleThresholdDetection reuses the module usage threshold variable; getValue turns
		// it into a Yes or No flag.
		PoeModuleThresholdDetection.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtModuleUsageThreshold"));

		PoePowerSource = new PoePropertyWithMib(declarePropertyType("PoePowerSource"), declareMibVariable("hm2PoeMgmtModulePowerSource"));

		moduleList = Arrays.asList(//
				PoePowerNominal, //
				PoePowerRemaining, //
				PoePowerMax, //
				PoePowerReserved, //
				PoePowerDelivered, //
				PoePowerSource, //
				PoeThreshold, //
				PoeModuleThresholdDetection, //
				PoeSendTraps //

		);

		PoeStatus.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtAdminStatus"));
		PoeDeviceBudget.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPsuPower"));
		PoeDeviceReserved.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtReservedPower"));
		PoeDeviceDelivered.setMibVarDeclaration(declareMibVariable("hm2PoeMgmtPsuDeliveredPower"));
		// The device threshold comes from the RFC 3621 PSE table and is read at instance 1, unlike
		// the PSU variables, which use INTERNAL_POWER_SOURCE.
		PoeDeviceThreshold.setMibVarDeclaration(declareMibVariable("pethMainPseUsageThreshold"));

		deviceList = Arrays.asList( //
				PoeStatus, //
				PoeDeviceBudget, //
				PoeDeviceRemaining, //
				PoeDeviceReserved, //
				PoeDeviceDelivered, //
				PoeDeviceThreshold, //
				PoeDeviceThresholdDetection //
		);

		hm2PoeMgmtPortMaxConfiguredPowerLimitExceeded = declareTrap("hm2PoeMgmtPortMaxConfiguredPowerLimitExceeded");
		hm2PoeMgmtModulePowerUsageOnNotification = declareTrap("hm2PoeMgmtModulePowerUsageOnNotification");
		hm2PoeMgmtModulePowerUsageOffNotification = declareTrap("hm2PoeMgmtModulePowerUsageOffNotification");

		// HM2-POE-MIB.mib supplies the hm2PoeMgmt names above and rfc3621.mib the
		// pethMainPseUsageThreshold name.
		addMib("HM2-POE-MIB.mib");
		addMib("rfc3621.mib");
	}

	/**
	 * The three add...Implementations calls register enum mappings and instance strings for port,
	 * module and device properties.
	 */
	public PropertyHandlerPoeHm2(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_POE_P5");
		setStep("PortsGenerated");
		addPortPropertyImplementations();
		addModulePropertyImplementations();
		addDevicePropertyImplementations();
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser,
			String params) {
		// Returns null without changing the device when the agent reports no PoE support.
		if (!supportsPoE(agentId))
			return null;
		// Device level must run first, because fixed modules in requestAndBuildModuleLevel attach
		// under the first DevicePoeContainer.
		requestAndBuildDeviceLevel(agentId, device);
		requestAndBuildModuleLevel(agentId, device);
		return device;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList,
			PropertyImplementation impl) {
		// Class 0 detection is Yes only when the classification is 1, which the PortDetectedClass
		// mapping labels class0, and the port draws power; classification 1 with consumption 0
		// gives No.
		if (propertyType.equals(PortPoeClass0Detection.getProperty())) {
			String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
			// A dash marks a container without an ifIndex; the other port branches return the
			// same.
			if (ifIndex == null) {
				return "-";
			}
			int powerConsumption = agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
			int powerClassification = agentHandler.getSnmpVal(agentId, PortPoeClass0Detection.getMibName(), ifIndex).getIntValue();
			if (powerClassification == 1 && powerConsumption > 0) {
				return "Yes";
			} else {
				return "No";
			}

		} else if (propertyType.equals(PortConsumption.getProperty())) {
			// Consumption, power limit and maximum consumption each pass through milliwattsToWatts
			// with the property's own MIB name.
			return milliwattsToWatts(PortConsumption.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortPowerLimit.getProperty())) {
			return milliwattsToWatts(PortPowerLimit.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortMaxConsumption.getProperty())) {
			return milliwattsToWatts(PortMaxConsumption.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortASDnEnd.getProperty())) {
			return displayStringTime(PortASDnEnd.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortASDnStart.getProperty())) {
			return displayStringTime(PortASDnStart.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortClass0.getProperty())) {
			return calculateBit(0, PortClass0.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortClass1.getProperty())) {
			return calculateBit(1, PortClass1.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortClass2.getProperty())) {
			return calculateBit(2, PortClass2.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortClass3.getProperty())) {
			return calculateBit(3, PortClass3.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PortClass4.getProperty())) {
			return calculateBit(4, PortClass4.getMibName(), modelContainerID, agentId);
		} else if (propertyType.equals(PoePowerRemaining.getProperty())) {
			return String.valueOf(getModulePowerRemaining(agentId, modelContainerID));

		} else if (propertyType.equals(PoeDeviceRemaining.getProperty())) {
			return String.valueOf(getDevicePowerRemaining(agentId));
		} else if (propertyType.equals(PoeDeviceThresholdDetection.getProperty())) {
			// Device threshold check: budget 370 and reserved 70 give remaining 300; with
			// threshold 80 the limit is 300 * 0.8 = 240, so delivered 250 gives Yes. Dividing by a
			// double keeps the percentage, since integer division would turn any threshold below
			// 100 into zero.
			int delivered = agentHandler.getSnmpVal(agentId, PoeDeviceDelivered.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();
			int remaining = getDevicePowerRemaining(agentId);
			// Threshold is read at instance 1 of the RFC 3621 table, while delivered and remaining
			// use instance 0.
			int threshold = agentHandler.getSnmpVal(agentId, PoeDeviceThreshold.getMibName(), "1").getIntValue();
			if (delivered > remaining * (threshold / (double) 100))
				return "Yes";
			else
				return "No";
		} else if (propertyType.equals(PoeModuleThresholdDetection.getProperty())) {
			String instance = getPropertyValue(modelContainerID, PoeInstance);
			if (instance == null) {
				return "-";
			}
			// Module variables are indexed as 1.<instance>, matching the instance strings
			// registered in addModulePropertyImplementations; the comparison works as in the
			// device branch above.
			int delivered = agentHandler.getSnmpVal(agentId, PoePowerDelivered.getMibName(), "1." + instance).getIntValue();
			int remaining = getModulePowerRemaining(agentId, modelContainerID);
			int threshold = agentHandler.getSnmpVal(agentId, PoeThreshold.getMibName(), "1." + instance).getIntValue();
			if (delivered > remaining * (threshold / (double) 100))
				return "Yes";
			else
				return "No";
		} else if (propertyType.equals(PoePortThresholdDetection.getProperty())) {
			String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
			if (ifIndex == null) {
				return "-";
			}
			int delivered = agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
			int powerLimit = agentHandler.getSnmpVal(agentId, PortPowerLimit.getMibName(), ifIndex).getIntValue();
			// A limit of 0 never reports an exceeded threshold; otherwise only consumption
			// strictly above the limit gives Yes, so 15400 against a limit of 15400 gives No.
			if (delivered > powerLimit && powerLimit != 0)
				return "Yes";
			else
				return "No";
		} else {
			// Every property not computed above is handled by the superclass.
			return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);

		}
	}

	/**
	 * Module remaining power is nominal minus reserved, both read at 1.<instance>; 400 and 120
	 * give 280. Returns -1 when the container has no PoeInstance.
	 */
	private int getModulePowerRemaining(long agentId, long modelContainerID) {
		String instance = getPropertyValue(modelContainerID, PoeInstance);
		if (instance == null) {
			return -1;
		}
		int powerNominal = agentHandler.getSnmpVal(agentId, PoePowerNominal.getMibName(), "1." + instance).getIntValue();

		int powerReserved = agentHandler.getSnmpVal(agentId, PoePowerReserved.getMibName(), "1." + instance).getIntValue();

		return powerNominal - powerReserved;
	}

	/**
	 * Device remaining power is PSU budget minus reserved power, both read at instance 0; the int
	 * result goes negative when more is reserved than budgeted.
	 */
	private int getDevicePowerRemaining(long agentId) {
		int powerNominal = agentHandler.getSnmpVal(agentId, PoeDeviceBudget.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();

		int powerReserved = agentHandler.getSnmpVal(agentId, PoeDeviceReserved.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();

		return powerNominal - powerReserved;
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
		// The superclass sees the trap first; a non-null result means it handled it, and this
		// class adds nothing.
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
		if (ret != null) {
			return ret;
		}

		// Each declared trap name is resolved to an OID for this agent before matching.
		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2PoeMgmtPortMaxConfiguredPowerLimitExceeded.name))) {
			// Variables 1 and 2 carry the values shown as maximum consumption and power limit in
			// milliwatts; variable 0 is the port ifIndex used to find the component.
			trap.setMessage(
					"${PSM_TRAP_POE_PORT_POWER_LIMIT_EXCEEDED}. ${PSM_POE_MAX_CONSUMPTION_MW}: " + trap.getIntValue(1) + ". ${PSM_POE_POWER_LIMIT_MW}: "
							+ trap.getIntValue(2));
			int ifIndex = trap.getIntValue(0);
			setComponentIdForPortPowerLimitTrap(deviceModelContainerId, ifIndex, trap);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2PoeMgmtModulePowerUsageOnNotification.name))) {
			trap.setMessage("${PSM_TRAP_POE_MODULE_POWER_USAGE_ON}. ${PSM_POE_POWER_DELIVERED}: " + trap.getIntValue(0));
			// The module index is parsed from the end of the OID, the same way table rows in this
			// class yield their instance; Integer.valueOf throws NumberFormatException if that
			// part is not numeric.
			int poeModuleIndex = Integer.valueOf(trap.getOidFromEnd(0, 1));
			setComponentIdForPowerUsageTrap(deviceModelContainerId, poeModuleIndex, trap);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2PoeMgmtModulePowerUsageOffNotification.name))) {
			trap.setMessage("${PSM_TRAP_POE_MODULE_POWER_USAGE_OFF}. ${PSM_POE_POWER_DELIVERED}: " + trap.getIntValue(0));
			int poeModuleIndex = Integer.valueOf(trap.getOidFromEnd(0, 1));
			setComponentIdForPowerUsageTrap(deviceModelContainerId, poeModuleIndex, trap);
		} else {
			// Null tells the caller that neither the superclass nor this class recognized the
			// trap.
			return null;
		}

		return trap;
	}

	/**
	 * Adds a PortPoeContainer to each PoE-capable port under the given module, or under the device
	 * itself when no Module container has that instance. A port counts as PoE-capable when its
	 * ifIndex appears as a row index of the port detection status table, which is requested again
	 * on every call.
	 */
	private void requestAndBuildPortLevel(long agentId, ModelContainer device, String module) {
		// Get all IfIndex Numbers of the Ports with POE Support
		HashMap<Integer, Integer> poePortStatusPerIfIndex = new HashMap<Integer, Integer>();
		MibTable poePortStatusTable = agentHandler.getSnmpTable(agentId, PortPoeStatus.getMibName());
		for (MibVariableList poePortStatus : poePortStatusTable.getMibVarLists()) {
			// The end of the row's OID is taken as the ifIndex key for the lookup below.
			Integer portIndex = Integer.parseInt(poePortStatus.getOidFromEnd(0, 1));
			poePortStatusPerIfIndex.put(portIndex, poePortStatus.getIntValue(0));
		}

		// Iterate through all ports and create PortPoeContainers for the PoE ports
		ModelContainer container = device.getContainerWithInstance("Module", module);
		if (container == null) {
			container = device;
		}
		for (ModelContainer port : container.getContainerList("Port")) {
			ModelContainer portIfIndex = port.getProperty(PortIfIndex);
			// Ports without an ifIndex property are skipped.
			if (portIfIndex != null) {
				int ifIndex = portIfIndex.getIntValue();
				if (poePortStatusPerIfIndex.containsKey(ifIndex)) {
					// A port that already has a PortPoeContainer is left alone, so a repeated
					// build, or a second module reaching the same port, keeps the first container
					// and its PoeInstance.
					if (port.getContainerList(PortPoeContainer).isEmpty()) {
						ModelContainer subFolder = port.addContainer(PortPoeContainer);
						subFolder.addPropertyWithValue(PoeInstance, module);
						subFolder.addPropertyWithValue(PortIfIndex, String.valueOf(ifIndex));
						// Each port property starts with getOkValue's value; getValue supplies the
						// computed ones when they are read.
						for (PoePropertyWithMib property : portList) {
							subFolder.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
						}
					}
				}
			}
		}
	}

	/**
	 * Creates one DevicePoeContainer per row of the admin status table, tagged with the row's
	 * instance, and adds every device-list property to it.
	 */
	private void requestAndBuildDeviceLevel(long agentId, ModelContainer device) {
		// A repeated build keeps the existing device PoE containers.
		if (!device.getContainerList(DevicePoeContainer).isEmpty())
			return;
		// Iterate Device Level
		MibTable poeMainTableDevice = agentHandler.getSnmpTable(agentId, PoeStatus.getMibName());
		for (MibVariableList poeMainEntry : poeMainTableDevice.getMibVarLists()) {
			String instance = poeMainEntry.getOidFromEnd(0, 1);
			ModelContainer poe = device.addContainer(DevicePoeContainer);
			poe.addPropertyWithValue(PoeDeviceInstance, instance);
			for (PoePropertyWithMib property : deviceList) {
				poe.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
			}
		}
	}

	/**
	 * Sorts each row of the module power table by whether the device has a Module container with
	 * that instance. Modular devices get a Poe container inside that module; fixed devices get a
	 * FixedModulePoeContainer under the first DevicePoeContainer. Port containers are built only
	 * after all rows are placed.
	 */
	private void requestAndBuildModuleLevel(long agentId, ModelContainer device) {
		List<String> moduleInstances = new ArrayList<String>();
		List<String> postponedModuleInstances = new ArrayList<String>();

		// Iterate Module Level
		MibTable poeMainTable = agentHandler.getSnmpTable(agentId, PoePowerNominal.getMibName());
		for (MibVariableList poeMainEntry : poeMainTable.getMibVarLists()) {

			ModelContainer subFolder;
			String poeInstance = poeMainEntry.getOidFromEnd(0, 1);
			ModelContainer poe = device.getContainerWithInstance("Module", poeInstance);
			if (poe != null) {
				// Super Devices
				subFolder = poe.addContainer(Poe);
				postponedModuleInstances.add(poeInstance);

			} else {
				// Fixed Devices
				subFolder = device.getContainerList(DevicePoeContainer).get(0).addContainerWithInstance(FixedModulePoeContainer, poeInstance);
				moduleInstances.add(poeInstance);
			}

			subFolder.addPropertyWithValue(PoeInstance, poeInstance);
			for (PoePropertyWithMib property : moduleList) {
				subFolder.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
			}
		}
		// Fixed instances go first; because requestAndBuildPortLevel skips ports that already hold
		// a PortPoeContainer, this order decides which instance a port keeps when both kinds of
		// call reach it.
		for (String instance : moduleInstances)
			requestAndBuildPortLevel(agentId, device, instance);
		for (String instance : postponedModuleInstances)
			requestAndBuildPortLevel(agentId, device, instance);

	}

	/**
	 * Port implementations use the port's ifIndex as instance. The mapping strings turn raw MIB
	 * integers into labels, with default covering any unlisted value; for example, detection
	 * status 4 shows Fault.
	 */
	private void addPortPropertyImplementations() {
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPoeAdmin.getProperty(), PortPoeAdmin.getMibName(),
				makeInstanceString(PortIfIndex), "1=On,2=Off,default=Off", null, null, null));
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPriority.getProperty(), PortPriority.getMibName(),
				makeInstanceString(PortIfIndex), "1=critical,2=high,3=low,default=low", null, null, null));
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPoeStatus.getProperty(), PortPoeStatus.getMibName(),
				makeInstanceString(PortIfIndex), "0=NotInstalled,1=Disabled,2=Searching,3=Delivering,5=Test,default=Fault", null, null, null));
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortDetectedClass.getProperty(), PortDetectedClass.getMibName(),
				makeInstanceString(PortIfIndex), "1=class0,2=class1,3=class2,4=class3,5=class4", null, null, null));

		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortFastStartup.getProperty(), PortFastStartup.getMibName(),
				makeInstanceString(PortIfIndex), "1=On,2=Off,default=Off", null, null, null));

		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortEnableASDn.getProperty(), PortEnableASDn.getMibName(),
				makeInstanceString(PortIfIndex), "1=On,2=Off,default=Off", null, null, null));

	}

	/**
	 * Module implementations use the instance 1.<PoeInstance>, the same form getValue uses for its
	 * direct module reads.
	 */
	private void addModulePropertyImplementations() {
		// --------------Power Management Module Level--------------
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PoePowerSource.getProperty(), PoePowerSource.getMibName(),
				"1." + makeInstanceString(PoeInstance), "0=internal,1=external", null, null, null));
		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoePowerDelivered.getProperty(), PoePowerDelivered.getMibName(),
				"1." + makeInstanceString(PoeInstance)));
		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoePowerNominal.getProperty(), PoePowerNominal.getMibName(),
				"1." + makeInstanceString(PoeInstance)));
		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoePowerReserved.getProperty(), PoePowerReserved.getMibName(),
				"1." + makeInstanceString(PoeInstance)));
		addPropertyImplementation(
				new PropertyImplementation(Type.Integer, PoePowerMax.getProperty(), PoePowerMax.getMibName(), "1." + makeInstanceString(PoeInstance)));
		addPropertyImplementation(
				new PropertyImplementation(Type.Integer, PoeThreshold.getProperty(), PoeThreshold.getMibName(), "1." + makeInstanceString(PoeInstance)));
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PoeSendTraps.getProperty(), PoeSendTraps.getMibName(),
				"1." + makeInstanceString(PoeInstance), "1=On,2=Off", null, null, null));
	}

	/**
	 * Admin status uses the row instance stored by requestAndBuildDeviceLevel, the threshold uses
	 * the fixed instance 1, and the PSU values use INTERNAL_POWER_SOURCE.
	 */
	private void addDevicePropertyImplementations() {
		addPropertyImplementation(new PropertyImplementation(Type.EnumString, PoeStatus.getProperty(), PoeStatus.getMibName(),
				makeInstanceString(PoeDeviceInstance), "1=On,2=Off,default=Fault", null, null, null));

		// Device level POE Thresh
		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoeDeviceThreshold.getProperty(), PoeDeviceThreshold.getMibName(), "1"));

		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoeDeviceBudget.getProperty(), PoeDeviceBudget.getMibName(), INTERNAL_POWER_SOURCE));

		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoeDeviceDelivered.getProperty(), PoeDeviceDelivered.getMibName(), INTERNAL_POWER_SOURCE));

		addPropertyImplementation(new PropertyImplementation(Type.Integer, PoeDeviceReserved.getProperty(), PoeDeviceReserved.getMibName(), INTERNAL_POWER_SOURCE));

	}

	/**
	 * Reads the port's allowed-class octet string, converts it to a BitSet and returns PSM_ON or
	 * PSM_OFF for the given bit; without an ifIndex it returns a dash.
	 */
	private String calculateBit(int bit, String mibName, long modelContainerID, long agentId) {
		String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
		if (ifIndex == null) {
			return "-";
		}
		String value = agentHandler.getSnmpVal(agentId, mibName, ifIndex).getValue();
		return OctetString.create(value).toBitSet().get(bit) ? "PSM_ON" : "PSM_OFF";
	}

	/**
	 * Decodes the port's auto-shutdown time octet string into display text; without an ifIndex it
	 * returns a dash.
	 */
	private String displayStringTime(String mibName, long modelContainerID, long agentId) {
		String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
		if (ifIndex == null) {
			return "-";
		}
		String value = agentHandler.getSnmpVal(agentId, mibName, ifIndex).getValue();
		return OctetString.decode(value).toDisplayString();
	}

}
