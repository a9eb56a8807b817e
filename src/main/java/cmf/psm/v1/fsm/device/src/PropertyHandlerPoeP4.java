/*
 * Binds PoE properties at device, module and port level to objects in the RFC 3621 MIB and a
 * private MIB, builds the PoE containers for them, works out derived values, and turns three PoE
 * traps into messages. The static block gives each shared property descriptor its MIB variable,
 * collects the descriptors into lists, declares the traps and registers the MIB files. The
 * constructor then registers the property implementations. build runs the device level first,
 * because the module level attaches fixed-module folders to the first device PoE container, and
 * the module level then starts the port-level build. getValue computes the remaining-power and
 * threshold properties and passes every other property to the parent class; handleTrap lets the
 * parent class try each trap first.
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
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyImplementation.Type;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class takes care of PoE Plus devices, which means it scours the MIB for corresponding MIB objects.
 *
 */
public final class PropertyHandlerPoeP4 extends PropertyHandlerPoePlus implements Exportable {
    /**
     * Port descriptors probed when a port PoE folder is created; a property is added only when its
     * MIB table returns at least one row.
     */
    private static final List<PoePropertyWithMib> portList;
    /**
     * Module descriptors added to every module PoE folder without probing; PoePowerRemaining gets
     * no MIB variable here, and getValue computes it as nominal minus reserved power.
     */
    private static final List<PoePropertyWithMib> moduleList;
    /**
     * Resolved to OIDs per agent by name inside handleTrap, so the same declaration serves agents
     * with different MIB loads.
     */
    private static final TrapDeclaration hmPOEPortMaxConfiguredPowerLimitExceeded,
        hmPOEModulePowerUsageOnNotification, hmPOEModulePowerUsageOffNotification;
    /**
     * Device descriptors added to every device PoE container; getValue computes PoeDeviceRemaining
     * and PoeDeviceThresholdDetection.
     */
    private static final List<PoePropertyWithMib> deviceListAll;

    protected static final int CLASS1_MIN_CONSUMPTION_POWER_MW = 9000;

