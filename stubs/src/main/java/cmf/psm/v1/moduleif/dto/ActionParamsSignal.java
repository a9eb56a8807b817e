/* Stand-in for the host program's API library (not the real one): the parameters of the signal action. */
package cmf.psm.v1.moduleif.dto;

/** Parameters of the signal action. */
public class ActionParamsSignal extends ActionParamsBase {
	public enum Command {
		SignalPossible, Signal
	}

	private Command command;

	public Command getCommand() {
		return command;
	}
}
