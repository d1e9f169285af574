// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.core;

public class PluginLogger {
	public static void error(String message) {
		System.err.println("ERROR " + message);
	}
}
