// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

public class PlatformEventData {
	public final NodeCapabilityType type;
	public final Date date;
	public final SeverityLevel severity;
	public final InetAddress address;
	public final String description;

	public PlatformEventData(NodeCapabilityType type, Date date, SeverityLevel severity, InetAddress address, String description) {
		this.type = type;
		this.date = date;
		this.severity = severity;
		this.address = address;
		this.description = description;
	}
}
