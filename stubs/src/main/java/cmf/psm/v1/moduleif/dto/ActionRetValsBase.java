/* Stand-in for the host program's API library (not the real one): the result of an action. */
package cmf.psm.v1.moduleif.dto;

/** The result of an action; the host shows every field that is set. */
public class ActionRetValsBase {
	private boolean success;

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
