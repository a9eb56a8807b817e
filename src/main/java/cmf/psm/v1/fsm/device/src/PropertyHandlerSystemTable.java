/*
 * Exposes the SNMP system group of a device (object ID, name, location, contact, uptime) as device
 * properties. The constructor maps each property to its MIB variable at instance "0", with uptime
 * typed as time and the rest as strings. The mapping relies on the MIB file registered statically.
 * build adds the five properties to the device, reading only the object ID from the agent at build
 * time.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerSystemTable extends PropertyRequester implements Exportable {
	
	/**
	 * These MIB variable names are resolved from the rfc3418.mib file loaded in the static block.
	 */
	private static final MibVariableDeclaration sysObjectID 
		= declareMibVariable("sysObjectID");
	private static final MibVariableDeclaration sysName 
		= declareMibVariable("sysName");
	private static final MibVariableDeclaration sysLocation
		= declareMibVariable("sysLocation");
	private static final MibVariableDeclaration sysContact	
		= declareMibVariable("sysContact");
	private static final MibVariableDeclaration sysUpTime
		= declareMibVariable("sysUpTime");
	
	private static final String SystemObjectID = declarePropertyType("SystemObjectID");
	private static final String SystemName = declarePropertyType("SystemName");
	private static final String SystemLocation = declarePropertyType("SystemLocation");
	private static final String SystemContact = declarePropertyType("SystemContact");
	private static final String SystemUptime = declarePropertyType("SystemUptime");
	
	static {
		addMib("rfc3418.mib");
	}
	
	/**
	 * Constructor
	 */
	public PropertyHandlerSystemTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		
        setDescription("FSM_DESCR_SYSTEM_PROPERTIES");
        setStep("Start");
        
        // Instance "0" is the scalar instance of each system-group variable.
        addPropertyImplementation(new PropertyImplementation(
        		PropertyImplementation.Type.String, 
    			SystemObjectID, 
    			sysObjectID.name, 
    			"0"));
        addPropertyImplementation(new PropertyImplementation(
        		PropertyImplementation.Type.String, 
    			SystemName, 
    			sysName.name,
    			"0"));
        addPropertyImplementation(new PropertyImplementation(
        		PropertyImplementation.Type.String, 
    			SystemLocation,
    			sysLocation.name,
    			"0"));
        addPropertyImplementation(new PropertyImplementation(
        		PropertyImplementation.Type.String, 
    			SystemContact,
    			sysContact.name,
    			"0"));
        // The Time type marks uptime for time formatting rather than plain string handling.
        addPropertyImplementation(new PropertyImplementation(
        		PropertyImplementation.Type.Time, 
    			SystemUptime,
    			sysUpTime.name,
    			"0"));
        
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		// Only the object ID is fetched over SNMP at build time. The other four properties are
		// added without a value. The returned container is the one for SystemUptime.
		device.addPropertyWithValue(SystemObjectID, agentHandler.getSnmpVal(agentId, sysObjectID.name, "0").getValue());
		device.addProperty(SystemName);
		device.addProperty(SystemLocation);
		device.addProperty(SystemContact);
		return device.addProperty(SystemUptime);
	}
	
}
