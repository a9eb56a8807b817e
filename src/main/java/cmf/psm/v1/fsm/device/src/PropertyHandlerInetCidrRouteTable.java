/*
 * Records the interface indexes used by the device's IP routes as a single RouteIfIndexes
 * property. The indexes are read over SNMP from the inetCidrRouteIfIndex column.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerInetCidrRouteTable extends AbstractPropertyHandler implements Exportable {

	private static final String routeIfIndexes = declarePropertyType("RouteIfIndexes");
	private static final MibVariableDeclaration inetCidrRouteIfIndex = declareMibVariable("inetCidrRouteIfIndex");

	public PropertyHandlerInetCidrRouteTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_ROUTING_INFORMATION_FOR_A_DEVICE");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		MibTable inetCidrTable = null;
		// Any exception while reading the table means no property is added and null is returned.
		try {
			inetCidrTable = agentHandler.getSnmpTable(agentId, new String[]{inetCidrRouteIfIndex.name});
		}
		catch (final Exception e) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		// Each row adds its interface index in quotes, in row order, comma-separated and with
		// duplicates kept. Rows with indexes 2, 2, 5 give "2","2","5", each in quotes.
		for (final MibVariableList routeEntry : inetCidrTable.getMibVarLists()) {
			final int ifIndex = routeEntry.getIntValue(0);
			// The comma goes before every entry except the first, so the list has no trailing
			// separator.
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("\"");
			sb.append(ifIndex);
			sb.append("\"");
		}
		// An empty route table still adds the property, with an empty string as its value.
		return device.addPropertyWithValue(routeIfIndexes, sb.toString());
	}
}
