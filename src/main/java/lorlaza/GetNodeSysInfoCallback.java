/*
 * Handles the SNMP reply to a physical-address query for a UPS node and reports the node's system
 * information to the caller's handler. A timeout is reported as a communication failure, and any
 * other transport error or a positive error index is reported as an operation failure. On success,
 * the address is stored on the node in upper case and combined with other node fields into a
 * NodeSysInfo.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetNodeSysInfoCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(SnmpPayloadRespBase response,
			SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		DellUpsNodeMgmt node = context.node;
		if(ctx.error!=null){
			if(ctx.error instanceof SnmpCommunicationException){
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				if(e.getReason()==SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
					nech.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return ;
				}
			}
			nech.handleEvent(null, new PluginOperationFailedException("Response error:"+ctx.error.getMessage()));
			return ;
		}
		if(response.getErrorIndex()>0){
			nech.handleEvent(null, new PluginOperationFailedException("Response error:"+response.getErrorStatus()));
			return ;
		}
		for(int i=0; i<response.getVariableNumber(); i++){
    		VariableBinding vb = response.getVariable(i);
    		// Either address OID is accepted. An empty value leaves the stored address unchanged,
    		// and a later non-empty value overwrites an earlier one.
    		if(vb.getOid().startsWith(new OID(DellUpsConfig.ifPhysAddress2))
    				|| vb.getOid().startsWith(new OID(DellUpsConfig.ifPhysAddress1))){
    			if(!(vb.getVariable().toString().isEmpty())){
    				node.ifPhysAddress = vb.getVariable().toString().toUpperCase();
    			}
    		}
    		else{
        		// Any other OID aborts before NodeSysInfo is built.
        		nech.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
    			return;
        	}
		}

		NodeSysInfo info = new NodeSysInfo();
		
		info.nodeDesc=node.upsIdentModel;
		info.nodeFirmwareVer=node.upsIdentUPSSoftwareVersion;
		info.nodeMacAddress= node.ifPhysAddress;
	    info.nodePlatformId=node.upsPhysicalIdentSerialNumber;
	    // For a model value ABC this gives DELL ABC UPS.
	    info.deviceModel=("DELL " + node.upsIdentModel + " UPS");
	    info.deviceType="UPS";
		nech.handleEvent(info, null);
	}

}
