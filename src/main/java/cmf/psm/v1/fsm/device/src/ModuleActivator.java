/*
 * Activation hook for the module; both activate and deactivate are empty, so loading or unloading
 * it does nothing here.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

public class ModuleActivator implements IClientActivator {

	@Override
	public void activate(IClientModuleContext clientModuleContext) {
	}

	@Override
	public void deactivate(IClientModuleContext clientModuleContext) {
	}
}
