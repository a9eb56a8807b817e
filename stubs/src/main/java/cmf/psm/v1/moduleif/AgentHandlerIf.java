/* Stand-in for the host program's API library (not the real one): the host's access to one device. */
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.EthernetIpData;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;

/** The host's access to a device over SNMP, HiDiscovery, EtherNet/IP and its reachability checks. */
public interface AgentHandlerIf {
	/** The variable, or null where the device has none. */
	MibVariable getSnmpVal(long agentId, String mibName, String instance);

	MibTable getSnmpTable(long agentId, String mibName);

	/** One row per instance of the first name; each row holds every named variable at that instance. */
	MibTable getSnmpTable(long agentId, String[] mibNames);

	boolean setSnmpVal(long agentId, String mibName, String instance, String value);

	/** The OID of a MIB name, as a trap carries it. */
	String resolveMibName(long agentId, String name);

	/** Hundredths of a second as <d>d <hh>:<mm>:<ss>. */
	String calcSystemTime(long agentId, long ticks);

	String getIpAddr(long agentId);

	String getMacAddr(long agentId);

	HiDiscoveryParams hiDiscoveryGetAllParams(long agentId);

	boolean hiDiscoverySetAllParams(long agentId, String ip, String mask, String gateway, String stationName);

	/** 1 writable, 0 read only, other: the query failed. */
	int hiDiscoveryIsWritable(long agentId);

	boolean hiDiscoverySignal(long agentId);

	String hiDiscoveryGetMacAddr(long agentId, int timeout);

	EthernetIpData ethernetIpGetAllParams(long agentId);

	boolean ping(long agentId);

	boolean snmpV1Reachable(long agentId);

	boolean snmpV3Reachable(long agentId);

	boolean ethernetIpReachable(long agentId);

	boolean modbusTcpReachable(long agentId);

	/** 1 read-write, 0 read, other: none. */
	int snmpV1Access(long agentId);

	int snmpV3Access(long agentId);

	String getProtocolStatisticsValue(long agentId, String protocolInstance, String statisticName);
}
