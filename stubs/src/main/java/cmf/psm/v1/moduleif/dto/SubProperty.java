/* Stand-in for the host program's API library (not the real one): a property built in each row container. */
package cmf.psm.v1.moduleif.dto;

/** A property added to each container of a table, with its value and build expression. */
public class SubProperty {
	private final String propertyName;
	private final ValueSetter value;
	private final ValueSetter buildExpression;

	public SubProperty(String propertyName, ValueSetter value, ValueSetter buildExpression) {
		this.propertyName = propertyName;
		this.value = value;
		this.buildExpression = buildExpression;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public ValueSetter getValue() {
		return value;
	}

	public ValueSetter getBuildExpression() {
		return buildExpression;
	}
}
