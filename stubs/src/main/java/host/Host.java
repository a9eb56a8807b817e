/* Stand-in for the host program (not the real one): loads the module for one device file, builds
 * the device's model and takes the operator's commands on standard input. */
package host;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.device.src.ModuleActivator;
import cmf.psm.v1.fsm.device.src.PropertyRequester;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ActionParamsAutoTopology;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionParamsSignal;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ContainerImplementation;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Oid;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.SubProperty;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;
import cmf.psm.v1.moduleif.dto.ValueSetter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drives the module's handlers for one simulated device, as the host program does. */
public class Host {
	static final long AGENT_ID = 1;
	private static final String MODULE = "cmf.psm.v1.fsm.device.src.";
	private static final Pattern TOKEN = Pattern.compile("(?:\\[[^\\]]*\\]|\\S)+"); // Name[SNMP V1] is one word
	private static final Class<?>[] ACTION_PARAMS = {ActionParamsAutoTopology.class, ActionParamsIpParams.class,
		ActionParamsSignal.class};
	private static final IClientModuleContext CONTEXT = new IClientModuleContext() {
	};

	/** A property handler with what the device description hands its build. */
	private static final class Entry {
		final AbstractPropertyHandler handler;
		final PropertyType type;
		final String params;
		final PropertyImplementation impl;
		final ContainerImplementation container;

		Entry(AbstractPropertyHandler handler, PropertyType type, String params, PropertyImplementation impl,
			ContainerImplementation container) {
			this.handler = handler;
			this.type = type;
			this.params = params;
			this.impl = impl;
			this.container = container;
		}
	}

	private final PrintStream out;
	private final AgentHandler agent;
	private final ModelContainer device = new ModelContainer(null, "Device", null, null);
	private final DeviceHandler devices = new DeviceHandler(device);
	private final ModuleActivator activator = new ModuleActivator();
	private final List<Entry> entries = new ArrayList<>();
	private final Map<String, AbstractActionHandler> actions = new HashMap<>();
	private final List<TrapDefinition> trapDefinitions = new ArrayList<>();
	private final Map<Long, AbstractPropertyHandler> owners = new HashMap<>();

