/*
 * Reads EtherNet/IP identity data from the device and stores it in an EthernetIp property. Fixed
 * identity fields get their values once in build. State and status are added without values and
 * fetched fresh by getValue on each request. If the agent returns no data, build adds nothing and
 * returns null.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.EthernetIpData;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerEthernetIp extends AbstractPropertyHandler implements Exportable {

	private static final String EthernetIp = declarePropertyType("EthernetIp");
	private static final String EthernetIpDeviceType = declarePropertyType("EthernetIpDeviceType");
	private static final String EthernetIpProductCode = declarePropertyType("EthernetIpProductCode");
	private static final String EthernetIpProductName = declarePropertyType("EthernetIpProductName");
	private static final String EthernetIpRevision = declarePropertyType("EthernetIpRevision");
	private static final String EthernetIpSerialNumber = declarePropertyType("EthernetIpSerialNumber");
	private static final String EthernetIpSocketAddress = declarePropertyType("EthernetIpSocketAddress");
	private static final String EthernetIpState = declarePropertyType("EthernetIpState");
	private static final String EthernetIpStatus = declarePropertyType("EthernetIpStatus");
	private static final String EthernetIpVendorId = declarePropertyType("EthernetIpVendorId");

	public PropertyHandlerEthernetIp(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("PSM_ETHERNET_IP");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// One call fetches every field; a null here means the device gave no EtherNet/IP answer,
		// and the property is then not created.
		final EthernetIpData ethernetIpData = agentHandler.ethernetIpGetAllParams(agentId);
		if (ethernetIpData != null) {
			final ModelContainer ethernetIp = device.addProperty(EthernetIp);
			// These two get no value at build time because getValue answers them live.
			ethernetIp.addProperty(EthernetIpState);
			ethernetIp.addProperty(EthernetIpStatus);
			// Numeric identity fields are stored as decimal strings; a device type of 12 becomes
			// "12".
			ethernetIp.addPropertyWithValue(EthernetIpDeviceType, Integer.toString(ethernetIpData.getDeviceType()));
			ethernetIp.addPropertyWithValue(EthernetIpProductCode, Integer.toString(ethernetIpData.getProductCode()));
			ethernetIp.addPropertyWithValue(EthernetIpProductName, ethernetIpData.getProductName());
			ethernetIp.addPropertyWithValue(EthernetIpRevision, ethernetIpData.getRevision());
			ethernetIp.addPropertyWithValue(EthernetIpSerialNumber, Integer.toString(ethernetIpData.getSerialNumber()));
			ethernetIp.addPropertyWithValue(EthernetIpVendorId, Integer.toString(ethernetIpData.getVendorId()));
			return ethernetIp;
		}
		return null;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
		List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(EthernetIpState)) {
			// The full data set is fetched again for this one field, so each state or status
			// request costs one agent query.
			final EthernetIpData ethernetIpData = agentHandler.ethernetIpGetAllParams(agentId);
			// A device that gives no EtherNet/IP data now, as checked in build, has no value.
			return ethernetIpData == null ? null : Integer.toString(ethernetIpData.getState());
		}
		else if (propertyType.equals(EthernetIpStatus)) {
			final EthernetIpData ethernetIpData = agentHandler.ethernetIpGetAllParams(agentId);
			return ethernetIpData == null ? null : Integer.toString(ethernetIpData.getStatus());
		}
		// Fields written at build, such as the product name, are not served here and give null.
		return null;
	}
}
