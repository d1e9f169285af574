// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String nodeDesc;
	public String nodeFirmwareVer;
	public String nodeMacAddress;
	public String nodePlatformId;
	public String deviceModel;
	public String deviceType;
}
