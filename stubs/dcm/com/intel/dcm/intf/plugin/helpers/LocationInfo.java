// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

public class LocationInfo {
}
