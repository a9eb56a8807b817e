/* Stand-in for the host program's API library (not the real one): the parameters of an action. */
package cmf.psm.v1.moduleif.dto;

/** Parameters of an action; the host fills them from the operator's command. */
public class ActionParamsBase {
	private ActionProtocol protocol;

	public void setProtocol(ActionProtocol protocol) {
		this.protocol = protocol;
	}
}