    static {
        // Descriptors must get their MIB variables before the lists below are built, because the
        // lists hold the same objects and the build code reads getMibName from them.
        PortPoeAdmin.setMibVarDeclaration(declareMibVariable("pethPsePortAdminEnable"));
        PortPriority.setMibVarDeclaration(declareMibVariable("pethPsePortPowerPriority"));
        PortPoeStatus.setMibVarDeclaration(declareMibVariable("pethPsePortDetectionStatus"));
        PortDetectedClass.setMibVarDeclaration(declareMibVariable("pethPsePortPowerClassifications"));
        // This shares the classification object with PortDetectedClass; getValue derives its
        // Yes/No value from classification and consumption together.
        PortPoeClass0Detection.setMibVarDeclaration(declareMibVariable("pethPsePortPowerClassifications"));
        PortConsumption.setMibVarDeclaration(declareMibVariable("hmPOEPortConsumptionPower"));
        PortPowerLimit.setMibVarDeclaration(declareMibVariable("hmPOEPortPowerLimit"));
        PortMaxConsumption.setMibVarDeclaration(declareMibVariable("hmPOEPortMaxConsumptionPower"));
        // This shares hmPOEPortPowerLimit with PortPowerLimit, so the port probe adds it exactly
        // when the limit table has rows; getValue compares consumption with the limit.
        PoePortThresholdDetection.setMibVarDeclaration(declareMibVariable("hmPOEPortPowerLimit"));
        portList = Arrays.asList(PortPoeAdmin, PortPriority, PortPoeStatus, PortDetectedClass, PortPoeClass0Detection, PortConsumption,
            PortPowerLimit, PoePortThresholdDetection, PortMaxConsumption);

        PoePowerNominal.setMibVarDeclaration(declareMibVariable("hmPOEModulePower"));
        PoePowerDelivered.setMibVarDeclaration(declareMibVariable("hmPOEModuleDeliveredPower"));
        PoePowerReserved.setMibVarDeclaration(declareMibVariable("hmPOEModuleReservedPower"));
        PoePowerMax.setMibVarDeclaration(declareMibVariable("hmPOEModuleMaximumPower"));
        PoeThreshold.setMibVarDeclaration(declareMibVariable("hmPOEModuleUsageThreshold"));
        PoeSendTraps.setMibVarDeclaration(declareMibVariable("hmPOEModuleNotificationControlEnable"));
        // This shares the module usage threshold object, which makes the module threshold property
        // appear alongside PoeThreshold.
        PoeModuleThresholdDetection.setMibVarDeclaration(declareMibVariable("hmPOEModuleUsageThreshold"));
        moduleList = Arrays.asList(PoePowerNominal, PoePowerRemaining, PoePowerMax, PoePowerReserved, PoePowerDelivered,
            PoeThreshold, PoeModuleThresholdDetection, PoeSendTraps);

        PoeStatus.setMibVarDeclaration(declareMibVariable("hmPOEStatus"));
        PoeDeviceReserved.setMibVarDeclaration(declareMibVariable("hmPOEReservedPower"));
        PoeDeviceBudget.setMibVarDeclaration(declareMibVariable("pethMainPsePower"));
        PoeDeviceDelivered.setMibVarDeclaration(declareMibVariable("pethMainPseConsumptionPower"));
        PoeDeviceThreshold.setMibVarDeclaration(declareMibVariable("pethMainPseUsageThreshold"));
        // This shares pethMainPseUsageThreshold with PoeDeviceThreshold; the value itself comes
        // from getValue.
        PoeDeviceThresholdDetection.setMibVarDeclaration(declareMibVariable("pethMainPseUsageThreshold"));

        hmPOEPortMaxConfiguredPowerLimitExceeded = declareTrap("hmPOEPortMaxConfiguredPowerLimitExceeded");
        hmPOEModulePowerUsageOnNotification = declareTrap("hmPOEModulePowerUsageOnNotification");
        hmPOEModulePowerUsageOffNotification = declareTrap("hmPOEModulePowerUsageOffNotification");
        deviceListAll = Arrays.asList(PoeStatus, PoeDeviceBudget, PoeDeviceRemaining, PoeDeviceReserved, PoeDeviceDelivered,
            PoeDeviceThreshold, PoeDeviceThresholdDetection);
        // Registers the two MIB files that define the object and trap names declared above.
        addMib("rfc3621.mib");
        addMib("hmpriv.mib");
    }

