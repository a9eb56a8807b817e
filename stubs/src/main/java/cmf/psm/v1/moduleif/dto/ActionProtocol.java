/* Stand-in for the host program's API library (not the real one): the protocol an action runs over. */
package cmf.psm.v1.moduleif.dto;

/** The protocol an action runs over. */
public enum ActionProtocol {
	SNMP, HiDiscovery
}
