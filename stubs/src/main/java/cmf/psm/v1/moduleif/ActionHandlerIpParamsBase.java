/* Stand-in for the host program's API library (not the real one): the base of IP-parameters action handlers. */
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;

import java.util.Objects;

/** Reads and writes a device's IP parameters. */
public abstract class ActionHandlerIpParamsBase extends AbstractActionHandler {

	public ActionHandlerIpParamsBase(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler, ActionProtocol actionProtocol) {
		super(agentHandler, deviceHandler, actionProtocol, ActionType.IpParams);
	}

	/** Reads the parameters back from the device; success when they are the ones asked for. */
	public void checkSetIpParams(long agentId, long deviceMcId, ActionParamsIpParams params, ActionRetValsIpParams ret) {
		final HiDiscoveryParams now = agentHandler.hiDiscoveryGetAllParams(agentId);
		ret.setSuccess(now != null && Objects.equals(params.getIpAddress(), now.getIpAddress())
			&& Objects.equals(params.getNetMask(), now.getNetMask())
			&& Objects.equals(params.getGatewayIpAddress(), now.getGatewayIpAddress())
			&& Objects.equals(params.getStationName(), now.getStationName()));
	}
}