    /**
     * Creates an instance with the actual device/Agent handlers.
     *
     * @param agentHandler  the agent handler
     * @param deviceHandler the device handler
     */
    public PropertyHandlerPoeP4(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_POE_P4");
        setStep("PortsGenerated");
        // Registers the per-level implementations that map each property to a MIB object and an
        // instance template built from a container property.
        addPortPropertyImplementations();
        addModulePropertyImplementations();
        addDevicePropertyImplementations();
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation propertyImpl,
        PropertyType propertyType, PropertyTypeBrowser propertyTypeBrowser, String params) {
        // Returns null for agents without PoE support. The device level must run first, because
        // the module level fetches the first DevicePoeContainer that it creates.
        if (supportsPoE(agentId)) {
            requestAndBuildDeviceLevel(agentId, device);
            requestAndBuildModuleLevel(agentId, device);
            return device;
        } else {
            return null;
        }
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
        List<ModelContainerContents> valueList, PropertyImplementation propertyImpl) {
        // Class 0 and an unknown class report the same classification value, so consumption
        // decides. Example with ifIndex 5: classification 1 (class0) and consumption 4000 give
        // Yes; consumption 0 means nothing is connected and gives No.
        if (propertyType.equals(PortPoeClass0Detection.getProperty())) { // special handling to distinguish class 0 from unknown
            String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
            if (ifIndex == null) {
                return "-";
            }
            // The private port table is indexed by ifIndex alone, while the peth table is indexed
            // by group and port, hence the "1." group prefix on the next read.
            int consumptionPower =
                agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
            int powerClassification =
                agentHandler.getSnmpVal(agentId, PortDetectedClass.getMibName(), "1." + ifIndex).getIntValue();
            if ((powerClassification == 1) && (consumptionPower > 0)) {  //consumption power > 0 if device is connected, otherwise 0
                return "Yes";
            } else {
                return "No";
            }
        } else if (propertyType.equals(PortConsumption.getProperty())) {
            // The three power properties are read from their MIB objects for this container and
            // returned through milliwattsToWatts instead of through the registered
            // implementations.
            return milliwattsToWatts(PortConsumption.getMibName(), modelContainerID, agentId);
        } else if (propertyType.equals(PortPowerLimit.getProperty())) {
            return milliwattsToWatts(PortPowerLimit.getMibName(), modelContainerID, agentId);
        } else if (propertyType.equals(PortMaxConsumption.getProperty())) {
            return milliwattsToWatts(PortMaxConsumption.getMibName(), modelContainerID, agentId);
        } else if (propertyType.equals(PoePowerRemaining.getProperty())) {
            // -1 means the container has no PoeInstance.
            return String.valueOf(getModulePowerRemaining(agentId, modelContainerID));
        } else if (propertyType.equals(PoeDeviceRemaining.getProperty())) {
            return String.valueOf(getDevicePowerRemaining(agentId, modelContainerID));
        } else if (propertyType.equals(PoeDeviceThresholdDetection.getProperty())) {
            // The "-" return here also guarantees that getDevicePowerRemaining finds the same
            // PoeInstance below, so remaining is never -1 in this branch.
            String instance = getPropertyValue(modelContainerID, PoeInstance);
            if (instance == null) {
                return "-";
            }

            int delivered = agentHandler.getSnmpVal(agentId, PoeDeviceDelivered.getMibName(), instance).getIntValue();
            int remaining = getDevicePowerRemaining(agentId, modelContainerID);
            int threshold = agentHandler.getSnmpVal(agentId, PoeDeviceThreshold.getMibName(), instance).getIntValue();
            // Dividing by 100.0 keeps the percentage fractional, whereas 30 / 100 in integer
            // arithmetic would be 0. Example: delivered 40, remaining 100 and threshold 30 compare
            // 40 > 30.0, giving Yes.
            if (delivered > remaining * (threshold / 100.0)) {
                return "Yes";
            } else {
                return "No";
            }
        } else if (propertyType.equals(PoeModuleThresholdDetection.getProperty())) {
            String instance = getPropertyValue(modelContainerID, PoeInstance);
            if (instance == null) {
                return "-";
            }

            int delivered = agentHandler.getSnmpVal(agentId, PoePowerDelivered.getMibName(), instance).getIntValue();
            int remaining = getModulePowerRemaining(agentId, modelContainerID);
            int threshold = agentHandler.getSnmpVal(agentId, PoeThreshold.getMibName(), instance).getIntValue();
            // Same rule as the device level: with delivered 20, remaining 80 and threshold 50, 20
            // > 40.0 fails, giving No.
            if (delivered > remaining * (threshold / 100.0)) {
                return "Yes";
            } else {
                return "No";
            }
        } else if (propertyType.equals(PoePortThresholdDetection.getProperty())) {
            String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
            if (ifIndex == null) {
                return "-";
            }

            int delivered = agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
            int powerLimit = agentHandler.getSnmpVal(agentId, PortPowerLimit.getMibName(), ifIndex).getIntValue();
            // A limit of 0 always yields No. Example: consumption 16000 against a limit of 15400
            // gives Yes.
            if ((delivered > powerLimit) && (powerLimit != 0)) {
                return "Yes";
            } else {
                return "No";
            }
        } else {
            // Every property not matched above, including the enum and integer ones registered in
            // this class, goes to the parent class.
            return super.getValue(agentId, modelContainerID, propertyType, trap, valueList, propertyImpl);
        }
    }

    /**
     * Nominal minus reserved module power, both read with the container's PoeInstance. Example:
     * 240 nominal and 60 reserved give 180; a missing instance gives -1.
     */
    private int getModulePowerRemaining(long agentId, long modelContainerID) {
        String instance = getPropertyValue(modelContainerID, PoeInstance);
        if (instance == null) {
            return -1;
        }

        int powerNominal = agentHandler.getSnmpVal(agentId, PoePowerNominal.getMibName(), instance).getIntValue();
        int powerReserved = agentHandler.getSnmpVal(agentId, PoePowerReserved.getMibName(), instance).getIntValue();
        return powerNominal - powerReserved;
    }

