/* Stand-in for the host program's API library (not the real one): the parameters a device answers over HiDiscovery. */
package cmf.psm.v1.moduleif.dto;

/** The IP parameters and identity a device answers over HiDiscovery. */
public class HiDiscoveryParams {
	private String ipAddress;
	private String netMask;
	private String gatewayIpAddress;
	private String stationName;
	private String productName;
	private String vendorName;
	private boolean writable;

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

	public String getProductName() {
		return productName;
	}

	public String getVendorName() {
		return vendorName;
	}

	public boolean isWritable() {
		return writable;
	}
}
