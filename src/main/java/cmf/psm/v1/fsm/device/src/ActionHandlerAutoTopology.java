/*
 * Collects spanning-tree data from one device over SNMP and hands it back as two keyed maps. For
 * the GetStpData command, performAction puts the designated root and the device's own bridge
 * address into a string map. It then walks the per-port STP table and matches each row to a port
 * container of the device model by its dot1d port number. For each match it records blocking or
 * forwarding state and the port's designated bridge in a second map of container ids. Any other
 * command returns a result that stays unsuccessful.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsAutoTopology;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsAutoTopology;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionHandlerAutoTopology extends AbstractActionHandler implements Exportable{

	public ActionHandlerAutoTopology(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.AutoTopology);
	}

	// rootBridge is in format "x / 00:00:00:00:00:00" or "00:00:00:00:00:00". The next function returns the formatted mac
	// address in lower case.
	private static String formatBridgeId(String rootBridge) {
		// A priority prefix is cut off at " / ". For example, "32768 / AA:BB:CC:01:02:03" gives
		// "aa:bb:cc:01:02:03". Without the separator, split yields one part and the whole string
		// is kept, only lower-cased.
		final String[] idParts = rootBridge.split(" / ");
		if (idParts.length > 1) {
			rootBridge = idParts[1];
		}
		return rootBridge.toLowerCase();
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		// A params object of the wrong type yields null, not a failed result, so callers must
		// handle both.
		if (!(params instanceof ActionParamsAutoTopology)) {
			return null;
		}
		final ActionParamsAutoTopology p = (ActionParamsAutoTopology)params;
		final ActionRetValsAutoTopology ret = new ActionRetValsAutoTopology();
		// Success stays false unless the GetStpData branch runs to its end.
		ret.setSuccess(false);
		if (p.getCommand() == ActionParamsAutoTopology.Command.GetStpData) {
			final HashMap<String, String> dict = new HashMap<>();
			final HashMap<String, Long> mcDict = new HashMap<>();

			String rootBridge = agentHandler.getSnmpVal(agentId, "dot1dStpDesignatedRoot", "0").getValue();
			rootBridge = formatBridgeId(rootBridge); // Remove preceding priority. Example: "32768 / 00:00:00:00:00:00"
			dict.put("StpRootBridge.1", rootBridge);

			String bridgeId = agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue();
			// Unlike the root bridge, the own address keeps no colons and has no priority
			// stripping: "AA:BB:CC:01:02:03" becomes "aa bb cc 01 02 03".
			bridgeId = bridgeId.replace(':', ' ');
			dict.put("BridgeId.0", bridgeId.toLowerCase());
			final MibTable portStpTable = agentHandler.getSnmpTable(agentId, new String[]{"dot1dStpPortState",
				"dot1dStpPortDesignatedBridge"});

			final List<ModelContainerContents> propListPort = new ArrayList<>();
			// Ports of all three property types are pooled so that WLAN ports can be matched by
			// the same dot1d number check.
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "Port"));
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "WlanPort"));
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "WlanPortContainer"));

			for (final MibVariableList portVars : portStpTable.getMibVarLists()) {
				// The port number is taken from the end of the row's OID and compared as a string
				// with each container's PortDot1dPortNumber value.
				final String dot1dIndex = portVars.getOidFromEnd(0, 1);
				final int portState = portVars.getIntValue(0);
				String portRootBridge = portVars.getValue(1);
				portRootBridge = formatBridgeId(portRootBridge); // Remove preceding priority. Example:
																 // "32768 / 00:00:00:00:00:00"

				for (final ModelContainerContents port : propListPort) {
					final ModelContainerContents portdot1dNumber = deviceHandler.searchModelContainerContents(
						port.getModelContainerId(), "PortDot1dPortNumber");
					if (portdot1dNumber != null && portdot1dNumber.getValue().equals(dot1dIndex)) {
						// In the dot1dStpPortState encoding, 2 is blocking and 5 is forwarding.
						// Other states add no state entry, but the port still gets its
						// DesignatedBridge entry below.
						if (portState == 2) {
							mcDict.put("Blocking " + dot1dIndex, port.getModelContainerId());
						}
						else if (portState == 5) {
							mcDict.put("Forwarding " + dot1dIndex, port.getModelContainerId());
						}
						// The key carries both port and bridge, e.g. "DesignatedBridge 3
						// aa:bb:cc:01:02:03". Two containers with the same port number write the
						// same keys, and the later one wins.
						mcDict.put("DesignatedBridge " + dot1dIndex + " " + portRootBridge, port.getModelContainerId());
					}
				}
			}
			// Success is reported even when the STP table has no rows or no port matched; the maps
			// are then sparse or empty.
			ret.setSuccess(true);
			ret.setDict(dict);
			ret.setMcDict(mcDict);
		}
		return ret;
	}
}