	/** Reads the device file, activates the module and creates the handlers it names. */
	public Host(Reader deviceFile, PrintStream out) throws IOException, ReflectiveOperationException {
		this.out = out;
		this.agent = new AgentHandler(out);
		activator.activate(CONTEXT);
		out.println("module activated");
		final BufferedReader reader = new BufferedReader(deviceFile);
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				readLine(line);
			}
		}
	}

	/** The whitespace-separated words of a line; a word key=... with key in restKeys takes the rest of the line. */
	private static List<String> words(String line, String... restKeys) {
		final List<String> words = new ArrayList<>();
		final Matcher m = TOKEN.matcher(line);
		while (m.find()) {
			for (final String key : restKeys) {
				if (m.group().startsWith(key + "=")) {
					words.add(line.substring(m.start()));
					return words;
				}
			}
			words.add(m.group());
		}
		return words;
	}

	/** The key=value words from index from on; a repeated key keeps every value, in order. */
	private static Map<String, List<String>> options(List<String> words, int from) {
		final Map<String, List<String>> options = new HashMap<>();
		for (final String word : words.subList(Math.min(from, words.size()), words.size())) {
			final String[] kv = word.split("=", 2);
			options.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? kv[1] : "");
		}
		return options;
	}

	private static String option(Map<String, List<String>> options, String key, String otherwise) {
		final List<String> values = options.get(key);
		return values == null ? otherwise : values.get(0);
	}

	private static ValueSetter setter(String text) {
		return text == null ? null : new ValueSetter(text);
	}

	private void readLine(String line) throws ReflectiveOperationException {
		final List<String> w = words(line, "params", "message");
		switch (w.get(0)) {
			case "agent": {
				final String[] kv = line.substring("agent".length()).split("=", 2);
				agent.putAnswer(kv[0].trim(), kv[1].trim());
				break;
			}
			case "handler": {
				final Object handler = Class.forName(MODULE + w.get(1))
					.getConstructor(AgentHandlerIf.class, DeviceHandlerIf.class)
					.newInstance(agent, devices);
				if (handler instanceof AbstractActionHandler) {
					actions.put(w.get(1), (AbstractActionHandler) handler);
				} else {
					final Map<String, List<String>> o = options(w, 2);
					entries.add(new Entry((AbstractPropertyHandler) handler,
						new PropertyType(option(o, "type", null), option(o, "parent", "")), option(o, "params", ""), null, null));
				}
				break;
			}
			case "property": {
				final Map<String, List<String>> o = options(w, 5);
				final PropertyImplementation impl = new PropertyImplementation(PropertyImplementation.Type.valueOf(w.get(1)),
					w.get(2), w.get(3), w.get(4), option(o, "mapping", null), option(o, "factor", null),
					option(o, "offset", null), option(o, "build", null));
				final PropertyRequester requester = new PropertyRequester(agent, devices);
				requester.addPropertyImplementation(impl);
				entries.add(new Entry(requester, new PropertyType(w.get(2), option(o, "parent", "")), null, impl, null));
				break;
			}
			case "container": {
				final Map<String, List<String>> o = options(w, 3);
				final List<SubProperty> subs = new ArrayList<>();
				for (final String sub : o.getOrDefault("sub", new ArrayList<>())) {
					final String[] parts = sub.split(":");
					subs.add(new SubProperty(parts[0], setter(parts[1]), parts.length > 2 ? setter(parts[2]) : null));
				}
				final ContainerImplementation impl = new ContainerImplementation(w.get(1),
					w.get(2).equals("-") ? null : w.get(2).split(","), setter(option(o, "instance", null)),
					setter(option(o, "build", null)), subs);
				entries.add(new Entry(new PropertyRequester(agent, devices), new PropertyType(w.get(1), option(o, "parent", "")),
					null, null, impl));
				break;
			}
			case "trap": {
				final Map<String, List<String>> o = options(w, 2);
				trapDefinitions.add(new TrapDefinition(w.get(1), option(o, "message", ""), option(o, "component", null),
					option(o, "reload", null)));
				break;
			}
			default: {
				final String[] kv = line.split("=", 2);
				final String oid = kv[0].trim();
				final int dot = oid.indexOf('.');
				agent.putSnmp(oid.substring(0, dot), oid.substring(dot + 1), kv[1].trim());
			}
		}
	}

	private void error(Exception e) {
		out.println("error: " + e);
	}

	private static void collectIds(ModelContainer mc, Set<Long> ids) {
		ids.add(mc.getModelContainerId());
		for (final ModelContainer child : mc.getChildren()) {
			collectIds(child, ids);
		}
	}

	private void own(ModelContainer mc, Set<Long> before, AbstractPropertyHandler handler) {
		if (!before.contains(mc.getModelContainerId())) {
			owners.put(mc.getModelContainerId(), handler);
		}
		for (final ModelContainer child : mc.getChildren()) {
			own(child, before, handler);
		}
	}

	/** Builds the model: every Start handler in the order listed, then every PortsGenerated one. */
	public void build() {
		for (final String step : new String[]{"Start", "PortsGenerated"}) {
			for (final Entry e : entries) {
				if (!e.handler.getStep().equals(step)) {
					continue;
				}
				final Set<Long> before = new HashSet<>();
				collectIds(device, before);
				try {
					if (e.container != null) {
						((PropertyRequester) e.handler).build(AGENT_ID, device, e.container, e.type, new PropertyTypeBrowser(), e.params);
					} else {
						e.handler.build(AGENT_ID, device, e.impl, e.type, new PropertyTypeBrowser(), e.params);
					}
				} catch (Exception ex) {
					error(ex);
				}
				own(device, before, e.handler);
			}
		}
	}

	/** The shown value of a node: its handler's live value when not null, else the model's. */
	private String shown(ModelContainer mc) {
		final AbstractPropertyHandler owner = owners.get(mc.getModelContainerId());
		if (owner != null) {
			try {
				final List<ModelContainerContents> added = new ArrayList<>();
				final String value = owner.getValue(AGENT_ID, mc.getModelContainerId(), mc.getType(), null, added,
					owner.getPropertyImplementation(mc.getType()));
				for (final ModelContainerContents mcc : added) {
					devices.getModelContainer(mcc.getModelContainerId()).setValue(mcc.getValue());
				}
				if (value != null) {
					return value;
				}
			} catch (Exception e) {
				error(e);
			}
		}
		return mc.getValue();
	}

	private static String label(ModelContainer mc) {
		return mc.getType() + (mc.getInstance() == null ? "" : "[" + mc.getInstance() + "]");
	}

	private static String name(ModelContainer mc) {
		return label(mc) + " #" + mc.getModelContainerId();
	}

	/** The node's path from the device, with its id. */
	private static String path(ModelContainer mc) {
		String path = label(mc);
		for (ModelContainer p = mc.getParent(); p != null; p = p.getParent()) {
			path = label(p) + "/" + path;
		}
		return path + " #" + mc.getModelContainerId();
	}

	private void show(ModelContainer mc, String indent) {
		final String value = shown(mc);
		out.println(indent + name(mc) + (value == null ? "" : " = " + value));
		for (final ModelContainer child : mc.getChildren()) {
			show(child, indent + "  ");
		}
	}

	private ModelContainer find(String path) {
		final ModelContainer mc = devices.searchModelContainer(device.getModelContainerId(), path);
		if (mc == null) {
			out.println("error: no node " + path);
		}
		return mc;
	}

	/** Runs one operator command; false for quit. */
	public boolean command(String line) {
		final List<String> w = words(line.trim());
		if (w.isEmpty()) {
			return true;
		}
		try {
			switch (w.get(0)) {
				case "quit":
					return false;
				case "show": {
					final ModelContainer mc = find(w.size() > 1 ? w.get(1) : "");
					if (mc != null) {
						show(mc, "");
					}
					break;
				}
				case "set": {
					final ModelContainer mc = find(w.get(1));
					if (mc != null) {
						final String value = line.trim().substring(3).trim().substring(w.get(1).length()).trim();
						final AbstractPropertyHandler owner = owners.get(mc.getModelContainerId());
						if (owner != null) {
							owner.setValue(AGENT_ID, mc.getModelContainerId(), mc.getType(), value,
								owner.getPropertyImplementation(mc.getType()));
						}
						mc.setValue(value);
						show(mc, "");
					}
					break;
				}
				case "trap":
					trap(w);
					break;
				case "action":
					action(w);
					break;
				default:
					out.println("error: unknown command " + w.get(0));
			}
		} catch (Exception e) {
			error(e);
		}
		return true;
	}

	private void trap(List<String> w) {
		final List<MibVariable> vars = new ArrayList<>();
		for (final String binding : w.subList(2, w.size())) {
			final String[] kv = binding.split("=", 2);
			vars.add(new MibVariable(new Oid(kv[0]), kv[1]));
		}
		final Trap trap = new Trap(agent.resolveMibName(AGENT_ID, w.get(1)), new MibVariableList(vars));
		TrapDefinition definition = null;
		for (final TrapDefinition d : trapDefinitions) {
			if (d.getTrapName().equals(w.get(1))) {
				definition = d;
			}
		}
		for (final Entry e : entries) {
			final Trap handled = e.handler.handleTrap(AGENT_ID, AGENT_ID, device.getModelContainerId(), trap, definition);
			if (handled != null) {
				out.println("message: " + handled.getMessage());
				final ModelContainer component = devices.getModelContainer(handled.getComponentId());
				out.println("component: " + (component == null ? "none" : path(component)));
				for (final long id : handled.getReloadMcs()) {
					final ModelContainer reload = devices.getModelContainer(id);
					out.println("reload: " + (reload == null ? "none #" + id : path(reload)));
				}
				return;
			}
		}
		out.println("trap not handled");
	}

	private void action(List<String> w) throws ReflectiveOperationException {
		final AbstractActionHandler handler = actions.get(w.get(1));
		if (handler == null) {
			out.println("error: no action handler " + w.get(1));
			return;
		}
		ActionParamsBase params = null;
		for (final Class<?> c : ACTION_PARAMS) {
			for (final Object command : Class.forName(c.getName() + "$Command").getEnumConstants()) {
				if (command.toString().equals(w.get(2))) {
					params = (ActionParamsBase) c.getConstructor().newInstance();
					setField(params, "command", w.get(2));
				}
			}
		}
		if (params == null) {
			out.println("error: unknown action command " + w.get(2));
			return;
		}
		params.setProtocol(handler.getActionProtocol());
		for (final Map.Entry<String, List<String>> o : options(w, 3).entrySet()) {
			setField(params, o.getKey(), o.getValue().get(0));
		}
		final ActionRetValsBase ret = handler.performAction(AGENT_ID, device.getModelContainerId(), params);
		if (ret == null) {
			out.println("no result");
			return;
		}
		final List<Class<?>> classes = new ArrayList<>();
		for (Class<?> c = ret.getClass(); c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (final Class<?> c : classes) {
			for (final Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				Object value = f.get(ret);
				if (value instanceof Map) {
					value = new TreeMap<>((Map<?, ?>) value);
				}
				if (value != null) {
					out.println(f.getName() + ": " + value);
				}
			}
		}
	}

	/** Sets a field of a host or API object from text: a String, int, boolean or enum field. */
	static void setField(Object target, String name, String text) {
		for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				final Class<?> t = f.getType();
				f.set(target, t == int.class ? Integer.valueOf(text) : t == boolean.class ? Boolean.valueOf(text)
					: t.isEnum() ? enumValue(t, text) : text);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + target.getClass().getSimpleName());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object enumValue(Class<?> type, String text) {
		return Enum.valueOf((Class<? extends Enum>) type, text);
	}

	/** Deactivates the module. */
	public void stop() {
		activator.deactivate(CONTEXT);
		out.println("module deactivated");
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -cp target/classes host.Host <device file>");
			System.exit(2);
		}
		final Host host;
		try (Reader file = new FileReader(args[0])) {
			host = new Host(file, System.out);
		}
		host.build();
		host.command("show");
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && host.command(line); line = in.readLine()) {
			System.out.flush();
		}
		host.stop();
		// The module's signal timer thread would keep the program alive.
		System.exit(0);
	}
}
