/*
 * Computes and tracks PoE+ power values for a device's model tree. Ports and PoE modules are found
 * under a device container by walking its child properties. milliwattsToWatts converts a port's
 * SNMP power reading into a one-decimal watt string. The two setComponentId methods point an
 * incoming trap at the model container it concerns: a PoE module for power-usage traps and a
 * port's PoE container for port power-limit traps. getOkValue gives the neutral value of the
 * detection properties.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * PoePlus PropertyHandler
 */
public class PropertyHandlerPoePlus extends PropertyHandlerPoeBase {
	// PoePlus property type identifier
	protected static final String Poe = declarePropertyType("Poe");
	/**
	 * Child of the device container; setComponentIdForPowerUsageTrap checks it as the first
	 * candidate PoE module.
	 */
	protected static final String FixedModulePoeContainer = declarePropertyType("FixedModulePoeContainer");
	/**
	 * Integer module index stored under each PoE module entry; it is compared against a trap's
	 * module index.
	 */
	protected static final String PoeInstance = declarePropertyType("PoeInstance");

	// PoePlus mib variable and property type pairs
	protected static final PoePropertyWithMib PoeDeviceReserved = new PoePropertyWithMib(declarePropertyType("PoeDeviceReserved"));
	protected static final PoePropertyWithMib PortConsumption = new PoePropertyWithMib(declarePropertyType("PortConsumption"));
	protected static final PoePropertyWithMib PortPowerLimit = new PoePropertyWithMib(declarePropertyType("PortPowerLimit"));
	protected static final PoePropertyWithMib PortMaxConsumption = new PoePropertyWithMib(declarePropertyType("PortMaxConsumption"));

	protected static final PoePropertyWithMib PoePowerNominal = new PoePropertyWithMib(declarePropertyType("PoePowerNominal"));
	protected static final PoePropertyWithMib PoePowerDelivered = new PoePropertyWithMib(declarePropertyType("PoePowerDelivered"));
	protected static final PoePropertyWithMib PoePowerReserved = new PoePropertyWithMib(declarePropertyType("PoePowerReserved"));
	protected static final PoePropertyWithMib PoePowerMax = new PoePropertyWithMib(declarePropertyType("PoePowerMax"));
	protected static final PoePropertyWithMib PoeThreshold = new PoePropertyWithMib(declarePropertyType("PoeThreshold"));
	protected static final PoePropertyWithMib PoeSendTraps = new PoePropertyWithMib(declarePropertyType("PoeSendTraps"));
	protected static final PoePropertyWithMib PoePowerRemaining = new PoePropertyWithMib(declarePropertyType("PoePowerRemaining"));

	protected static final PoePropertyWithMib PoeModuleThresholdDetection = new PoePropertyWithMib(declarePropertyType("PoeModuleThresholdDetection"));
	protected static final PoePropertyWithMib PoePortThresholdDetection = new PoePropertyWithMib(declarePropertyType("PoePortThresholdDetection"));

	public PropertyHandlerPoePlus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
	}

	/**
	 * Finds the port's ifIndex in the PortIfIndex property next to this container ("../" goes up
	 * to the parent). It reads the named MIB variable at that index, divides by 1000 and rounds to
	 * one decimal, half-even. Example: 15400 gives "15.4", and 7250 gives 7.25, which rounds to
	 * "7.2".
	 */
	protected String milliwattsToWatts(String mibName, long modelContainerID, long agentId) {
		String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortIfIndex)
				.getValue();
		double currentPowerLimit = agentHandler.getSnmpVal(agentId, mibName, ifIndex).getFloatValue();
		return String.valueOf(new BigDecimal(currentPowerLimit / 1000).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue());
	}

    /**
     * Candidates are the fixed-module PoE container, when present, followed by every Poe property
     * of the device. The first candidate whose PoeInstance equals poeModuleIndex wins. If none
     * matches, the trap is left unchanged.
     */
    protected void setComponentIdForPowerUsageTrap(long deviceModelContainerId, int poeModuleIndex, Trap trap) {

        List<Long> propertyIds = new ArrayList<>();
        long fixedModuleContainerId = deviceHandler.searchModelContainerId(deviceModelContainerId, FixedModulePoeContainer);
        // A result of -1 means the device has no fixed-module PoE container, so only the Poe
        // entries are searched.
        if (fixedModuleContainerId != -1) {
            propertyIds.add(fixedModuleContainerId);
        }
        propertyIds.addAll(deviceHandler.getPropertyIdList(deviceModelContainerId, Poe));


        for (Long poeId: propertyIds) {
            ModelContainer poeInstance = deviceHandler.searchModelContainer(poeId, PoeInstance);
            // Entries without a module index cannot be matched and are skipped.
            if (poeInstance == null)
                continue;

            if (poeInstance.getIntValue() != poeModuleIndex)
                continue;

            // The component is the container that holds the module's delivered-power property, not
            // the module entry itself, so a matching entry needs a PoePowerDelivered child.
            ModelContainer deliveredPower = deviceHandler.searchModelContainer(poeId, PoePowerDelivered.getProperty());
            trap.setComponentId(deliveredPower.getModelContainer().getModelContainerId());
            break;
        }
    }

    /**
     * Walks the device's Port properties and stops at the first one whose PortIfIndex equals
     * ifIndex. It points the trap at that port's PoE container. Ports without an ifIndex are
     * skipped, and if no port matches, the trap is left unchanged.
     */
    protected void setComponentIdForPortPowerLimitTrap(long deviceModelContainerId, int ifIndex, Trap trap) {
        for (Long portId: deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
            ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
            if (propertyIfIndex == null) {
                continue;
            }

            if (propertyIfIndex.getIntValue() != ifIndex) {
                continue;
            }

            ModelContainer poeContainer = deviceHandler.searchModelContainer(portId, PortPoeContainer);
            trap.setComponentId(poeContainer.getModelContainer().getModelContainerId());
            break;
        }
    }

	/**
	 * Returns "No" only for the four detection property types: port threshold, class 0, device
	 * threshold and module threshold. Every other type gets the empty string.
	 */
	protected String getOkValue(String propertyType) {
		if (!propertyType.equals(PoePortThresholdDetection.getProperty())
				&& !propertyType.equals(PortPoeClass0Detection.getProperty())
				&& !propertyType.equals(PoeDeviceThresholdDetection.getProperty())
				&& !propertyType.equals(PoeModuleThresholdDetection.getProperty())) {
			return "";
		}
		return "No";
	}

}
