/* Stand-in for the host program's API library (not the real one): how a property is read from a MIB variable. */
package cmf.psm.v1.moduleif.dto;

/**
 * Binds a property to a MIB variable: its type, the instance template (such as 1.{../PortIfIndex}),
 * a mapping such as 1=On,2=Off,default=Off, factor, offset and build expression.
 */
public class PropertyImplementation {
	public enum Type {
		EnumString, EnumMibString, EnumInt, Integer, Float, Percent, Promille, String, Counter, IpAddress, Time, Delta,
		HexString, MacAddress
	}

	private final Type type;
	private final java.lang.String propertyName;
	private final java.lang.String mibVariableName;
	private final java.lang.String instance;
	private final java.lang.String mapping;
	private final java.lang.String factor;
	private final java.lang.String offset;
	private final java.lang.String buildExpression;

	public PropertyImplementation(Type type, java.lang.String propertyName, java.lang.String mibVariableName,
		java.lang.String instance) {
		this(type, propertyName, mibVariableName, instance, null, null, null, null);
	}

	public PropertyImplementation(Type type, java.lang.String propertyName, java.lang.String mibVariableName,
		java.lang.String instance, java.lang.String mapping, java.lang.String factor, java.lang.String offset,
		java.lang.String buildExpression) {
		this.type = type;
		this.propertyName = propertyName;
		this.mibVariableName = mibVariableName;
		this.instance = instance;
		this.mapping = mapping;
		this.factor = factor;
		this.offset = offset;
		this.buildExpression = buildExpression;
	}

	public Type getType() {
		return type;
	}

	public java.lang.String getPropertyName() {
		return propertyName;
	}

	public java.lang.String getMibVariableName() {
		return mibVariableName;
	}

	/** The instance template; each {path} in it is filled from the model. */
	public java.lang.String getInstance() {
		return instance;
	}

	/** Every implementation handed to the host is built. */
	public boolean isBuildProperty() {
		return true;
	}

	public java.lang.String getBuildExpression() {
		return buildExpression;
	}

	public java.lang.String getFactor() {
		return factor;
	}

	public java.lang.String getOffset() {
		return offset;
	}

	/** The label of a raw value, else the default label, else the raw value. */
	public java.lang.String getMappingValue(java.lang.String raw) {
		java.lang.String ret = raw;
		if (mapping != null) {
			for (final java.lang.String entry : mapping.split(",")) {
				final java.lang.String[] kv = entry.split("=", 2);
				if (kv[0].equals(raw)) {
					return kv[1];
				}
				if (kv[0].equals("default")) {
					ret = kv[1];
				}
			}
		}
		return ret;
	}

	/** The first raw value of a label, or null. */
	public java.lang.String getMappingSetValue(java.lang.String shown) {
		if (mapping != null) {
			for (final java.lang.String entry : mapping.split(",")) {
				final java.lang.String[] kv = entry.split("=", 2);
				if (!kv[0].equals("default") && kv[1].equals(shown)) {
					return kv[0];
				}
			}
		}
		return null;
	}
}
