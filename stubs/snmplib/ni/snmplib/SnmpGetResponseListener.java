// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

public interface SnmpGetResponseListener {
	void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
