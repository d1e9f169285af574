// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import org.snmp4j.PDUv1;

public class SnmpV1PayloadReq extends SnmpPayloadReqBase {
	public SnmpV1PayloadReq() {
		super(new PDUv1());
	}
}
