/* Stand-in for the host program's API library (not the real one): the browser of property types handed to build. */
package cmf.psm.v1.moduleif;

/** Handed to build by the host; the module calls nothing on it. */
public class PropertyTypeBrowser {
}
