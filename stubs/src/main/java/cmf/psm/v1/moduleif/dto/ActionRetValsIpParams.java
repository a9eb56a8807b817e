/* Stand-in for the host program's API library (not the real one): the result of the IP-parameters action. */
package cmf.psm.v1.moduleif.dto;

/** The result of the IP-parameters action. */
public class ActionRetValsIpParams extends ActionRetValsBase {
	private ActionProtocol usedProtocol;
	private String ipAddress;
	private String netMask;
	private String gatewayIpAddress;
	private String stationName;
	private String productName;
	private String vendorName;
	private String macAddress;
	private Boolean writable;
	private Boolean routerMode;
	private Boolean routerModeEagle;

	public void setUsedProtocol(ActionProtocol usedProtocol) {
		this.usedProtocol = usedProtocol;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public void setGatewayIpAddress(String gatewayIpAddress) {
		this.gatewayIpAddress = gatewayIpAddress;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** Spelt so by its caller. */
	public void setWritabe(boolean writable) {
		this.writable = writable;
	}

	public void setRouterMode(boolean routerMode) {
		this.routerMode = routerMode;
	}

	public void setRouterModeEagle(boolean routerModeEagle) {
		this.routerModeEagle = routerModeEagle;
	}
}
