package kd.fi.gl.util;

/**
 * The general-ledger application: names its resource projects.
 */
public class GLApp {
    public static final GLApp instance = new GLApp();

    private GLApp() {
    }

    /** The resource project of the operation plug-ins. */
    public String oppluginModule() {
        return "fi-gl-opplugin";
    }
}
