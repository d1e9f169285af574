/*
 * Handles the SNMP get response for a connect to a UPS node. It takes the caller's handler and the
 * node from the request's user object, maps transport and agent errors to plugin exceptions, and
 * copies each returned identity value into the node. It reports success only after every binding
 * is recognised. Each path makes exactly one handleEvent call.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		// The request must have been sent with a CallbackContext as its user object, or this cast
		// throws.
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		DellUpsNodeMgmt node = context.node;
		
		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				// Only a timeout becomes a communication exception; every other error, including
				// other communication reasons, falls through to an operation failure.
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nech.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}
			nech.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		}
		// A nonzero error status or error index from the agent fails the whole connect, even when
		// bindings are present.
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0){
			nech.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		}
		for(int i=0;i<response.getVariableNumber();i++) {
			VariableBinding vb = response.getVariable(i);
			// Matching is by prefix, so a returned OID with an instance suffix such as .0 still
			// matches its column.
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsIdentModel))) {
				node.upsIdentModel = vb.getVariable().toString();
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsIdentManufacturer))) {
				node.upsIdentManufacturer = vb.getVariable().toString();
				// The value is stored on the node before this check, so a rejected manufacturer
				// string stays on the node.
				if (! node.upsIdentManufacturer.contains("DELL")) {
					nech.handleEvent(null, new PluginOperationFailedException("Wrong UPS IdentManufacturer" + vb.getOid().toString() + " is returned"));
					return;
				}
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsIdentUPSSoftwareVersion))) {
				node.upsIdentUPSSoftwareVersion = vb.getVariable().toString();
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.ifPhysAddress))) {
				// the MAC address is accepted but not stored
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsIdentAgentSoftwareVersion))) {
				node.upsIdentAgentSoftwareVersion = vb.getVariable().toString();
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsIdentName))) {
				node.upsIdentName = vb.getVariable().toString();
				continue;
			}
			if (vb.getOid().startsWith(new OID(DellUpsConfig.upsPhysicalIdentSerialNumber))) {
				node.upsPhysicalIdentSerialNumber = vb.getVariable().toString();
				continue;
			}
			
			// Any OID outside the expected set stops the loop; values copied from earlier bindings
			// stay on the node.
			nech.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
			return;
		}
		// An empty binding list also reaches here and counts as success.
		nech.handleEvent(true, null);
		return;
	}

}
