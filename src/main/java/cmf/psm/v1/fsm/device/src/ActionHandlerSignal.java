/*
 * Asks whether a device can be signalled over HiDiscovery, and triggers that signal. Params of
 * another type yield null.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSignal;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsSignal;

public class ActionHandlerSignal extends AbstractActionHandler implements Exportable {

	public ActionHandlerSignal(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.HiDiscovery, ActionType.Signal);
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsSignal)) {
			return null;
		}
		final ActionParamsSignal p = (ActionParamsSignal)params;
		// Success is not set here, so a command other than the two below returns the result
		// untouched.
		final ActionRetValsSignal ret = new ActionRetValsSignal();

		if (p.getCommand() == ActionParamsSignal.Command.SignalPossible) {
			// The writability check returns an int. 0 means not writable, 1 means writable, and
			// any other value counts as a failed query with writePossible left unset.
			switch (agentHandler.hiDiscoveryIsWritable(agentId)) {
				case 0:
					ret.setWritePossible(false);
					ret.setSuccess(true);
					break;
				case 1:
					ret.setWritePossible(true);
					ret.setSuccess(true);
					break;
				default:
					ret.setSuccess(false);
					break;
			}
		}
		else if (p.getCommand() == ActionParamsSignal.Command.Signal) {
			ret.setSuccess(agentHandler.hiDiscoverySignal(agentId));
		}
		return ret;
	}
}
