/*
 * Models Power over Ethernet for one family of managed devices as properties read over SNMP. The
 * static initializer binds the shared PoE property descriptors to MIB variable names and registers
 * the MIB file, and the constructor registers how the configurable properties are read. build
 * first checks that the device reports a non-zero PoE budget, then adds one device-level PoE
 * container and a PoE subfolder under each port the admin table lists. getValue computes derived
 * values such as class 0 detection, watt conversions, remaining power and threshold checks from
 * live SNMP reads, and passes every other property type to the parent handler.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PropertyHandlerPoeHiEOS extends PropertyHandlerPoePlus implements Exportable {
    /**
     * Used as the SNMP instance for every device-level read and written as the PoeInstance of each
     * port folder built by build.
     */
    private static final String INTERNAL_POWER_SOURCE = "0";
    
    /**
     * Sets which properties, and in what order, each new port PoE folder receives; it is fixed
     * once in the static block.
     */
    private static final List<PoePropertyWithMib> portList;
    /**
     * PoeDeviceRemaining gets no MIB binding here because getValue computes it from the budget and
     * reserved power.
     */
    private static final List<PoePropertyWithMib> deviceList;
    
    static { // populate lists of properties
        // The MIB bindings are set before the lists are built and before any instance exists, so
        // later getMibName calls return these variables.
        PortPoeAdmin.setMibVarDeclaration(declareMibVariable("hm3PoeConfigInterfaceParamMode"));
        PortPriority.setMibVarDeclaration(declareMibVariable("hm3PoeConfigInterfaceParamPriority"));
        PortPowerLimit.setMibVarDeclaration(declareMibVariable("hm3PoeStatusInterfacePowerLimit"));
        PortMaxConsumption.setMibVarDeclaration(declareMibVariable("hm3PoeStatusInterfacePowerConsumption"));
        
        portList = Arrays.asList(
                PortPoeAdmin,
                PortPriority,
                PortPowerLimit,
                PortMaxConsumption
        );
        
        PoeDeviceBudget.setMibVarDeclaration(declareMibVariable("hm3PoeCapabilitiesPsuMaxPower"));
        PoeDeviceReserved.setMibVarDeclaration(declareMibVariable("hm3PoeCapabilitiesPsuSystemReservedPower"));
        
        deviceList = Arrays.asList(
                PoeDeviceBudget,
                PoeDeviceRemaining,
                PoeDeviceReserved
        );
        
        // Registers the MIB file that defines the names bound above.
        addMib("HM3-POE-MIB.mib");
    }
    
    public PropertyHandlerPoeHiEOS(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_POE_HIEOS");
        setStep("PortsGenerated");
        
        // Registering the implementations here means every instance can read the port admin mode,
        // the priority and the device power values before build runs.
        addPortPropertyImplementations();
        addDevicePropertyImplementations();
    }
    
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
                                PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        // With no PoE support, null is returned and the device gets no PoE containers at all.
        if (supportsPoE(agentId)) {
            requestAndBuildDeviceLevel(agentId, device);
            requestAndBuildPortLevel(agentId, device, INTERNAL_POWER_SOURCE);
            return device;
        } else {
            return null;
        }
    }
    
    @Override
    protected boolean supportsPoE(long agentId) {
        // Only the device budget is checked; a missing variable or a budget of zero both mean no
        // PoE.
        MibVariable devicePoeVar = agentHandler.getSnmpVal(agentId, PoeDeviceBudget.getMibName(), INTERNAL_POWER_SOURCE);
        return (devicePoeVar != null && devicePoeVar.getIntValue() != 0);
    }
    
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
                           List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        
        // A missing ifIndex yields "-" without any SNMP request.
        if (propertyType.equals(PortPoeClass0Detection.getProperty())) {
            String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
            if (ifIndex == null) return "-";
            
            int powerConsumption = agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
            int powerClassification = agentHandler.getSnmpVal(agentId, PortPoeClass0Detection.getMibName(), ifIndex).getIntValue();
            
            // Return 'Yes' if Port is drawing power from Class 0 device
            if (powerClassification == 1 && powerConsumption > 0) {
                return "Yes";
            } else {
                return "No";
            }
        }
        
        if (propertyType.equals(PortConsumption.getProperty())) {                          // SNMP = mW; returned in W
            return milliwattsToWatts(PortConsumption.getMibName(), modelContainerID, agentId);
        } else if (propertyType.equals(PortPowerLimit.getProperty())) {                    // SNMP = mW; returned in W
            return milliwattsToWatts(PortPowerLimit.getMibName(), modelContainerID, agentId);
        } else if (propertyType.equals(PortMaxConsumption.getProperty())) {                // SNMP = mW; returned in W
            return milliwattsToWatts(PortMaxConsumption.getMibName(), modelContainerID, agentId);
            
        } else if (propertyType.equals(PoePowerRemaining.getProperty())) {                 // Module power remaining
            // When the folder has no PoeInstance the helper returns -1, so the text "-1" is shown.
            return String.valueOf(getModulePowerRemaining(agentId, modelContainerID));
        } else if (propertyType.equals(PoeDeviceRemaining.getProperty())) {
            return String.valueOf(getDevicePowerRemaining(agentId));
        } else if (propertyType.equals(PoeDeviceThresholdDetection.getProperty())) {
            // Delivered power uses the internal source instance, while the threshold percentage is
            // read at instance "1".
            int delivered = agentHandler.getSnmpVal(agentId, PoeDeviceDelivered.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();
            int remaining = getDevicePowerRemaining(agentId);
            int threshold = agentHandler.getSnmpVal(agentId, PoeDeviceThreshold.getMibName(), "1").getIntValue();
            
            // The cast keeps the percentage from truncating to zero in integer division; for
            // example, budget 370 minus reserved 20 gives 350, a threshold of 90 gives 315, and
            // delivered 320 returns "Yes".
            if (delivered > (remaining * ((double)threshold / 100))) {
                return "Yes";
            } else {
                return "No";
            }
            
        } else if (propertyType.equals(PoeModuleThresholdDetection.getProperty())) {
            String instance = getPropertyValue(modelContainerID, PoeInstance);
            if (instance == null) return "-";
            
            // Module-level variables are indexed as "1." followed by the folder's PoeInstance
            // value.
            int delivered = agentHandler.getSnmpVal(agentId, PoePowerDelivered.getMibName(), "1." + instance).getIntValue();
            int remaining = getModulePowerRemaining(agentId, modelContainerID);
            int threshold = agentHandler.getSnmpVal(agentId, PoeThreshold.getMibName(), "1." + instance).getIntValue();
            
            if (delivered > (remaining * ((double)threshold / 100))) {
                return "Yes";
            } else {
                return "No";
            }
            
        } else if (propertyType.equals(PoePortThresholdDetection.getProperty())) {
            String ifIndex = getPropertyValue(modelContainerID, PortIfIndex);
            if (ifIndex == null) return "-";
            
            int delivered = agentHandler.getSnmpVal(agentId, PortConsumption.getMibName(), ifIndex).getIntValue();
            int powerLimit = agentHandler.getSnmpVal(agentId, PortPowerLimit.getMibName(), ifIndex).getIntValue();
            
            // A limit of zero never reports "Yes"; for example, consumption 15400 against limit
            // 15000 gives "Yes", and against limit 0 gives "No".
            if (delivered > powerLimit && powerLimit != 0) {
                return "Yes";
            } else {
                return "No";
            }
            
        } else {
            // Any property type not matched above, including the plain port admin and priority
            // values, is resolved by the parent.
            return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
        }
    }
    
    /**
     * Remaining power is nominal minus reserved, for example 200 minus 30 gives 170; -1 signals a
     * folder without PoeInstance.
     */
    private int getModulePowerRemaining(long agentId, long modelContainerID) {
        String instance = getPropertyValue(modelContainerID, PoeInstance);
        if (instance == null) return -1;
        
        int powerNominal = agentHandler.getSnmpVal(agentId, PoePowerNominal.getMibName(), "1." + instance).getIntValue();
        int powerReserved = agentHandler.getSnmpVal(agentId, PoePowerReserved.getMibName(), "1." + instance).getIntValue();
        
        return powerNominal - powerReserved;
    }
    
    /**
     * Same subtraction as the module case but at device level, so budget 370 and reserved 20 give
     * 350.
     */
    private int getDevicePowerRemaining(long agentId) {
        int powerNominal = agentHandler.getSnmpVal(agentId, PoeDeviceBudget.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();
        int powerReserved = agentHandler.getSnmpVal(agentId, PoeDeviceReserved.getMibName(), INTERNAL_POWER_SOURCE).getIntValue();
        
        return powerNominal - powerReserved;
    }
    
    private void requestAndBuildPortLevel(long agentId, ModelContainer device, String module) {
        // Only the keys are consulted below; the stored admin mode values serve as a membership
        // set of PoE-capable ports.
        HashMap<Integer, Integer> poePortAdminModePerIfIndex = new HashMap<Integer, Integer>();        // key = ifIndex,  value = PoE admin mode
        
        MibTable poePortAdminTable = agentHandler.getSnmpTable(agentId, PortPoeAdmin.getMibName());
        // A device that gives no admin table gets no port PoE folders.
        if (poePortAdminTable == null) return;
        
        for (MibVariableList poePortAdmin : poePortAdminTable.getMibVarLists()) {
            // The last OID component is taken as the ifIndex; a non-numeric component makes
            // parseInt throw and aborts the build.
            Integer portIndex = Integer.parseInt(poePortAdmin.getOidFromEnd(0, 1));     // value in table OID (last value)
            poePortAdminModePerIfIndex.put(portIndex, poePortAdmin.getIntValue(0));
        }
        
        for (ModelContainer port : device.getContainerList("Port")) {
            ModelContainer portIfIndex = port.getProperty(PortIfIndex);
            
            // Ports without an ifIndex property cannot be matched to the table and are skipped.
            if (portIfIndex == null) continue;
            
            int ifIndex = portIfIndex.getIntValue();
            
            // Ports absent from the admin table get no folder, and a port that already has one
            // keeps it, so repeated builds do not duplicate folders.
            if (poePortAdminModePerIfIndex.containsKey(ifIndex) && port.getContainerList(PortPoeContainer).isEmpty()) {
                ModelContainer subFolder = port.addContainer(PortPoeContainer);
                
                // The PoeInstance and ifIndex stored here are what getValue later uses to address
                // this port's SNMP variables.
                subFolder.addPropertyWithValue(PoeInstance, module);
                subFolder.addPropertyWithValue(PortIfIndex, String.valueOf(ifIndex));
                
                for (PoePropertyWithMib property : portList) {
                    // Each property starts with the value getOkValue gives for it; its real value
                    // is read later through getValue.
                    subFolder.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
                }
            }
        }
    }
    
    private void requestAndBuildDeviceLevel(long agentId, ModelContainer device) {
        // A repeated build keeps the existing device PoE container, as the ports keep their folders.
        if (!device.getContainerList(DevicePoeContainer).isEmpty()) return;
        
        ModelContainer poe = device.addContainer(DevicePoeContainer);       // create a new container (folder)
        
        // The device instance ties the container to the same internal source used for every
        // device-level SNMP read.
        poe.addPropertyWithValue(PoeDeviceInstance, INTERNAL_POWER_SOURCE);
        
        for (PoePropertyWithMib property : deviceList) {
            poe.addPropertyWithValue(property.getProperty(), getOkValue(property.getProperty()));
        }
    }
    
    private void addPortPropertyImplementations() {
        // Both 1 and 2 display as On, and any unlisted value falls back to Off; the instance is
        // taken from the port's ifIndex property.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
                PortPoeAdmin.getProperty(), PortPoeAdmin.getMibName(), makeInstanceString(PortIfIndex),
                "1=On,0=Off,2=On,default=Off", null, null, null));
        
        // Unlisted priority values display as low.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
                PortPriority.getProperty(), PortPriority.getMibName(), makeInstanceString(PortIfIndex),
                "0=low,1=high,2=critical,default=low", null, null, null));
    }
    
    private void addDevicePropertyImplementations() {
        // Budget and reserved power are plain integers read at the internal source instance,
        // matching the reads in getDevicePowerRemaining.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
                PoeDeviceBudget.getProperty(), PoeDeviceBudget.getMibName(), INTERNAL_POWER_SOURCE));
        
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
                PoeDeviceReserved.getProperty(), PoeDeviceReserved.getMibName(), INTERNAL_POWER_SOURCE));
    }
}
