/* Stand-in for the host program's API library (not the real one): the identity a device answers over EtherNet/IP. */
package cmf.psm.v1.moduleif.dto;

/** The identity, state and status a device answers over EtherNet/IP. */
public class EthernetIpData {
	private int deviceType;
	private int productCode;
	private int serialNumber;
	private int vendorId;
	private int state;
	private int status;
	private String productName;
	private String revision;

	public int getDeviceType() {
		return deviceType;
	}

	public int getProductCode() {
		return productCode;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public String getProductName() {
		return productName;
	}

	public String getRevision() {
		return revision;
	}
}
