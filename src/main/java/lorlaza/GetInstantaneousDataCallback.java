/*
 * Collects a UPS's instantaneous readings over two SNMP rounds. The first reply, in the
 * GET_LINE_NUM phase, gives the input, output and bypass line counts. These counts are kept in
 * fields and used to build a get-next request for the scalar readings and every column of each
 * line table, with this same object as the listener. The second reply, in the GET_DATA phase, is
 * matched by OID into an UpsInstantaneousData, with NA for any value not found, and passed to the
 * caller's handler. A transport error or a positive error index ends either round, and an
 * exception goes to the handler in place of data.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetInstantaneousDataCallback implements SnmpGetResponseListener {
	
	/**
	 * Stored in place of any reading whose binding is absent from the reply.
	 */
	private final int NA = -1;
	
	/**
	 * Set by the first reply and read again when the second reply is parsed, so both rounds must
	 * go through the same instance.
	 */
	int upsInputLineNum, upsOutputLineNum, upsBypassLineNum;
	
	enum PHASE {
		GET_LINE_NUM,
		GET_DATA
	}
	
	/**
	 * Scratch OID reused for each table; it is cloned from the config array, so setting its last
	 * two parts leaves the config array unchanged.
	 */
	int[] varoid;
	PHASE phase = PHASE.GET_LINE_NUM ;

    /**
     * Returns the first binding, in reply order, whose OID has name as a prefix, or null when none
     * does; a prefix match lets a longer returned OID still match its base OID.
     */
    private VariableBinding findVariable(SnmpPayloadRespBase payload, OID name ) {
        for( int i = 0; i < payload.getVariableNumber(); ++i ) {
            VariableBinding vb = payload.getVariable(i);
            if( vb.getOid().startsWith( name ) )
                return vb;
        }
        return null;
    }

	
	@Override
	public void onResponse(SnmpPayloadRespBase response,
			SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		DellUpsNodeMgmt node = context.node;
		// A timeout is reported as a communication failure; every other transport error becomes an
		// operation failure.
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
		// A positive error index means the agent reported a problem with a binding, so the whole
		// reply is dropped.
		if(response.getErrorIndex()>0){
			nech.handleEvent(null, new PluginOperationFailedException("Response error:"+response.getErrorStatus()));
			return ;
		}
		if(phase == PHASE.GET_LINE_NUM){
			for(int i = 0; i < response.getVariableNumber() ; i++){//The order of the variable bindings in the response is not known, so each one is matched by OID
	        	VariableBinding vb = response.getVariable(i);
	        	if(vb.getOid().startsWith(new OID(DellUpsConfig.upsInputNumLines))){
	        		upsInputLineNum = vb.getVariable().toInt();
	        	} else if(vb.getOid().startsWith(new OID(DellUpsConfig.upsOutputNumLines))){
	        		upsOutputLineNum = vb.getVariable().toInt();
	        	} else if(vb.getOid().startsWith(new OID(DellUpsConfig.upsBypassNumLines))){
	        		upsBypassLineNum = vb.getVariable().toInt();
	        	} else{
	        		// An unexpected binding ends the exchange before the second request is sent.
	        		nech.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
	    			return;
	        	}
	        }
			
			SnmpBaseImpl snmp = null;
			SnmpPayloadReqBase snmpreq = null;
			try {
				snmp = node.createSnmpSession();
				snmpreq = node.createSnmpReq();
				snmpreq.addVar(DellUpsConfig.upsEstimatedChargeRemaining);
				snmpreq.addVar(DellUpsConfig.upsSecondsOnBattery);
				snmpreq.addVar(DellUpsConfig.upsEstimatedMinutesRemaining);
				snmpreq.addVar(DellUpsConfig.upsOutputSource);
				//Request every column of each input line row: the last two OID parts are the column and the line index; get-next on line i-1 returns line i.
				varoid = DellUpsConfig.upsInputLine.clone();
				// For example, two input lines add ten bindings: columns 1 to 5 with index 0, then
				// columns 1 to 5 with index 1; zero lines add none.
				for(int i = 1; i <= upsInputLineNum; i++){
					varoid[DellUpsConfig.upsInputLine.length-1] = i-1;
					for(int j = 1; j <= 5; j++){
						varoid[DellUpsConfig.upsInputLine.length-2] = j;
						snmpreq.addVar(varoid);
					}
				}
				snmpreq.addVar(DellUpsConfig.upsOutputFrequency);
				//same deal as upsInput.
				varoid = DellUpsConfig.upsOutputLine.clone();
				for(int i = 1; i <= upsOutputLineNum; i++){
					varoid[DellUpsConfig.upsOutputLine.length-1] = i-1;
					for(int j = 1; j <= 5; j++){
						varoid[DellUpsConfig.upsOutputLine.length-2] = j;
						snmpreq.addVar(varoid);
					}
				}
				snmpreq.addVar(DellUpsConfig.upsBypassFrequency);
				//same deal as upsInput
				varoid = DellUpsConfig.upsBypassLine.clone();
				for(int i = 1; i <= upsBypassLineNum; i++){
					varoid[DellUpsConfig.upsBypassLine.length-1] = i-1;
					// Bypass rows are requested with four columns, not five.
					for(int j = 1; j <= 4; j++){
						varoid[DellUpsConfig.upsBypassLine.length-2] = j;
						snmpreq.addVar(varoid);
					}
				}
				// Set before sending so that the reply to this request takes the parsing branch
				// below.
				phase = PHASE.GET_DATA;
				snmp.asynGetNext(snmpreq, this, context);

			} catch (Exception e) {
				nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
				return;
			}
        }
        else{
        	try{
        	UpsInstantaneousData data = new UpsInstantaneousData();
        	// A scalar missing from the reply is stored as NA rather than treated as an error.
        	VariableBinding vb = findVariable(response, new OID(DellUpsConfig.upsEstimatedChargeRemaining));
        	if(vb!=null) data.upsEstimatedChargeRemaining = vb.getVariable().toInt();
        	else data.upsEstimatedChargeRemaining = NA;
        	
        	vb = findVariable(response, new OID(DellUpsConfig.upsSecondsOnBattery));
        	if(vb!=null) data.upsSecondsOnBattery = vb.getVariable().toInt();
        	else data.upsSecondsOnBattery = NA;

        	vb = findVariable(response, new OID(DellUpsConfig.upsEstimatedMinutesRemaining));
        	if(vb!=null) data.upsEstimatedMinutesRemaining = vb.getVariable().toInt();
        	else data.upsEstimatedMinutesRemaining = NA;

        	vb = findVariable(response, new OID(DellUpsConfig.upsOutputSource));
        	if(vb!=null) data.upsOutputSource = vb.getVariable().toInt();
        	else data.upsOutputSource= NA;

        	vb = findVariable(response, new OID(DellUpsConfig.upsOutputFrequency));
        	if(vb!=null) data.upsOutputFrequency = vb.getVariable().toInt();
        	else data.upsOutputFrequency = NA;

        	vb = findVariable(response, new OID(DellUpsConfig.upsBypassFrequency));
        	if(vb!=null) data.upsBypassFrequency = vb.getVariable().toInt();
        	else data.upsBypassFrequency = NA;

			// One buffer serves all three tables; each slot in use is rewritten before every add
			// call, and bypass rows use only the first four slots.
			int[] entry = new int[5];
			varoid = DellUpsConfig.upsInputLine.clone();
			for(int i = 1; i <= upsInputLineNum; i++){
				varoid[DellUpsConfig.upsInputLine.length-1] = i;
				for(int j = 1; j <= entry.length; j++){
					varoid[DellUpsConfig.upsInputLine.length-2] = j;
					vb = findVariable(response, new OID(varoid));
					if(vb!=null) entry[j-1] = vb.getVariable().toInt();
					else entry[j-1] = NA;
				}
				// Each column not found in the reply is passed as NA.
				data.addInputEntry(entry[0], entry[1], entry[2], entry[3], entry[4]);
			}

			varoid = DellUpsConfig.upsOutputLine.clone();
			for(int i = 1; i <= upsOutputLineNum; i++){
				varoid[DellUpsConfig.upsOutputLine.length-1] = i;
				for(int j = 1; j <= entry.length; j++){
					varoid[DellUpsConfig.upsOutputLine.length-2] = j;
					vb = findVariable(response, new OID(varoid));
					if(vb!=null) entry[j-1] = vb.getVariable().toInt();
					else entry[j-1] = NA;
				}
				data.addOutputEntry(entry[0], entry[1], entry[2], entry[3], entry[4]);
			}

			varoid = DellUpsConfig.upsBypassLine.clone();
			for(int i = 1; i <= upsBypassLineNum; i++){
				varoid[DellUpsConfig.upsBypassLine.length-1] = i;
				for(int j = 1; j <= 4; j++){
					varoid[DellUpsConfig.upsBypassLine.length-2] = j;
					vb = findVariable(response, new OID(varoid));
					if(vb!=null) entry[j-1] = vb.getVariable().toInt();
					else entry[j-1] = NA;
				}
				data.addBypassEntry(entry[0], entry[1], entry[2], entry[3]);
			}
        	nech.handleEvent(data, null);
        	 }
        	catch(Exception e){
        		// Any exception while parsing is reported with the reply's error status, not the
        		// exception's message.
        		nech.handleEvent(null, new PluginOperationFailedException( "Response error:" + response.getErrorStatus()));
        		return;
        	}
		
    	}
				
	}

	
}
