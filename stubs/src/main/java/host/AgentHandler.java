/* Stand-in for a managed device and the host's access to it (not a real device or host): answers
 * come from the device file and change when written. */
package host;

import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.dto.EthernetIpData;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.Oid;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A simulated device: SNMP variables by name and instance, and the other answers by key. */
public class AgentHandler implements AgentHandlerIf {
	private final Map<String, Map<String, String>> snmp = new LinkedHashMap<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>(); // read by the signal timer too
	private final PrintStream out;

	public AgentHandler(PrintStream out) {
		this.out = out;
	}

	public void putSnmp(String mibName, String instance, String value) {
		snmp.computeIfAbsent(mibName, k -> new LinkedHashMap<>()).put(instance, value);
	}

	public void putAnswer(String key, String value) {
		answers.put(key, value);
	}

	/** A DTO filled from the answers whose keys start with prefix, or null when there are none. */
	private <T> T params(String prefix, T dto) {
		boolean any = false;
		for (final Map.Entry<String, String> e : answers.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				Host.setField(dto, e.getKey().substring(prefix.length()), e.getValue());
				any = true;
			}
		}
		return any ? dto : null;
	}

	@Override
	public MibVariable getSnmpVal(long agentId, String mibName, String instance) {
		final Map<String, String> values = snmp.get(mibName);
		final String value = values == null ? null : values.get(instance);
		return value == null ? null : new MibVariable(new Oid(mibName + "." + instance), value);
	}

	@Override
	public MibTable getSnmpTable(long agentId, String mibName) {
		return getSnmpTable(agentId, new String[]{mibName});
	}

	@Override
	public MibTable getSnmpTable(long agentId, String[] mibNames) {
		final List<MibVariableList> rows = new ArrayList<>();
		final Map<String, String> first = snmp.get(mibNames[0]);
		if (first != null) {
			for (final String instance : first.keySet()) {
				final List<MibVariable> row = new ArrayList<>();
				for (final String name : mibNames) {
					row.add(getSnmpVal(agentId, name, instance));
				}
				rows.add(new MibVariableList(row));
			}
		}
		return new MibTable(rows);
	}

	@Override
	public boolean setSnmpVal(long agentId, String mibName, String instance, String value) {
		final boolean known = getSnmpVal(agentId, mibName, instance) != null;
		out.println("device: set " + mibName + "." + instance + " = " + value + (known ? "" : " (no such variable)"));
		if (known) {
			putSnmp(mibName, instance, value);
		}
		return known;
	}

	@Override
	public String resolveMibName(long agentId, String name) {
		return name;
	}

	@Override
	public String calcSystemTime(long agentId, long ticks) {
		final long s = ticks / 100;
		return String.format("%dd %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
	}

	@Override
	public String getIpAddr(long agentId) {
		return answers.get("ipAddr");
	}

	@Override
	public String getMacAddr(long agentId) {
		return answers.get("macAddr");
	}

	@Override
	public HiDiscoveryParams hiDiscoveryGetAllParams(long agentId) {
		return params("hiDiscovery.", new HiDiscoveryParams());
	}

	@Override
	public boolean hiDiscoverySetAllParams(long agentId, String ip, String mask, String gateway, String stationName) {
		if (hiDiscoveryIsWritable(agentId) != 1) {
			out.println("device: hiDiscovery set refused");
			return false;
		}
		answers.put("hiDiscovery.ipAddress", ip);
		answers.put("hiDiscovery.netMask", mask);
		answers.put("hiDiscovery.gatewayIpAddress", gateway);
		answers.put("hiDiscovery.stationName", stationName);
		out.println("device: hiDiscovery set " + ip + " " + mask + " " + gateway + " " + stationName);
		return true;
	}

	@Override
	public int hiDiscoveryIsWritable(long agentId) {
		final HiDiscoveryParams params = hiDiscoveryGetAllParams(agentId);
		return params == null ? -1 : params.isWritable() ? 1 : 0;
	}

	@Override
	public boolean hiDiscoverySignal(long agentId) {
		out.println("device: hiDiscovery signal");
		return hiDiscoveryGetAllParams(agentId) != null;
	}

	@Override
	public String hiDiscoveryGetMacAddr(long agentId, int timeout) {
		return hiDiscoveryGetAllParams(agentId) == null ? null : getMacAddr(agentId);
	}

	@Override
	public EthernetIpData ethernetIpGetAllParams(long agentId) {
		return params("ethernetIp.", new EthernetIpData());
	}

	@Override
	public boolean ping(long agentId) {
		return Boolean.parseBoolean(answers.get("ping"));
	}

	@Override
	public boolean snmpV1Reachable(long agentId) {
		return Boolean.parseBoolean(answers.get("snmpV1Reachable"));
	}

	@Override
	public boolean snmpV3Reachable(long agentId) {
		return Boolean.parseBoolean(answers.get("snmpV3Reachable"));
	}

	@Override
	public boolean ethernetIpReachable(long agentId) {
		return Boolean.parseBoolean(answers.get("ethernetIpReachable"));
	}

	@Override
	public boolean modbusTcpReachable(long agentId) {
		return Boolean.parseBoolean(answers.get("modbusTcpReachable"));
	}

	@Override
	public int snmpV1Access(long agentId) {
		return Integer.parseInt(answers.getOrDefault("snmpV1Access", "-1"));
	}

	@Override
	public int snmpV3Access(long agentId) {
		return Integer.parseInt(answers.getOrDefault("snmpV3Access", "-1"));
	}

	@Override
	public String getProtocolStatisticsValue(long agentId, String protocolInstance, String statisticName) {
		return answers.get("statistics." + protocolInstance + "." + statisticName);
	}
}
