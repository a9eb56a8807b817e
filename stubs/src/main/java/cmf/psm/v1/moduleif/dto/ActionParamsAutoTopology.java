/* Stand-in for the host program's API library (not the real one): the parameters of the auto topology action. */
package cmf.psm.v1.moduleif.dto;

/** Parameters of the auto topology action. */
public class ActionParamsAutoTopology extends ActionParamsBase {
	public enum Command {
		GetStpData
	}

	private Command command;

	public Command getCommand() {
		return command;
	}
}
