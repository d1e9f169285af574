// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

public class SnmpTransmitCtx {
	public Object userObj;
	public Exception error;
}
