/* Stand-in for the host program's API library (not the real one): the parameters of the IP-parameters action. */
package cmf.psm.v1.moduleif.dto;

/** Parameters of the IP-parameters action: the command and the parameters to write. */
public class ActionParamsIpParams extends ActionParamsBase {
	public enum Command {
		GetIpParams, SetIpParams
	}

	private Command command;
	private String ipAddress;
	private String netMask;
	private String gatewayIpAddress;
	private String stationName;

	public Command getCommand() {
		return command;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getNetMask() {
		return netMask;
	}

	public String getGatewayIpAddress() {
		return gatewayIpAddress;
	}

	public String getStationName() {
		return stationName;
	}
}
