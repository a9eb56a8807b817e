/* Stand-in for the host program's API library (not the real one): how a value is taken from a table row. */
package cmf.psm.v1.moduleif.dto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a value from a table row, parsed from text such as getValue(1), getOid(0),
 * getOidFromStart(0,2) or getOidFromEnd(0,1), optionally followed by a build expression such as ==1.
 */
public class ValueSetter {
	public enum Function {
		getValue, getOid, getOidFromStart, getOidFromEnd
	}

	private static final Pattern TEXT = Pattern.compile("(\\w+)\\((\\d+)(?:,(\\d+))?\\)(.*)");

	private Function function;
	private int param1;
	private int param2;
	private String buildExpression;

	public ValueSetter(String text) {
		final Matcher m = TEXT.matcher(text);
		if (m.matches()) {
			try {
				function = Function.valueOf(m.group(1));
			} catch (IllegalArgumentException e) {
				return;
			}
			param1 = Integer.parseInt(m.group(2));
			param2 = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
			buildExpression = m.group(4).isEmpty() ? null : m.group(4);
		}
	}

	public Function getFunction() {
		return function;
	}

	public boolean isValid() {
		return function != null;
	}

	public int getParam1() {
		return param1;
	}

	public int getParam2() {
		return param2;
	}

	public String getBuildExpression() {
		return buildExpression;
	}
}
