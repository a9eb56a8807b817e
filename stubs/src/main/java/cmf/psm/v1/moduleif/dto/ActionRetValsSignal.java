/* Stand-in for the host program's API library (not the real one): the result of the signal action. */
package cmf.psm.v1.moduleif.dto;

/** The result of the signal action. */
public class ActionRetValsSignal extends ActionRetValsBase {
	private Boolean writePossible;

	public void setWritePossible(boolean writePossible) {
		this.writePossible = writePossible;
	}
}
