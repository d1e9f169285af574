// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class NodeCapabilities {
	public final List<NodeCapabilityType> capabilities = new ArrayList<>();

	public void addCapability(NodeCapabilityType capability) {
		capabilities.add(capability);
	}
}
