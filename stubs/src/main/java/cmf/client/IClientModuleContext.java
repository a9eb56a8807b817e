/* Stand-in for the host program's API library (not the real one): the context the host hands an activator. */
package cmf.client;

/** The host's context of a loaded module; the module calls nothing on it. */
public interface IClientModuleContext {
}
