// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface UPSMgmt {
	void getInstantaneousData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getEntityIdentificationInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
