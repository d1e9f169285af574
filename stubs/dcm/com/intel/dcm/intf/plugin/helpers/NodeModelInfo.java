// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

public class NodeModelInfo {
	public String manufacturer;
	public String model;
	public String name;
	public String upsSoftwareVersion;
	public String upsAgentSoftwareVersion;
}
