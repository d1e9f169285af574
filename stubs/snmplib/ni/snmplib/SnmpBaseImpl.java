// Replaces the ni.snmplib library (see README): a small working SNMP library over snmp4j.
package ni.snmplib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import ni.snmplib.SnmpCommunicationException.SnmpCommunicationExceptionReason;

import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * One shared snmp4j session (UDP, SNMP v1 and v3 with its own USM); an instance is one target.
 */
public abstract class SnmpBaseImpl {
	private static Snmp snmp;
	static USM usm;

	private int timeout;
	private String address;

	public static void init() throws Exception {
		SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
		usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		snmp.listen();
	}

	public static void fina() throws IOException {
		snmp.close();
		snmp = null;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	abstract Target<UdpAddress> createTarget();

	private Target<UdpAddress> target() throws IOException {
		Target<UdpAddress> target = createTarget();
		target.setAddress(new UdpAddress(InetAddress.getByName(address), Integer.getInteger("ni.snmplib.port", 161)));
		target.setTimeout(timeout * 1000L);
		target.setRetries(0);
		return target;
	}

	private SnmpCommunicationException timeOut() {
		return new SnmpCommunicationException(SnmpCommunicationExceptionReason.TIME_OUT,
				"no answer from " + address + " within " + timeout + " s");
	}

	public void asynGet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
		send(req, PDU.GET, listener, userObj);
	}

	public void asynGetNext(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
		send(req, PDU.GETNEXT, listener, userObj);
	}

	private void send(SnmpPayloadReqBase req, int type, SnmpGetResponseListener listener, Object userObj) throws IOException {
		req.pdu.setType(type);
		snmp.send(req.pdu, target(), null, new ResponseListener() {
			@Override
			public <A extends Address> void onResponse(ResponseEvent<A> event) {
				((Snmp) event.getSource()).cancel(event.getRequest(), this);
				SnmpTransmitCtx ctx = new SnmpTransmitCtx();
				ctx.userObj = userObj;
				ctx.error = event.getError();
				if (event.getResponse() == null && ctx.error == null) {
					ctx.error = timeOut();
				}
				listener.onResponse(event.getResponse() == null ? null : new SnmpPayloadRespBase(event.getResponse()), ctx);
			}
		});
	}

	/**
	 * The variable bindings under root, in order, by GETNEXT from the request's first variable.
	 */
	public List<VariableBinding> walk(SnmpPayloadReqBase req, OID root) throws Exception {
		List<VariableBinding> result = new ArrayList<>();
		Target<UdpAddress> target = target();
		req.pdu.setType(PDU.GETNEXT);
		while (true) {
			ResponseEvent<UdpAddress> event = snmp.send(req.pdu, target);
			PDU response = event.getResponse();
			if (response == null) {
				throw event.getError() != null ? event.getError() : timeOut();
			}
			VariableBinding vb = response.get(0);
			if (response.getErrorStatus() != 0 || vb.isException() || !vb.getOid().startsWith(root)) {
				return result;
			}
			result.add(vb);
			req.pdu.set(0, new VariableBinding(vb.getOid()));
		}
	}
}
