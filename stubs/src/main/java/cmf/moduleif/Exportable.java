/* Stand-in for the host program's API library (not the real one): marks the classes a module offers to the host. */
package cmf.moduleif;

/** Marker of a class that the host may create from a device description. */
public interface Exportable {
}
