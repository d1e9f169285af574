// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpPayloadRespBase {
	private final PDU pdu;

	SnmpPayloadRespBase(PDU pdu) {
		this.pdu = pdu;
	}

	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	public int getVariableNumber() {
		return pdu.size();
	}

	public VariableBinding getVariable(int index) {
		return pdu.get(index);
	}
}
