// Stand-in for a Dell UPS's SNMP agent (see README): serves a data file over SNMP v1 and v3 on 127.0.0.1,
// and sends the UPS's SNMPv1 traps. A device stand-in, not a rebuild of the UPS firmware.
package ups;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class UpsAgent implements CommandResponder {
	public static final String DATA = "stubs/ups/ups.txt";
	private final TreeMap<OID, Variable> mib = new TreeMap<>();
	private OctetString community;
	private UsmUser user;

	public UpsAgent(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] word = line.split(" ", 3);
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			} else if (word[0].equals("community")) {
				community = new OctetString(word[1]);
			} else if (word[0].equals("user")) {
				word = line.split(" ");
				user = new UsmUser(new OctetString(word[1]), word[2].equals("MD5") ? AuthMD5.ID : AuthSHA.ID,
						new OctetString(word[3]), word[4].equals("DES") ? PrivDES.ID : PrivAES128.ID, new OctetString(word[5]));
			} else {
				mib.put(new OID(word[0]), word[1].equals("integer") ? new Integer32(Integer.parseInt(word[2]))
						: word[1].equals("hex") ? OctetString.fromHexString(word[2]) : new OctetString(word[2]));
			}
		}
	}

	public void start(int port) throws IOException {
		SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(user.getSecurityName(), user);
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	/**
	 * GET and GETNEXT from the data file; v1 answers noSuchName, v3 noSuchObject or endOfMibView.
	 */
	@Override
	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		if (v1 && !community.equals(new OctetString(event.getSecurityName()))) {
			return;
		}
		PDU request = event.getPDU();
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < request.size() && response.getErrorStatus() == 0; i++) {
			OID asked = request.get(i).getOid();
			// Only GETNEXT moves forward, so any other type, GETBULK and SET included, is answered
			// as an exact GET: a GETBULK gets one value per binding with its repetitions ignored,
			// and a SET gets back the stored value while the data stays unchanged. An SNMPv2c/v3
			// agent following RFC 3416 walks GETBULK forward for each repetition, and it either
			// applies a SET or answers with an error.
			OID found = request.getType() == PDU.GETNEXT ? mib.higherKey(asked) : mib.containsKey(asked) ? asked : null;
			if (found != null) {
				response.set(i, new VariableBinding(found, mib.get(found)));
			} else if (!v1) {
				response.set(i, new VariableBinding(asked, request.getType() == PDU.GETNEXT ? Null.endOfMibView : Null.noSuchObject));
			} else {
				response.setVariableBindings(request.getVariableBindings());
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("UPS agent: no answer sent: " + e.getMessage());
		}
		event.setProcessed(true);
	}

	/**
	 * Sends one enterprise-specific SNMPv1 trap of the UPS to host:port.
	 */
	public void trap(String host, int port, int code) throws IOException {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID("1.3.6.1.4.1.674.10902.2.140"));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(code);
		pdu.setAgentAddress(new IpAddress("127.0.0.1"));
		CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(host + "/" + port), community);
		target.setVersion(SnmpConstants.version1);
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.send(pdu, target);
		snmp.close();
	}

	/**
	 * UpsAgent [PORT [FILE]] serves FILE on 127.0.0.1:PORT; UpsAgent trap HOST PORT CODE [FILE] sends a trap.
	 */
	public static void main(String[] args) throws Exception {
		boolean trap = args.length > 0 && args[0].equals("trap");
		int fileArg = trap ? 4 : 1;
		UpsAgent agent = new UpsAgent(args.length > fileArg ? args[fileArg] : DATA);
		if (trap) {
			agent.trap(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			return;
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 161;
		agent.start(port);
		System.out.println("UPS stand-in serving SNMP on 127.0.0.1/" + port);
		Thread.currentThread().join();
	}
}
