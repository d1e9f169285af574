// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import org.snmp4j.ScopedPDU;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
	public SnmpV3PayloadReq() {
		super(new ScopedPDU());
	}
}
