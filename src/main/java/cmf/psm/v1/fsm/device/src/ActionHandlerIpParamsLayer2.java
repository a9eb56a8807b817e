/*
 * Reads and writes a device's IP settings over HiDiscovery. GetIpParams copies the values the
 * agent reports into the result and adds the upper-cased MAC address. SetIpParams sends the
 * requested values and then hands the still-unsuccessful result to checkSetIpParams. A params
 * object of another type yields null.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerIpParamsBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;

public class ActionHandlerIpParamsLayer2 extends ActionHandlerIpParamsBase implements Exportable {

	public ActionHandlerIpParamsLayer2(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.HiDiscovery);
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsIpParams)) {
			return null;
		}
		final ActionParamsIpParams p = (ActionParamsIpParams)params;
		final ActionRetValsIpParams ret = new ActionRetValsIpParams();
		ret.setSuccess(false);
		// The protocol is set before any branch, so even a failed or unknown command reports which
		// protocol was used.
		ret.setUsedProtocol(getActionProtocol());

		if (p.getCommand() == ActionParamsIpParams.Command.GetIpParams) {
			final String macAddress = agentHandler.getMacAddr(agentId);
			final HiDiscoveryParams hdParams = agentHandler.hiDiscoveryGetAllParams(agentId);

			// When the agent returns no HiDiscovery data, the result keeps only the protocol and
			// success false.
			if (hdParams != null) {
				ret.setIpAddress(hdParams.getIpAddress());
				ret.setNetMask(hdParams.getNetMask());
				ret.setGatewayIpAddress(hdParams.getGatewayIpAddress());
				ret.setStationName(hdParams.getStationName());
				ret.setProductName(hdParams.getProductName());
				ret.setVendorName(hdParams.getVendorName());
				// A missing MAC address leaves that field unset but does not stop success being
				// reported.
				if (macAddress != null) {
					ret.setMacAddress(macAddress.toUpperCase());
				}
				ret.setWritabe(hdParams.isWritable());
				// Router mode is never reported on the HiDiscovery read path.
				ret.setRouterMode(false);
				ret.setRouterModeEagle(false);
				ret.setSuccess(true);
			}
		}

		else if (p.getCommand() == ActionParamsIpParams.Command.SetIpParams) {
			agentHandler.hiDiscoverySetAllParams(agentId, p.getIpAddress(), p.getNetMask(), p.getGatewayIpAddress(),
				p.getStationName());
			checkSetIpParams(agentId, deviceMcId, p, ret);
		}
		return ret;
	}
}
