/* Stand-in for the host program's API library (not the real one): the kinds of action. */
package cmf.psm.v1.moduleif;

/** The kind of action an action handler runs. */
public enum ActionType {
	AutoTopology, Signal, IpParams
}
