/* Stand-in for the host program's API library (not the real one): the base of property handlers. */
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds part of a device's model and answers for the properties it built: their live values,
 * writes and traps.
 */
public abstract class AbstractPropertyHandler {
	private static final List<String> MIBS = new ArrayList<>();
	private static final Pattern TEMPLATE = Pattern.compile("\\{([^}]*)\\}");

	protected AgentHandlerIf agentHandler;
	protected DeviceHandlerIf deviceHandler;
	private String description;
	private String step;
	private final List<PropertyImplementation> implementations = new ArrayList<>();

	public AbstractPropertyHandler(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		this.agentHandler = agentHandler;
		this.deviceHandler = deviceHandler;
	}

	public static String declarePropertyType(String name) {
		return name;
	}

	public static MibVariableDeclaration declareMibVariable(String name) {
		return new MibVariableDeclaration(name);
	}

	public static TrapDeclaration declareTrap(String name) {
		return new TrapDeclaration(name);
	}

	/** Records the MIB file; no file is read, as OIDs are symbolic. */
	public static void addMib(String fileName) {
		synchronized (MIBS) {
			MIBS.add(fileName);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/** The build step; a handler with none is built at Start. */
	public String getStep() {
		return step == null ? "Start" : step;
	}

	public void addPropertyImplementation(PropertyImplementation impl) {
		implementations.add(impl);
	}

	/** The implementation of the property of that name, or null. */
	public PropertyImplementation getPropertyImplementation(String propertyName) {
		for (final PropertyImplementation impl : implementations) {
			if (impl.getPropertyName().equals(propertyName)) {
				return impl;
			}
		}
		return null;
	}

	/** The instance of the implementation, each {path} filled with that node's value; null if one is missing. */
	public String getInstance(PropertyImplementation impl, long modelContainerId) {
		final Matcher m = TEMPLATE.matcher(impl.getInstance());
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final ModelContainerContents node = deviceHandler.searchModelContainerContents(modelContainerId, m.group(1));
			if (node == null || node.getValue() == null) {
				return null;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(node.getValue()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The containers at the type's parent path, each missing segment created once. */
	public List<ModelContainer> buildParentContainers(ModelContainer device, PropertyType type,
		PropertyTypeBrowser typeBrowser) {
		List<ModelContainer> current = new ArrayList<>();
		current.add(device);
		for (final String segment : type.getParentPath().split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			final List<ModelContainer> next = new ArrayList<>();
			for (final ModelContainer mc : current) {
				next.addAll(mc.getContainerList(segment));
			}
			if (next.isEmpty()) {
				next.add(current.get(0).addContainer(segment));
			}
			current = next;
		}
		return current;
	}

	public ModelContainer buildParentContainer(ModelContainer device, PropertyType type, PropertyTypeBrowser typeBrowser) {
		return buildParentContainers(device, type, typeBrowser).get(0);
	}

	/** Each {n} of the message becomes the value of the trap's varbind n. */
	public String replaceTrapvariables(String message, Trap trap) {
		final Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(message);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final String value = trap.getMibVariableList().getValue(Integer.parseInt(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Adds the property of its type under its parent. */
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
		PropertyTypeBrowser typeBrowser, String params) {
		return buildParentContainer(device, type, typeBrowser).addProperty(type.getName());
	}

	/** The live value of a property, or null where the model's value stands. */
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
		List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		return null;
	}

	public void setValue(long agentId, long modelContainerID, String propertyType, String value,
		PropertyImplementation impl) {
	}

	/** The trap with what this handler makes of it, or null when it is not this handler's. */
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap,
		TrapDefinition trapDefinition) {
		return null;
	}
}
