/* Stand-in for the host program's API library (not the real one): a declared MIB variable. */
package cmf.psm.v1.moduleif;

/** A MIB variable name declared by a handler. */
public class MibVariableDeclaration {
	public final String name;

	public MibVariableDeclaration(String name) {
		this.name = name;
	}
}