    /**
     * Returns -1 when the container has no PoeInstance. Budget is read with PoeInstance, reserved
     * power with PoeDeviceInstance, as their properties are.
     */
    private int getDevicePowerRemaining(long agentId, long modelContainerID) {
        String instance = getPropertyValue(modelContainerID, PoeInstance);
        if (instance == null) {
            return -1;
        }

        // Budget and reserved power come from different tables with separately stored instances,
        // filled in by requestAndBuildDeviceLevel. Example: 370 budget and 120 reserved give 250.
        int powerNominal = agentHandler.getSnmpVal(agentId, PoeDeviceBudget.getMibName(), instance).getIntValue();
        int powerReserved = agentHandler.getSnmpVal(agentId, PoeDeviceReserved.getMibName(),
            getPropertyValue(modelContainerID, PoeDeviceInstance)).getIntValue();
        return powerNominal - powerReserved;
    }

    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
        // A non-null result from the parent class is returned untouched, so the parent's trap
        // handling takes precedence over the three traps below.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) {
            return ret;
        }
        // Varbind 0 is the ifIndex, and varbinds 1 and 2 are the maximum consumption and the
        // configured limit, labelled in milliwatts; the ${...} placeholders stay unresolved in the
        // message.
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmPOEPortMaxConfiguredPowerLimitExceeded.name))) {
            trap.setMessage("${PSM_TRAP_POE_PORT_POWER_LIMIT_EXCEEDED}. ${PSM_POE_MAX_CONSUMPTION_MW}: " + trap.getIntValue(1) +
                ". ${PSM_POE_POWER_LIMIT_MW}: " + trap.getIntValue(2));
            int ifIndex = trap.getIntValue(0);
            setComponentIdForPortPowerLimitTrap(deviceModelContainerId, ifIndex, trap);
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmPOEModulePowerUsageOnNotification.name))) {
            trap.setMessage("${PSM_TRAP_POE_MODULE_POWER_USAGE_ON}. ${PSM_POE_POWER_DELIVERED}: " + trap.getIntValue(1));
            // For both usage notifications, varbind 0 is the PoE module index and varbind 1 the
            // delivered power.
            int poeModuleIndex = trap.getIntValue(0);
            setComponentIdForPowerUsageTrap(deviceModelContainerId, poeModuleIndex, trap);
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmPOEModulePowerUsageOffNotification.name))) {
            trap.setMessage("${PSM_TRAP_POE_MODULE_POWER_USAGE_OFF}. ${PSM_POE_POWER_DELIVERED}: " + trap.getIntValue(1));
            int poeModuleIndex = trap.getIntValue(0);
            setComponentIdForPowerUsageTrap(deviceModelContainerId, poeModuleIndex, trap);
        } else {
            // null reports that neither the parent class nor this class recognised the trap.
            return null;
        }
        return trap;
    }

    /**
     * Creates a PoE folder for each port under the given module that the peth status table lists,
     * tagged with that module as PoeInstance. The status rows are first indexed by group and then
     * by port.
     */
    private void requestAndBuildPortLevel(long agentId, ModelContainer device, String module) {
        // Add Folders for PoE ports
        HashMap<Integer, HashMap<Integer, Integer>> poePortIdsPerGroupId = new HashMap<>();
        MibTable poePortStatusTable = agentHandler.getSnmpTable(agentId, PortPoeStatus.getMibName());
        for (MibVariableList poePortStatus : poePortStatusTable.getMibVarLists()) {
            // Per the inline labels, the last OID component is the port index and the one before
            // it the group index; for example, a row ending in .1.5 means group 1, port 5.
            Integer portIndex = Integer.parseInt(poePortStatus.getOidFromEnd(0, 1)); // poePort
            Integer groupIndex = Integer.parseInt(poePortStatus.getOidFromEnd(0, 2, 1)); // groupIndex
            if (!poePortIdsPerGroupId.containsKey(groupIndex)) {
                poePortIdsPerGroupId.put(groupIndex, new HashMap<>());
            }
            // The status value is stored, but only key presence is tested below.
            poePortIdsPerGroupId.get(groupIndex).put(portIndex, poePortStatus.getIntValue(0));
        }

        // When the device has no Module container with this instance, ports are looked up directly
        // under the device.
        ModelContainer container = device.getContainerWithInstance("Module", module);
        if (container == null) {
            container = device;
        }

        for (ModelContainer port : container.getContainerList("Port")) {
            ModelContainer portIfIndex = port.getProperty(PortIfIndex);
            if (portIfIndex != null) {
                int ifIndex = portIfIndex.getIntValue();
                // Only group 1 is consulted, which matches the "1." prefix in the port property
                // implementations.
                Integer groupIndex = 1;
                if (poePortIdsPerGroupId.containsKey(groupIndex) && poePortIdsPerGroupId.get(groupIndex).containsKey(ifIndex) &&
                        port.getContainerList(PortPoeContainer).isEmpty()) {
                    ModelContainer subFolder = port.addContainer(PortPoeContainer);
                    subFolder.addPropertyWithValue(PortIfIndex, String.valueOf(ifIndex));
                    subFolder.addPropertyWithValue(PoeInstance, module);

                    for (PoePropertyWithMib property : portList) {
                        // Each new folder fetches each port table once, so the SNMP cost grows
                        // with the number of new port folders times the length of portList.
                        if (agentHandler.getSnmpTable(agentId, property.getMibName()).size() > 0) {
                            subFolder.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
                        }
                    }
                }
            }
        }
    }

    private void requestAndBuildDeviceLevel(long agentId, ModelContainer device) {
        // A repeated build keeps the existing device PoE containers.
        if (!device.getContainerList(DevicePoeContainer).isEmpty()) {
            return;
        }
        MibTable poePlusMainTableDevice = agentHandler.getSnmpTable(agentId, PoeStatus.getMibName());
        for (MibVariableList poeMainEntry : poePlusMainTableDevice.getMibVarLists()) {
            String instance = poeMainEntry.getOidFromEnd(0, 1);      // e.g., "1"
            // One container is created per PoeStatus row, identified by PoeDeviceInstance.
            ModelContainer poe =  device.addContainer(DevicePoeContainer);
            poe.addPropertyWithValue(PoeDeviceInstance, instance);
        }

        MibTable poeMainTableDevice = agentHandler.getSnmpTable(agentId, PoeDeviceBudget.getMibName());
        for (MibVariableList poeMainEntry : poeMainTableDevice.getMibVarLists()) {
            String instance = poeMainEntry.getOidFromEnd(0, 1);      // e.g., "1"
            // Every budget row writes its instance onto the first container only, so any further
            // containers get no PoeInstance, and getDevicePowerRemaining returns -1 for them.
            ModelContainer poe = device.getContainerList(DevicePoeContainer).get(0);
            poe.addPropertyWithValue(PoeInstance, instance);
        }

        for (ModelContainer devicePoeContainer : device.getContainerList(DevicePoeContainer)) {
            for (PoePropertyWithMib property : deviceListAll) {
                // Each device property is added with the value getOkValue gives for it.
                devicePoeContainer.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
            }
        }
    }

    /**
     * Each row of the nominal-power table is one PoE module instance.
     */
    private void requestAndBuildModuleLevel(long agentId, ModelContainer device) {
        List<String> moduleInstances = new ArrayList<>();
        List<String> postponedModuleInstances = new ArrayList<>();
        MibTable poeMainTable = agentHandler.getSnmpTable(agentId, PoePowerNominal.getMibName());
        for (MibVariableList poeMainEntry : poeMainTable.getMibVarLists()) {
            String poeInstance = poeMainEntry.getOidFromEnd(0, 1);      // e.g., "1"
            ModelContainer poe = device.getContainerWithInstance("Module", poeInstance);
            ModelContainer subFolder;
            // A matching Module container receives a Poe folder and has its ports built later;
            // otherwise the instance becomes a FixedModulePoeContainer under the first device PoE
            // container.
            if (poe != null) {
                subFolder = poe.addContainer(Poe);
                postponedModuleInstances.add(poeInstance);
            } else {
                subFolder = device.getContainerList(DevicePoeContainer).get(0).addContainerWithInstance(FixedModulePoeContainer, poeInstance);
                moduleInstances.add(poeInstance);
            }

            subFolder.addPropertyWithValue(PoeInstance, poeInstance);
            for (PoePropertyWithMib property : moduleList) {
                subFolder.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
            }
        }

        // Fixed-module ports are built before ports under real Module containers, and because the
        // first pass to reach a port wins, this order decides which PoeInstance a port gets.
        for (String instance : moduleInstances) {
            requestAndBuildPortLevel(agentId, device, instance);
        }

        for (String instance : postponedModuleInstances) {
            requestAndBuildPortLevel(agentId, device, instance);
        }

        // additionally build the ports for module instance "1"
        if (moduleInstances.isEmpty() || postponedModuleInstances.isEmpty()) {
            requestAndBuildPortLevel(agentId, device, "1");
        }
    }

    /**
     * Port instances are "1." plus the ifIndex, meaning group 1 and the port. A default entry maps
     * unlisted codes, so status 4 reads as Fault; PortDetectedClass has no default.
     */
    private void addPortPropertyImplementations() {
        addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPoeAdmin.getProperty(),
            PortPoeAdmin.getMibName(),
            "1." + makeInstanceString(PortIfIndex),
            "1=On,2=Off,default=Off", null, null, null));
        addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPriority.getProperty(),
            PortPriority.getMibName(),
            "1." + makeInstanceString(PortIfIndex),
            "1=critical,2=high,3=low,default=low", null, null, null));
        addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortPoeStatus.getProperty(),
            PortPoeStatus.getMibName(),
            "1." + makeInstanceString(PortIfIndex),
            "0=NotInstalled,1=Disabled,2=Searching,3=Delivering,5=Test,default=Fault", null, null, null));
        addPropertyImplementation(new PropertyImplementation(Type.EnumString, PortDetectedClass.getProperty(),
            PortDetectedClass.getMibName(),
            "1." + makeInstanceString(PortIfIndex),
            "1=class0,2=class1,3=class2,4=class3,5=class4", null, null, null));
    }

    /**
     * Module values are read with the folder's PoeInstance, which requestAndBuildModuleLevel sets
     * to the row's instance.
     */
    private void addModulePropertyImplementations() {
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoePowerDelivered.getProperty(), PoePowerDelivered.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoePowerNominal.getProperty(), PoePowerNominal.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoePowerReserved.getProperty(), PoePowerReserved.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoePowerMax.getProperty(), PoePowerMax.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoeThreshold.getProperty(), PoeThreshold.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.EnumString, PoeSendTraps.getProperty(), PoeSendTraps.getMibName(),
                makeInstanceString(PoeInstance),
                "1=On,2=Off", null, null, null));
    }

    /**
     * Status and reserved power use PoeDeviceInstance, taken from the PoeStatus table, while
     * budget, delivered power and threshold use PoeInstance, taken from the pethMainPsePower
     * table, which matches how requestAndBuildDeviceLevel fills the two instances.
     */
    private void addDevicePropertyImplementations() {
        addPropertyImplementation(
            new PropertyImplementation(Type.EnumString, PoeStatus.getProperty(), PoeStatus.getMibName(),
                makeInstanceString(PoeDeviceInstance),
                "1=On,2=Off,default=Fault", null, null, null));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoeDeviceReserved.getProperty(), PoeDeviceReserved.getMibName(),
                makeInstanceString(PoeDeviceInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoeDeviceBudget.getProperty(), PoeDeviceBudget.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoeDeviceDelivered.getProperty(), PoeDeviceDelivered.getMibName(),
                makeInstanceString(PoeInstance)));
        addPropertyImplementation(
            new PropertyImplementation(Type.Integer, PoeDeviceThreshold.getProperty(), PoeDeviceThreshold.getMibName(),
                makeInstanceString(PoeInstance)));
    }
}
