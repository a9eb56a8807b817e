/* Stand-in for the host program's API library (not the real one): the module activator the host calls. */
package cmf.client;

/** Activated by the host when it loads the module, deactivated when it unloads it. */
public interface IClientActivator {
	void activate(IClientModuleContext clientModuleContext);

	void deactivate(IClientModuleContext clientModuleContext);
}
