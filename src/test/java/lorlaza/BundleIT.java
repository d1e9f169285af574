/*
 * Runs the packaged jar in an embedded Felix through DcmHost.start. It checks that starting the
 * bundle registers a PluginMgmt service with 16 properties and sets LorlaZaMgmt's static
 * SnmpInitialized, and that stopping the bundle withdraws the service and clears the flag.
 */
package lorlaza;

import static org.junit.Assert.*;

import com.intel.dcm.host.DcmHost;
import com.intel.dcm.intf.plugin.PluginMgmt;

import java.lang.reflect.Field;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * The packaged bundle in Felix, started and stopped as the host stand-in loads it.
 */
public class BundleIT {
	@Test
	public void startsAndStopsInFelix() throws Exception {
		Framework felix = DcmHost.start("target/lorlaza-1.0.jar");
		try {
			BundleContext context = felix.getBundleContext();
			// Bundle 0 is the framework's own system bundle, so the one installed plug-in is
			// expected at index 1.
			Bundle bundle = context.getBundles()[1];
			assertEquals("lorlaza", bundle.getSymbolicName());
			// Loading the class through the bundle makes this read the bundle's own static flag,
			// not that of a same-named class on the test class path.
			Field snmpOpen = bundle.loadClass("lorlaza.LorlaZaMgmt").getDeclaredField("SnmpInitialized");
			snmpOpen.setAccessible(true);
			PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
			assertEquals(16, plugin.getPluginProperties().length);
			assertTrue(snmpOpen.getBoolean(null));

			bundle.stop();
			assertNull(context.getServiceReference(PluginMgmt.class.getName()));
			assertFalse(snmpOpen.getBoolean(null));
		} finally {
			felix.stop();
			felix.waitForStop(10000);
		}
	}
}
