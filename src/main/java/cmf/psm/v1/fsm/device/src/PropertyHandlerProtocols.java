/*
 * Builds and polls a "Protocols" subtree under a device, with one instance per protocol named in
 * the build parameters. Each protocol instance carries discovery, reachability and, depending on
 * the protocol, access and response-time statistics properties. getValue finds which protocol a
 * property belongs to from its parent container's instance, which is the protocol's display name.
 * It then asks the agent handler to ping, probe SNMP, HiDiscovery, EtherNet/IP or Modbus/TCP, or
 * read collected statistics.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerProtocols extends AbstractPropertyHandler implements Exportable {
	/**
	 * Each constant has a display name, used as the container instance, and a category. Only the
	 * two SNMP versions are in the SNMP category.
	 */
	public enum Protocol {
		Ping,
		SNMP_V1("SNMP V1", Category.SNMP),
		SNMP_V3("SNMP V3", Category.SNMP),
		HiDiscovery("HiDiscovery"),
		EtherNetIP("EtherNet/IP"),
		Modbus_TCP("Modbus/TCP");
		
		public enum Category {
			none,
			SNMP;
		}
		
		private final String name;
		private final Category cat;
		
		Protocol() {
			cat = Category.none;
			// With no display name given, the constant name is used, so Ping is shown as "Ping".
			name = name();
		}
		Protocol(String name) {
			this.cat = Category.none;
			this.name = name;
		}
		Protocol(String name, Category category) {
			this.cat = category;
			this.name = name;
		}
		
		
		@Override
		public String toString() {
			return this.name;
		}
		
		public boolean isCategory(Category cat) {
			return (this.cat == cat);
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Matches display names first, then falls back to constant names. For example, "SNMP V1"
		 * and "SNMP_V1" both give SNMP_V1. A name matching neither makes valueOf throw
		 * IllegalArgumentException.
		 */
		public static Protocol getProtocol(String name) {
			for (Protocol protocol : Protocol.values()) {
				if (protocol.getName().equals(name)) {
					return protocol;
				}
			}
			return Protocol.valueOf(name);
		}
	}

	private static final String Protocols 	= declarePropertyType("Protocols");
	private static final String ProtocolType = declarePropertyType("Protocol");
	private static final String ProtocolDiscovered	= declarePropertyType("ProtocolDiscovered");
	private static final String ProtocolReachability	= declarePropertyType("ProtocolReachability");
	private static final String ProtocolAccess	= declarePropertyType("ProtocolAccess");
	private static final String ProtocolAverageResponseTime = declarePropertyType("ProtocolAverageResponseTime");
	private static final String ProtocolMovingAverageResponseTime = declarePropertyType("ProtocolMovingAverageResponseTime");
	private static final String ProtocolStandardDeviation = declarePropertyType("ProtocolStandardDeviation");
	private static final String ProtocolPacketLoss = declarePropertyType("ProtocolPacketLoss");
	private static final String ProtocolMinResponseTime = declarePropertyType("ProtocolMinResponseTime");
	private static final String ProtocolMaxResponseTime = declarePropertyType("ProtocolMaxResponseTime");

	/**
	 * Constructor
	 */
	public PropertyHandlerProtocols(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		
        setDescription("PSM_PROTOCOLS");
        setStep("Start");

	}
	
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		// params is a comma-separated list of protocol names, for example "Ping,SNMP
		// V1,HiDiscovery".
		return buildProtocolProperties(device, params.split(","));
	}

	private ModelContainer buildProtocolProperties(ModelContainer device, String[] protocolList) {
		ModelContainer protocols = device.addContainer(Protocols);
		for (String protocol : protocolList) {
			// Skips empty entries such as the middle one in "Ping,,SNMP V1".
			if (!protocol.isEmpty()) {
				buildProtocol(protocols, Protocol.getProtocol(protocol));
			}
		}
		return protocols;
	}

	private ModelContainer buildProtocol(ModelContainer protocols, Protocol protocol) {
		// The instance is the display name; getValue later reads it back through the parent
		// container.
		ModelContainer container = protocols.addContainerWithInstance(ProtocolType, protocol.getName());
		// Sort numbers 1 to 6 follow the enum's declaration order.
		switch (protocol) {
		case Ping: container.setSortNumber(1);
			break;
		case SNMP_V1: container.setSortNumber(2);
			break;
		case SNMP_V3: container.setSortNumber(3);
			break;
		case HiDiscovery: container.setSortNumber(4);
			break;
		case EtherNetIP: container.setSortNumber(5);
			break;
		case Modbus_TCP: container.setSortNumber(6);
			break;
		}
		// Every protocol starts as neither discovered nor reachable.
		container.addPropertyWithValue(ProtocolDiscovered, "No");
		container.addPropertyWithValue(ProtocolReachability, "No");

		// Access is tracked for HiDiscovery and SNMP. Response statistics are tracked for Ping and
		// SNMP, and min/max response times for Ping only. EtherNet/IP and Modbus/TCP get just the
		// discovered and reachability properties.
		if (protocol == Protocol.HiDiscovery || protocol.isCategory(Protocol.Category.SNMP)) {
			container.addPropertyWithValue(ProtocolAccess, "No");
		}
		if (protocol == Protocol.Ping || protocol.isCategory(Protocol.Category.SNMP)) {
			container.addProperty(ProtocolAverageResponseTime);
			container.addProperty(ProtocolMovingAverageResponseTime);
			container.addProperty(ProtocolStandardDeviation);
			container.addProperty(ProtocolPacketLoss);
			if (protocol == Protocol.Ping) {
				container.addProperty(ProtocolMinResponseTime);
				container.addProperty(ProtocolMaxResponseTime);
			}
		}
		return container;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList,
			PropertyImplementation impl) {
		// The parent container's instance is the protocol display name set in buildProtocol.
		String instance = deviceHandler.searchModelContainerContents(modelContainerID, "..").getInstance();
		switch(propertyType) {
		case "ProtocolReachability":
			boolean isReachable = false;
			switch (Protocol.getProtocol(instance)){
			case Ping:
					if (agentHandler.ping(agentId)) {
						isReachable = true;
					}
				break;
			case SNMP_V1:
					if (agentHandler.snmpV1Reachable(agentId)) {
						isReachable = true;
					}
				break;
			case SNMP_V3:
					if (agentHandler.snmpV3Reachable(agentId)) {
						isReachable = true;
					}
				break;
			case HiDiscovery:
				// Any non-empty MAC address returned counts as reachable.
				String macAddr = agentHandler.hiDiscoveryGetMacAddr(agentId, 2000);
					if (macAddr != null && !macAddr.isEmpty()) {
						isReachable = true;
					}
				break;
			case EtherNetIP:
					if (agentHandler.ethernetIpReachable(agentId)) {
						isReachable = true;
					}
				break;
				case Modbus_TCP:
					if (agentHandler.modbusTcpReachable(agentId)) {
						isReachable = true;
					}
					break;
				default:
				break;
			}
			// A reachable protocol sets its sibling ProtocolDiscovered to "Yes". The sibling goes
			// into addValueList only when it changes, so it is reported once. Nothing here sets it
			// back to "No".
			if (isReachable) {
				ModelContainerContents protocolDiscoveredMcc = deviceHandler.searchModelContainerContents(modelContainerID, "../ProtocolDiscovered");
				if (!protocolDiscoveredMcc.getValue().equals("Yes")) {
					protocolDiscoveredMcc.setValue("Yes");
					addValueList.add(protocolDiscoveredMcc);
				}
				return "Yes";
			} else {
				return "No";
			}
		// SNMP and HiDiscovery map 1 to "ReadWrite", 0 to "Read" and any other result to "No".
		// Ping reports "Reachable" or "No". Other protocols always give "No".
		case "ProtocolAccess":
			String value = "No";
			switch (Protocol.getProtocol(instance)) {
			case Ping:
				if (agentHandler.ping(agentId)) {
					value = "Reachable";
				}
				break;
			case SNMP_V1:
				int writable = agentHandler.snmpV1Access(agentId);
				if (writable == 1) {
					value = "ReadWrite";
				} else if (writable == 0) {
					value = "Read";
				}
				break;
			case SNMP_V3:
				writable = agentHandler.snmpV3Access(agentId);
				if (writable == 1) {
					value = "ReadWrite";
				} else if (writable == 0) {
					value = "Read";
				}
				break;
			case HiDiscovery:
				writable = agentHandler.hiDiscoveryIsWritable(agentId);
				if (writable == 1) {
					value = "ReadWrite";
				} else if (writable == 0) {
					value = "Read";
				}
				break;
			default:
				break;
			}
				return value;
			// The statistics properties are read from the agent handler by protocol instance and
			// statistic name.
			case "ProtocolPacketLoss":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "PacketLoss");
			case "ProtocolAverageResponseTime":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "AverageResponseTime");
			case "ProtocolMovingAverageResponseTime":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "MovingAverageResponseTime");
			case "ProtocolStandardDeviation":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "StandardDeviation");
			case "ProtocolMinResponseTime":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "MinResponseTime");
			case "ProtocolMaxResponseTime":
				return agentHandler.getProtocolStatisticsValue(agentId, instance, "MaxResponseTime");
			// Property types not handled here yield null.
			default:
				return null;
		}
		
	}
}
