/*
 * Acts as the plugin-level manager. One shared instance returns the static property and capability
 * tables and builds a new node manager for each set of node properties. The static init and fina
 * methods start and stop the SNMP library around the bundle's lifetime.
 */
package lorlaza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

public class LorlaZaMgmt implements PluginMgmt{
	private static final LorlaZaMgmt instance = new LorlaZaMgmt();
	/**
	 * The flag makes repeated init or fina calls do nothing; it is set only after the library
	 * starts, so a failed init can be retried.
	 */
	static boolean SnmpInitialized = false;
	
	
	public static void init() throws Exception {
		if (! SnmpInitialized) {
			try {
				SnmpBaseImpl.init();
				SnmpInitialized = true;
			} catch (Exception e) {
				PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
				throw e;
			}
		}
	}
	
	public static void fina() throws Exception {
		if (SnmpInitialized) {
			SnmpBaseImpl.fina();
			SnmpInitialized = false;
		}
	}
	
	public static LorlaZaMgmt getInstance() {
		return instance;
	}

	@Override
	public PropertyEx[] getPluginProperties() {
		// The shared array itself is returned, so any change a caller makes is seen by every later
		// call.
		return DellUpsConfig.DellUpsProperties;
	}

	@Override
	public NodeCapabilities getPluginCapabilities() {
		return DellUpsConfig.pluginCapability;
	}

	@Override
	public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		return new DellUpsNodeMgmt(nodeProperties);
	}

	@Override
	public ServerMgmt getServerMgmtInstance(Properties serverProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		// No server manager is offered; callers always receive null.
		return null;
	}

}
