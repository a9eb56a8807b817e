/* Stand-in for the host program's API library (not the real one): a container built per table row. */
package cmf.psm.v1.moduleif.dto;

import java.util.List;

/** A container built for each row of a table of MIB variables, with its sub-properties. */
public class ContainerImplementation {
	private final String propertyName;
	private final String[] mibVariableNames;
	private final ValueSetter instance;
	private final ValueSetter buildExpression;
	private final List<SubProperty> subProperties;

	public ContainerImplementation(String propertyName, String[] mibVariableNames, ValueSetter instance,
		ValueSetter buildExpression, List<SubProperty> subProperties) {
		this.propertyName = propertyName;
		this.mibVariableNames = mibVariableNames;
		this.instance = instance;
		this.buildExpression = buildExpression;
		this.subProperties = subProperties;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/** The table's variables, or null for a plain container. */
	public String[] getMibVariableNameListAsStringArray() {
		return mibVariableNames;
	}

	public ValueSetter getBuildExpression() {
		return buildExpression;
	}

	public ValueSetter getInstance() {
		return instance;
	}

	public List<SubProperty> getListSubProperty() {
		return subProperties;
	}
}
