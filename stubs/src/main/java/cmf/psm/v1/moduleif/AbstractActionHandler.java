/* Stand-in for the host program's API library (not the real one): the base of action handlers. */
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

/** Runs an action on a device for the operator. */
public abstract class AbstractActionHandler {
	protected AgentHandlerIf agentHandler;
	protected DeviceHandlerIf deviceHandler;
	private final ActionProtocol actionProtocol;

	public AbstractActionHandler(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler, ActionProtocol actionProtocol,
		ActionType actionType) {
		this.agentHandler = agentHandler;
		this.deviceHandler = deviceHandler;
		this.actionProtocol = actionProtocol;
	}

	public abstract ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params);

	public ActionProtocol getActionProtocol() {
		return actionProtocol;
	}
}
