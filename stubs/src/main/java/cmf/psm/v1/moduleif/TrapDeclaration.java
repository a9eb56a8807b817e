/* Stand-in for the host program's API library (not the real one): a declared trap. */
package cmf.psm.v1.moduleif;

/** A trap name declared by a handler. */
public class TrapDeclaration {
	public final String name;

	public TrapDeclaration(String name) {
		this.name = name;
	}
}
