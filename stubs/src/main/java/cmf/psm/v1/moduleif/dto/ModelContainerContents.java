/* Stand-in for the host program's API library (not the real one): the contents of a node of a device model. */
package cmf.psm.v1.moduleif.dto;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/** The contents of a model node: its id, type, instance, value and a dict of kept values. */
public class ModelContainerContents {
	private static long nextId = 1;

	private final long id;
	private final String type;
	private final String instance;
	private String value;
	private final Map<String, BigInteger> dict = new HashMap<>();

	protected ModelContainerContents(String type, String instance, String value) {
		synchronized (ModelContainerContents.class) {
			this.id = nextId++;
		}
		this.type = type;
		this.instance = instance;
		this.value = value;
	}

	public long getModelContainerId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getInstance() {
		return instance;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean hasDictValue(String key) {
		return dict.containsKey(key);
	}

	public BigInteger getDictValueAsBigInteger(String key) {
		return dict.get(key);
	}

	public void setDictValue(String key, BigInteger value) {
		dict.put(key, value);
	}
}
