/* Stand-in for the host program's API library (not the real one): an object identifier. */
package cmf.psm.v1.moduleif.dto;

import java.util.Arrays;
import java.util.List;

/** A symbolic OID: a MIB name followed by its instance, e.g. pethPsePortAdminEnable.1.3. */
public class Oid {
	private final List<String> components;

	public Oid(String text) {
		this(Arrays.asList(text.split("\\.")));
	}

	private Oid(List<String> components) {
		this.components = components;
	}

	public int getSize() {
		return components.size();
	}

	/** The components from index from (inclusive) to to (exclusive). */
	public Oid subOid(int from, int to) {
		return new Oid(components.subList(from, to));
	}

	@Override
	public String toString() {
		return String.join(".", components);
	}
}
