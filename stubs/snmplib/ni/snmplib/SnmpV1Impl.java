// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpV1Impl extends SnmpBaseImpl {
	private String community;

	public void setCommunity(String community) {
		this.community = community;
	}

	@Override
	Target<UdpAddress> createTarget() {
		CommunityTarget<UdpAddress> target = new CommunityTarget<>();
		target.setVersion(SnmpConstants.version1);
		target.setCommunity(new OctetString(community));
		return target;
	}
}
