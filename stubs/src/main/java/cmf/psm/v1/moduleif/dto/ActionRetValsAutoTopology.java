/* Stand-in for the host program's API library (not the real one): the result of the auto topology action. */
package cmf.psm.v1.moduleif.dto;

import java.util.HashMap;

/** The result of the auto topology action: bridge values and model container ids by key. */
public class ActionRetValsAutoTopology extends ActionRetValsBase {
	private HashMap<String, String> dict;
	private HashMap<String, Long> mcDict;

	public void setDict(HashMap<String, String> dict) {
		this.dict = dict;
	}

	public void setMcDict(HashMap<String, Long> mcDict) {
		this.mcDict = mcDict;
	}
}
