package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class. Debug output is printed only when the JVM runs with -Dvi.debug=true; the
 * registers are saved to the preferences when the plug-in stops.
 */
public class Activator extends AbstractUIPlugin {

	private static final boolean DEBUG = Boolean.getBoolean("vi.debug");
	private static Activator plugin;

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// VersionUtils and FoldingExtensionFactory read the framework's version from this property,
		// which current Equinox no longer sets: give it the system bundle's version.
		if (System.getProperty("osgi.framework.version") == null) {
			System.setProperty("osgi.framework.version", context.getBundle(0).getVersion().toString());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		YankBufferHandler.getInstance().saveRegistersToPreferences();
		plugin = null;
		super.stop(context);
	}

	public void debug(String message) {
		if (DEBUG) {
			System.out.println(message);
		}
	}
}
