// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * An SNMPv1 trap message as received on the wire: version, community, trap PDU.
 */
public class SnmpTrapParser {
	private final PDUv1 pdu = new PDUv1();

	public SnmpTrapParser(byte[] message) throws IOException {
		BERInputStream in = new BERInputStream(ByteBuffer.wrap(message));
		BER.decodeHeader(in, new BER.MutableByte());
		new Integer32().decodeBER(in);
		new OctetString().decodeBER(in);
		pdu.decodeBER(in);
		if (pdu.getType() != PDUv1.V1TRAP) {
			throw new IOException("not an SNMPv1 trap");
		}
	}

	public OID getEnterpriseID() {
		return pdu.getEnterprise();
	}

	public int getGenericTrap() {
		return pdu.getGenericTrap();
	}

	public int getSpecificTrap() {
		return pdu.getSpecificTrap();
	}

	public String getAgentAddr() {
		return pdu.getAgentAddress().toString();
	}
}
