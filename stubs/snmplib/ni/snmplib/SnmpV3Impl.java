// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpV3Impl extends SnmpBaseImpl {
	private final UserTarget<UdpAddress> target = new UserTarget<>();

	/**
	 * The USM user of this session; secLevel 0 noAuthNoPriv, 1 authNoPriv, 2 authPriv.
	 */
	public void setUSMParam(byte secLevel, String user, SnmpAlgorithm authAlg, String authPass,
			SnmpAlgorithm privAlg, String privPass) {
		OctetString name = new OctetString(user);
		usm.addUser(name, new UsmUser(name,
				secLevel > 0 ? protocol(authAlg) : null, secLevel > 0 ? new OctetString(authPass) : null,
				secLevel > 1 ? protocol(privAlg) : null, secLevel > 1 ? new OctetString(privPass) : null));
		target.setSecurityName(name);
		target.setSecurityLevel(secLevel + 1);
	}

	private static OID protocol(SnmpAlgorithm algorithm) {
		switch (algorithm) {
		case MD5:
			return AuthMD5.ID;
		case SHA:
			return AuthSHA.ID;
		case DES:
			return PrivDES.ID;
		default:
			return PrivAES128.ID;
		}
	}

	@Override
	Target<UdpAddress> createTarget() {
		return target;
	}
}
