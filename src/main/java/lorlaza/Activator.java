/*
 * Publishes the single plugin manager as an OSGi PluginMgmt service once SNMP is running, and
 * shuts SNMP down before withdrawing that service when the bundle stops.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	private ServiceRegistration reg;

	
	
	@Override
	public void start(BundleContext context) throws Exception {
		
		// SNMP setup comes first so the manager works as soon as it is registered; if init throws,
		// start fails and nothing is registered.
		LorlaZaMgmt.init();
		
		reg = context.registerService(
				PluginMgmt.class.getName(),
				LorlaZaMgmt.getInstance(), 
				null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		LorlaZaMgmt.fina();
		reg.unregister();
		
	}

}
