/* Stand-in for the host program (not the real one): its in-memory store of device models. */
package host;

import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Holds one device's model tree and finds its nodes by id, type and path. */
public class DeviceHandler implements DeviceHandlerIf {
	private final ModelContainer root;

	public DeviceHandler(ModelContainer root) {
		this.root = root;
	}

	/** The nodes below the given one, breadth first. */
	private static List<ModelContainer> below(ModelContainer mc) {
		final List<ModelContainer> list = new ArrayList<>();
		final Deque<ModelContainer> queue = new ArrayDeque<>(mc.getChildren());
		while (!queue.isEmpty()) {
			final ModelContainer next = queue.poll();
			list.add(next);
			queue.addAll(next.getChildren());
		}
		return list;
	}

	@Override
	public ModelContainer getModelContainer(long mcId) {
		if (root.getModelContainerId() == mcId) {
			return root;
		}
		for (final ModelContainer mc : below(root)) {
			if (mc.getModelContainerId() == mcId) {
				return mc;
			}
		}
		return null;
	}

	@Override
	public List<ModelContainerContents> getPropertyList(long mcId, String propertyType) {
		final List<ModelContainerContents> list = new ArrayList<>();
		final ModelContainer start = getModelContainer(mcId);
		if (start != null) {
			for (final ModelContainer mc : below(start)) {
				if (mc.getType().equals(propertyType)) {
					list.add(mc);
				}
			}
		}
		return list;
	}

	@Override
	public List<Long> getPropertyIdList(long mcId, String propertyType) {
		final List<Long> list = new ArrayList<>();
		for (final ModelContainerContents mcc : getPropertyList(mcId, propertyType)) {
			list.add(mcc.getModelContainerId());
		}
		return list;
	}

	/** Each segment: .. the parent, Name the nearest node of that type below, Name[inst] with that instance. */
	@Override
	public ModelContainer searchModelContainer(long mcId, String path) {
		ModelContainer mc = getModelContainer(mcId);
		for (final String segment : path.split("/(?![^\\[\\]]*\\])")) {
			if (mc == null || segment.isEmpty()) {
				continue;
			}
			if (segment.equals("..")) {
				mc = mc.getParent();
				continue;
			}
			final int bracket = segment.indexOf('[');
			final String type = bracket < 0 ? segment : segment.substring(0, bracket);
			final String instance = bracket < 0 ? null : segment.substring(bracket + 1, segment.length() - 1);
			ModelContainer found = null;
			for (final ModelContainer next : below(mc)) {
				if (next.getType().equals(type) && (instance == null || instance.equals(next.getInstance()))) {
					found = next;
					break;
				}
			}
			mc = found;
		}
		return mc;
	}

	@Override
	public ModelContainerContents searchModelContainerContents(long mcId, String path) {
		return searchModelContainer(mcId, path);
	}

	@Override
	public long searchModelContainerId(long mcId, String path) {
		final ModelContainer mc = searchModelContainer(mcId, path);
		return mc == null ? -1 : mc.getModelContainerId();
	}

	/** The contents handed out are the stored nodes themselves, so their dict is kept already. */
	@Override
	public void setModelContainerDict(ModelContainerContents contents) {
	}

	/** An operator and an operand: numbers compare as numbers, other text only with == and !=. */
	@Override
	public boolean evaluate(String expression, String value) {
		for (final String op : new String[]{"==", "!=", "<=", ">=", "<", ">"}) {
			if (expression.startsWith(op)) {
				final String operand = expression.substring(op.length()).trim();
				final int cmp;
				try {
					cmp = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(operand));
				} catch (NumberFormatException e) {
					return op.equals("==") ? value.equals(operand) : op.equals("!=") && !value.equals(operand);
				}
				switch (op) {
					case "==": return cmp == 0;
					case "!=": return cmp != 0;
					case "<=": return cmp <= 0;
					case ">=": return cmp >= 0;
					case "<": return cmp < 0;
					default: return cmp > 0;
				}
			}
		}
		return false;
	}
}
