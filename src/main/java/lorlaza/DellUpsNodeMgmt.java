package lorlaza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.UPSMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeModelInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpTrapParser;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * DellUpsNodeMgmt.java: support node management interface for Dell UPS power device
 */
public class DellUpsNodeMgmt implements NodeMgmt , UPSMgmt {
	//Protocol version
	private  String protocol; 
	//SNMP address
	private  String address;
	//SNMP User.
	private  String user;
	//SNMP community name.
	private  String communityName;
	//SNMP authentication password
	private  String authPass;   
	//SNMP encryption password
	private  String privPass;   
	//SNMP authentication algorithem
	private  SnmpAlgorithm  authAlg;
	//SNMP encryption algorithem
	private  SnmpAlgorithm  privAlg;	
	//SNMP timeout value
	private  int snmpTimeout = 2;
	/**
	 * Because this field is static, one value is shared by every node instance.
	 */
	public static int OutletNumber;
	
	
	//UPS Identification Plugin Info 
	public String upsIdentUPSSoftwareVersion;
	public String upsIdentManufacturer;
	public String upsIdentModel;
	public String upsIdentName;
	public String upsIdentAgentSoftwareVersion;
	public String ifPhysAddress;
	public String upsPhysicalIdentSerialNumber;
	

	/**
	 * Set Node properties
	 * @param nodeProperties Properties, node properties
	 * @throws PluginIllegalArgumentException plugin exception
	 */
	private boolean setProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException {
		
		// Address and protocol are mandatory. Every other key is optional, and a key that is
		// absent clears its setting.
		String newProtocol = null;
		String newAddress = null;
		String newUser = null;
		String newCommunityName = null;
		String newAuthPass = null;
		String newPrivPass = null;
		String newAuthProt = null;
		String newPrivProt = null;
		
		boolean ret = false;
		if (nodeProperties.containsKey(EntityProperty.SNMP_ADDRESS.toString())){
			String tempAddress =
					nodeProperties.getProperty(EntityProperty.SNMP_ADDRESS.toString());
			if (tempAddress != null){
				// The empty string is rejected before the lookup because InetAddress.getByName("")
				// does not fail; it resolves to the loopback address.
				if( tempAddress.length() == 0)
				{
					throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
				}
				
				try{
					// A host name is resolved through DNS here, so this call can block. Any lookup
					// failure becomes "Invalid SNMP Address".
					InetAddress host = InetAddress.getByName(tempAddress);
					if(host != null)
					{
						newAddress = tempAddress;
						
						if (!newAddress.equals(this.address)) 
						{
							ret = true;
						}
					}
					else
					{
						newAddress = null;
					}
					
				}catch(Exception ex)
				{
					newAddress = null;
					throw new PluginIllegalArgumentException("Invalid SNMP Address");
				}
			}
			else
			{
				throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
			}
			
		}
		else
		{
			throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
		}
		

		if (nodeProperties.containsKey(EntityProperty.SNMP_PROTOCOL.toString())){
			newProtocol =
				nodeProperties.getProperty(EntityProperty.SNMP_PROTOCOL.toString());
			if (newProtocol != null)
			{
				// The protocol is accepted in either case and stored as upper-case "V1" or "V3"
				// further down, so the stored value is always one of those two strings.
				if (newProtocol.equalsIgnoreCase("V1") ||
						newProtocol.equalsIgnoreCase("V3"))
				{
					if (!newProtocol.equals(this.protocol)) 
					{
						ret = true;
					}
				}
				else
				{
					throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
				}
			}
			else//SNMP_PROTOCOL is null
			{
				throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
			}
		}
		else//SNMP_PROTOCOL is null
		{
			throw new PluginIllegalArgumentException("Snmp Protocol cann't be empty");
		}

		if (nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING
				.toString())){
			newCommunityName =
				nodeProperties.getProperty(EntityProperty.
						SNMP_COMMUNITY_STRING.toString());
			// An empty string is treated the same as an absent key, both here and for the user and
			// both passwords.
			if ((newCommunityName != null) && (newCommunityName.length() == 0))
				newCommunityName = null;
			if ((newCommunityName != null) && !newCommunityName.equals(
					this.communityName)){ 
				ret = true;
			}
		}

		if (nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())){
			newUser = nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
			if ((newUser != null) && (newUser.length() == 0)) newUser = null;
			if ((newUser != null) && !newUser.equals(this.user)){ 
				ret = true ;
			}
		}

		if (nodeProperties.containsKey(EntityProperty.
				SNMP_AUTHENTICATION_PASSWORD.toString())){
			newAuthPass =
				nodeProperties.getProperty(EntityProperty.
						SNMP_AUTHENTICATION_PASSWORD.toString());
			if ((newAuthPass != null) && (newAuthPass.length() == 0))
				newAuthPass = null;
			// For passwords, any difference counts as a change, including clearing one. Community
			// and user differ here: removing them does not set ret.
			if ((newAuthPass != null) && (this.authPass == null)) ret = true ;
			if ((newAuthPass == null) && (this.authPass != null))  ret = true;
			if ((newAuthPass != null) && (this.authPass != null) && !newAuthPass
					.equals(this.authPass)){  
				ret = true;
			}

			if (nodeProperties.containsKey(EntityProperty.
					SNMP_AUTHENTICATION_PROTOCOL.toString())){
				newAuthProt =
					nodeProperties.getProperty(EntityProperty.
							SNMP_AUTHENTICATION_PROTOCOL.toString());
				// The algorithm name is read only when the authentication password key is present.
				// SnmpAlgorithm.valueOf throws IllegalArgumentException for a name that is not a
				// constant, and nothing here catches it, so it reaches the caller unchecked.
				if (SnmpAlgorithm.valueOf(newAuthProt) != this.authAlg) ret = true;
			}
		}

		if (nodeProperties.containsKey(EntityProperty.
				SNMP_ENCRYPTION_PASSWORD.toString())){
			newPrivPass =
				nodeProperties.getProperty(EntityProperty.
						SNMP_ENCRYPTION_PASSWORD.toString());
			if ((newPrivPass != null) && (newPrivPass.length() == 0))
				newPrivPass = null;
			if ((newPrivPass != null) && (this.privPass == null)) ret = true;
			if ((newPrivPass == null) && (this.privPass != null)) ret = true;
			if ((newPrivPass != null) && (this.privPass != null) && !newPrivPass
					.equals(this.privPass)){  
				ret = true;
			}

			if (nodeProperties.containsKey(EntityProperty.
					SNMP_ENCRYPTION_PROTOCOL.toString())){
				newPrivProt =
					nodeProperties.getProperty(EntityProperty.
							SNMP_ENCRYPTION_PROTOCOL.toString());
				// The same rule applies as for the authentication algorithm: it is read only with
				// the encryption password key, and an unknown name escapes as
				// IllegalArgumentException.
				if (SnmpAlgorithm.valueOf(newPrivProt) != this.privAlg) ret = true;
			}
		}

		if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT
				.toString())){
			int 
			newTimeout = 
			Integer.parseInt(nodeProperties.getProperty(EntityProperty.
					REQUESTED_TIMEOUT.toString()));
			if (this.snmpTimeout != newTimeout)
			{
				// Unlike the other settings, the timeout is stored immediately, ahead of the
				// protocol checks below. A non-numeric value throws NumberFormatException out of
				// this method.
				this.snmpTimeout = newTimeout;
				ret = true;
			}
		}
		

		if ((newAddress == null) || (newProtocol == null)) 
		{
			throw new PluginIllegalArgumentException("mandatory property is missing");
		}

		// A V1 session can only be built with a community string.
		if (newProtocol.equalsIgnoreCase("V1")){
			newProtocol = "V1";
			if (newCommunityName == null)
			{
				throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
			}
		}

		if (newProtocol.equalsIgnoreCase("V3")){
			newProtocol = "V3";
			if (newUser == null)
			{
				throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
			}
			// For V3 the user is required, and an encryption password is rejected unless an
			// authentication password is also set. createSnmpSession relies on this pairing.
			if ((newPrivPass != null) && (newAuthPass == null))
			{
				throw new PluginIllegalArgumentException("SNMP V3: encryption without " +
						"authentication is not valid");
			}
		}

		// The other settings are committed only after every check has passed. An absent or empty
		// community, user or password key overwrites the stored value with null.
		this.address = newAddress;
		this.protocol = newProtocol;
		this.communityName = newCommunityName;
		this.user = newUser;
		this.privPass = newPrivPass;
		this.authPass = newAuthPass;
		// When no algorithm key is given, the previous algorithm is kept even though its password
		// may have just been replaced or cleared.
		if (newAuthProt != null)
			this.authAlg  = SnmpAlgorithm.valueOf(newAuthProt);
		if (newPrivProt != null)
			this.privAlg = SnmpAlgorithm.valueOf(newPrivProt);

		// The result is true when at least one setting differs from the values held before this
		// call.
		return ret;
	}

	/**
	 * Unsupported Function.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
	{
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException("callback handler is null");
		}
		// The unsupported result is delivered synchronously, with a null payload and
		// PluginUnsupportedOperationException as the error.
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	/**
	 * Constructor method.
	 * @param nodeProperties Properties, node properties
	 * @throws PluginIllegalArgumentException plugin exception
	 */
	protected DellUpsNodeMgmt(Properties nodeProperties) 
		throws PluginIllegalArgumentException {
		
		// Invalid properties make construction fail. The change flag returned here is not used.
		this.setProperties(nodeProperties);
	}

	/**
	 * Create SNMP session
	 * @return SnmpBaseImpl
	 * @throws IOException 
	 * @throws PluginInitializationException 
	 * @throws PluginIllegalArgumentException 
	 */
	public SnmpBaseImpl createSnmpSession() throws IOException, PluginInitializationException, PluginIllegalArgumentException 
	{
		if(protocol.equalsIgnoreCase("V1"))
		{
			SnmpV1Impl snmpv1 = new SnmpV1Impl();

			snmpv1.setTimeout(this.snmpTimeout);
			snmpv1.setAddress(this.address);
			snmpv1.setCommunity(this.communityName);

			return snmpv1;
		}
		else if(protocol.equalsIgnoreCase("V3"))
		{
			SnmpV3Impl snmpv3 = new SnmpV3Impl();

			snmpv3.setTimeout(this.snmpTimeout);
			snmpv3.setAddress(this.address);

			// security level: 2 = auth and priv, 1 = auth only, 0 = neither
			byte secLevel;

			// The security level follows from which passwords are set. For example, auth "a" with
			// priv null gives level 1, and both set gives level 2.
			if (authPass != null)
			{
				if (privPass != null)
					secLevel = 2;
				else
					secLevel = 1;
			}
			else
			{
				if (privPass != null)
				{
					throw new PluginInitializationException("Auth and Priv passwords are mismatch");
				}	
				else
					secLevel = 0;
			}

			snmpv3.setUSMParam(secLevel, this.user, this.authAlg, this.authPass, this.privAlg, this.privPass);

			return snmpv3;
		}
		else
		{
			// After construction the protocol is always "V1" or "V3", because setProperties throws
			// otherwise.
			return null;
		}
	}

	/**
	 * Create SNMP request
	 * @return SnmpPayloadReqBase
	 * @throws IOException 
	 */
	public SnmpPayloadReqBase createSnmpReq() throws IOException
	{
		if(protocol.equalsIgnoreCase("V1"))
		{
			return new SnmpV1PayloadReq();
		}
		else if(protocol.equalsIgnoreCase("V3"))
		{
			return new SnmpV3PayloadReq();
		}
		else
		{
			return null;
		}
	}


	/**
	 * OPERATION: try to connect to the node.
	 * @param nceh NodeCommEventHandler, 
	 * 		  callback handler to execute after operation finishes 
	 *		  asynchronously.             
	 * @throws PluginIllegalArgumentException invalid input                                                        
	 * @throws PluginInitializationException if there was an 
	 * 		   exception calling this operation.
	 * @precondition none                                         
	 * @postcondition Asynchronous invocation of the passed callback handler,
	 * 				  with a fault event if the request could not be sent
	 */
	public void connect(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException, PluginInitializationException
	{
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
		
		//Snmp Object.
		SnmpBaseImpl snmp = null;
		//Snmp Request Object.
		SnmpPayloadReqBase snmpreq = null;
		
		try
		{
			snmp = this.createSnmpSession();
			
			snmpreq = this.createSnmpReq();
			
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			
			// SNMP returns the bindings in the same order they are added, so reordering these
			// lines changes the order of the reply. GetNext returns the first instance after each
			// OID, so these OIDs need no instance suffix.
			snmpreq.addVar(DellUpsConfig.upsIdentManufacturer);
			snmpreq.addVar(DellUpsConfig.upsIdentUPSSoftwareVersion);
			snmpreq.addVar(DellUpsConfig.upsIdentModel);
			snmpreq.addVar(DellUpsConfig.upsIdentAgentSoftwareVersion);
			snmpreq.addVar(DellUpsConfig.upsIdentName);
			snmpreq.addVar(DellUpsConfig.upsPhysicalIdentSerialNumber);
			snmpreq.addVar(DellUpsConfig.ifPhysAddress);
			
			// The request is asynchronous. The context carries this node and the caller's handler
			// to ConnectCallback.
			snmp.asynGetNext(snmpreq, new ConnectCallback(), context);
			
		}catch (Exception e) {
			// Every failure while building or sending the request is reported through the handler
			// rather than thrown.
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		} 
	}

	/**
	 * OPERATION: try to disconnect from the node.
	 * @param nceh NodeCommEventHandler, 
	 *        callback handler to execute after operation finishes 
	 *        asynchronously.                                     
	 * @precondition none                                         
	 * @postcondition Invocation of the passed callback handler with true
	 */
	public void disconnect(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException
	{
		//SNMP session do not support this operation
		nceh.handleEvent(true, null);
	}

	/**
	 * Get node system info
	 * @param nceh NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void getNodeSysInfo(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException
	{
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
		
		
		// Until ifPhysAddress is set, the device is queried again, this time with a plain Get of
		// ifPhysAddress2. Once it is set, the cached identification is returned synchronously.
		if (ifPhysAddress == null)
		{
			//Snmp Object.
			SnmpBaseImpl snmp = null;
			//Snmp Request Object.
			SnmpPayloadReqBase snmpreq = null;
			
			try
			{
				snmp = this.createSnmpSession();
				
				snmpreq = this.createSnmpReq();
				
				CallbackContext context = new CallbackContext();
				context.callerCallback = nceh;
				context.node = this;
				
				// Get, unlike GetNext, needs the exact instance OID.
				snmpreq.addVar(DellUpsConfig.ifPhysAddress2);
				
				snmp.asynGet(snmpreq, new GetNodeSysInfoCallback(), context);
				
			}catch (Exception e) {
				nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
			} 
		}
		else
		{
			//node's attributes been initialized during connect step
			NodeSysInfo info = new NodeSysInfo();

			info.nodeDesc = this.upsIdentModel;
			info.nodeFirmwareVer = this.upsIdentUPSSoftwareVersion;
			info.nodeMacAddress = this.ifPhysAddress;
			info.nodePlatformId = this.upsPhysicalIdentSerialNumber;
			
			// This is plain concatenation. For example, model "ABC" gives "DELL ABC UPS", and a
			// null model gives "DELL null UPS".
			info.deviceModel = "DELL " + this.upsIdentModel + " UPS";
			info.deviceType = "UPS";
			
			nceh.handleEvent(info, null);
		}

	}

	
	/**
	 * Include separate route for get node specific information.  
	 * @param nceh NodeCommEventHandler,
	 *        callback handler to execute after operation finishes
	 *        asynchronously.
	 * @throws PluginIllegalArgumentException invalid input
	 * @precondition this method is only used for private platform plug-in extensions.
	 *               not breaking current provisioning/device/platform plug-in model.
	 * @postcondition Invocation of the passed callback handler with no data
	 */
	public void getNodeSysInfoBottomHalf (NodeCommEventHandler nceh)
	    throws PluginIllegalArgumentException
	{
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
		// This always completes at once with no data and no error.
		nceh.handleEvent(null, null);
	}

	/**
	 * Set node event's destination address
	 * @param nceh 	NodeCommEventHandler
	 * @param address 	InetAddress
	 * @throws PluginIllegalArgumentException
	 */
	public void setNodeEventsDestinationAddress(
			NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException {

		this.unSupportFunction(nceh);
	}

	/**
	 * Clear node event's destination address.
	 * @param nceh 	NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void clearNodeEventsDestinationAddress(
			NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/**
	 * Send out the equipment event for test
	 * @param nceh NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void sendTestPlatformEvent(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
    }

	/**
	 * Register on events
	 * @param nceh 	NodeCommEventHandler
	 * @param eventTypes 	NodeCapabilityType[]
	 * @throws PluginIllegalArgumentException
	 */
	public void registerOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
		throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/**
	 * Deregister the listening events.
	 * @param nceh NodeCommEventHandler
	 * @param eventTypes NodeCapabilityType[]
	 * @throws PluginIllegalArgumentException 
	 */
	public void deregisterOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException {
   
		this.unSupportFunction(nceh);
    }

	/**
	 * OPERATION: get the node SEL state (not supported).
	 * @param nceh NodeCommEventHandler,
	 * 		  callback handler to execute after operation finishes
	 *		  asynchronously.
	 * @throws PluginIllegalArgumentException invalid input
	 */
	public void getNodeSelState(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/**
	 * Get node power on off state
	 * @param nceh 	NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void getNodePowerOnOffState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/**
	 * OPERATION: try to power on or power off the node (not supported).
	 * @param nceh NodeCommEventHandler,
	 * 		  callback handler to execute after operation finishes
	 *		  asynchronously.
	 * @param state SystemOnStatusData, ON/OFF status value
	 * @param isGraceful boolean, true/false=graceful/forced
	 * @throws PluginIllegalArgumentException invalid input
	 */
	public void setNodePowerOnOffState(NodeCommEventHandler nceh,
			SystemOnStatusData state, boolean isGraceful)
			throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/**
	 * Parse received data into Platform Event Data
	 * @param rawEvent 	byte[]
	 * @return PlatformEventData
	 * @throws PluginIllegalArgumentException
	 */
	public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException
	{
		if(rawEvent == null)
		{
			throw new PluginIllegalArgumentException("rawEvent is null");
		}
		
		OID   enterprise = null;
		int   trap = 0;
		int   specTrap = 0;
		
		SnmpTrapParser parse = null;
		try {
			parse = new SnmpTrapParser(rawEvent);
			
			enterprise = parse.getEnterpriseID();
			trap = parse.getGenericTrap();
			specTrap = parse.getSpecificTrap();
			
			// only enterprise-specific traps (generic trap 6) from the UPS enterprise
			if((enterprise.equals(DellUpsConfig.upsEnterprise))&&(trap == DellUpsConfig.upsEnterpriseSpecific))
			{
				// Java requires each case label to be a compile-time constant, so these
				// DellUpsConfig members must stay static final ints.
				switch(specTrap)				{
				case DellUpsConfig.upsInputOverVoltage:
				case DellUpsConfig.upsInputUnderVoltage:
				case DellUpsConfig.upsInputFrequencyOutOfRange:
					// The timestamp is the time of parsing, not a time carried in the trap. The
					// source is the agent address reported inside the trap.
					return new PlatformEventData
							(NodeCapabilityType.BAD_INPUT_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Bad input event");
				case DellUpsConfig.upsOverLoad1:
				case DellUpsConfig.upsOverLoad2:
				case DellUpsConfig.upsOverLoad3:
					return new PlatformEventData
							(NodeCapabilityType.OVERLOAD_EVENT, new Date(), 
							SeverityLevel.WARNING,
							InetAddress.getByName(parse.getAgentAddr()),
							"Overload event");
				case DellUpsConfig.upsChargerFailure:
					return new PlatformEventData
							(NodeCapabilityType.CHARGE_FAILURE_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Charge failure event");
				case DellUpsConfig.upsShutdownImminent:
					return new PlatformEventData
							(NodeCapabilityType.UPS_SHUTDOWN_EVENT, new Date(), 
							SeverityLevel.WARNING,
							InetAddress.getByName(parse.getAgentAddr()),
							"UPS shutdown event");
				case DellUpsConfig.upsBatteryLow:
					return new PlatformEventData
							(NodeCapabilityType.LOW_BATTERY_EVENT, new Date(), 
							SeverityLevel.WARNING,
							InetAddress.getByName(parse.getAgentAddr()),
							"Low battery event");
				case DellUpsConfig.upsOutputShortCircuit:
					return new PlatformEventData
							(NodeCapabilityType.BAD_OUTPUT_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Bad output event");
				case DellUpsConfig.upsBatteryOverVoltage:
				case DellUpsConfig.upsBatteryNeedReplacement:
				case DellUpsConfig.upsBatteryDisconnected:
					return new PlatformEventData
							(NodeCapabilityType.BAD_BATTERY_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Bad battery event");
				case DellUpsConfig.upsHeatsinkOvertemperature:
					return new PlatformEventData
							(NodeCapabilityType.BAD_TEMPERATURE_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Bad temperature event");
				case DellUpsConfig.upsBypassNotAvailable:
				case DellUpsConfig.upsBypassVoltageOutOfRange:
					return new PlatformEventData
							(NodeCapabilityType.BAD_BYPASS_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Bad bypass event");
				case DellUpsConfig.upsOnManualBypass:
				case DellUpsConfig.upsOnBypass:
					return new PlatformEventData
							(NodeCapabilityType.ON_BYPASS_EVENT, new Date(), 
							SeverityLevel.INFORMATIVE,
							InetAddress.getByName(parse.getAgentAddr()),
							"On bypass event");
				case DellUpsConfig.upsFanFailure:
					return new PlatformEventData
							(NodeCapabilityType.FAN_FAILURE_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Fan failure event");
				case DellUpsConfig.upsCommunicationLost:
					return new PlatformEventData
							(NodeCapabilityType.COMMUNICATION_LOST_EVENT, new Date(), 
							SeverityLevel.ERROR,
							InetAddress.getByName(parse.getAgentAddr()),
							"Communication lost event");
				
				// A specific trap code without a mapping is dropped as null.
				default:
					{
						return null;
					}
				}
			}
			else
			{
				return null;
			}
			
		} catch (Exception e) {
			return null;
		}
	
	}

	/**
	 * Get SNMP engine ID
	 * @return null, This feature is not supported for this UPS.
	 */
	public byte[] getNodeSNMPEngineID() {
		
		return null;
	}

	/**
	 * Set node properties
	 * @param nodeProperties 	Properties
	 * @return boolean 
	 * @throws PluginIllegalArgumentException
	 * @throws PluginInitializationException
	 */
	public boolean setNodeProperties(Properties nodeProperties)
		throws PluginIllegalArgumentException, PluginInitializationException {
	
		// A null argument is rejected here. Every other validation and the change flag come from
		// setProperties.
		if (nodeProperties == null)
		{
			throw new PluginIllegalArgumentException();
		}
		
		return this.setProperties(nodeProperties);
	}

	/**
	 * Get node capabilities. 
	 * @param nceh NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void getNodeCapabilities(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
        
        // The capability list is fixed. Keep the event capabilities in step with the event types
        // that parsePlatformEvent can return.
        NodeCapabilities nodeCapabilities = new NodeCapabilities();
        
        //Top Near Communication Group
        nodeCapabilities.addCapability(DellUpsConfig.instantData);
        /** The Platform Event Group
         * Component can generate events
         * Component can generate Important Event
         * Component can generate Critical Event
         */        
        //Generate Important Event
        nodeCapabilities.addCapability(DellUpsConfig.badBatteryEvent);
        nodeCapabilities.addCapability(DellUpsConfig.lowBatteryEvent);
        nodeCapabilities.addCapability(DellUpsConfig.badTemperatureEvent);
      
        //Generate Critical Event
        nodeCapabilities.addCapability(DellUpsConfig.badInputEvent);
        nodeCapabilities.addCapability(DellUpsConfig.badOutputEvent);
        nodeCapabilities.addCapability(DellUpsConfig.overloadEvent);
        nodeCapabilities.addCapability(DellUpsConfig.onBypassEvent);
        nodeCapabilities.addCapability(DellUpsConfig.badBypassEvent);
        nodeCapabilities.addCapability(DellUpsConfig.upsShutdownEvent);
        nodeCapabilities.addCapability(DellUpsConfig.chargeFailureEvent);
        nodeCapabilities.addCapability(DellUpsConfig.fanFailureEvent);
        nodeCapabilities.addCapability(DellUpsConfig.communicationLostEvent);

        // The capabilities are delivered synchronously.
        nceh.handleEvent(nodeCapabilities, null);
              
    }

	
	/**
	 * Do nothing
	 * @param nceh 	NodeCommEventHandler
	 * @param pefResource String
	 * @throws PluginIllegalArgumentException
	 */
	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
			throws PluginIllegalArgumentException
	{
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException("callback handler is null");
		}
		// No resource is released. The handler is completed immediately with no data.
		nceh.handleEvent(null, null);
	}

	/**
	 * OPERATION: Obtain device real-time data.
	 * @param nceh NodeCommEventHandler,
	 * 		  Callback handler to execute after operation finishes asynchronously.
	 * @throws PluginIllegalArgumentException invalid input
	 * @precondition none
	 * @postcondition Asynchronous invocation of the passed callback handler with
	 * 		event attributes(s) if successful, a fault event otherwise
	 */
	public void getInstantaneousData(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
		
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
		
		//Snmp Object.
		SnmpBaseImpl snmp = null;
		//Snmp Request Object.
		SnmpPayloadReqBase snmpreq = null;
		
		try
		{
			snmp = this.createSnmpSession();
			
			snmpreq = this.createSnmpReq();
			
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			
			// Only the line counts are requested here, with GetNext. Further reads depend on
			// GetInstantaneousDataCallback.
			snmpreq.addVar(DellUpsConfig.upsInputNumLines);
			snmpreq.addVar(DellUpsConfig.upsOutputNumLines);
			snmpreq.addVar(DellUpsConfig.upsBypassNumLines);

			snmp.asynGetNext(snmpreq, new GetInstantaneousDataCallback(), context);
			
		}catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		} 
	}

	/**
	 * Get entity identification information
	 * @param nceh 	NodeCommEventHandler
	 * @throws PluginIllegalArgumentException
	 */
	public void getEntityIdentificationInfo(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
		
		if (nceh == null)
		{
			throw new PluginIllegalArgumentException();
		}
		
		
		NodeModelInfo info = new NodeModelInfo();

		// The identification fields are read without querying the device, so each one stays null
		// until something fills it in.
		info.manufacturer = this.upsIdentManufacturer;
		info.model = this.upsIdentModel;
		info.name = this.upsIdentName;
		info.upsSoftwareVersion = this.upsIdentUPSSoftwareVersion;
		info.upsAgentSoftwareVersion = this.upsIdentAgentSoftwareVersion;

		nceh.handleEvent(info, null);
	}

	/**
	 * Verify event route (not supported).
	 * @param nceh			callback handler to execute after the operation finishes asynchronously.
	 * @param localAddress 	Source InetAddress
	 */
	public void verifyEventRoute (NodeCommEventHandler nceh, InetAddress localAddress) 
		throws PluginIllegalArgumentException
	{
		this.unSupportFunction(nceh);
	}
	
	/**
	 * Set Location Information of a target device entity (not supported).
	 * @param nceh	Callback handler to execute after the operation finishes asynchronously.
	 * @param info	The new location information.
	 */
	public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info)
		throws PluginIllegalArgumentException
	{
		this.unSupportFunction(nceh);
	}

	/**
	 * @see com.intel.dcm.intf.plugin.NodeMgmt#getStaticCUPSData (com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler)
	 */
	public void getStaticCUPSData(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
	
		this.unSupportFunction(nceh);
	}

	/* (non-Javadoc)
	 * @see com.intel.dcm.intf.plugin.NodeMgmt#getLoadfactors(com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler)
	 */
	@Override
	public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/* (non-Javadoc)
	 * @see com.intel.dcm.intf.plugin.NodeMgmt#setLoadfactors(com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler, com.intel.dcm.intf.plugin.helpers.Loadfactors)
	 */
	@Override
	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors)
			throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}

	/* (non-Javadoc)
	 * @see com.intel.dcm.intf.plugin.NodeMgmt#executeNodePowerControl(com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler, com.intel.dcm.intf.plugin.helpers.PowerControlOption)
	 */
	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption powerOptions)
			throws PluginIllegalArgumentException {
		
		this.unSupportFunction(nceh);
	}
	
	
	/**
	 * OPERATION: SNMP Walk.
	 * @see com.intel.dcm.intf.plugin.NodeMgmt#snmpWalk(com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler, java.lang.String)
	 * @param oid String
	 */
	public void snmpWalk(NodeCommEventHandler nceh, String oid)
		throws PluginIllegalArgumentException {
				
		// The OID is built outside the try block, so an exception from parsing it propagates to
		// the caller instead of reaching the handler.
		VariableBinding vb=new VariableBinding(new OID(oid));
		
		//Snmp Object.
		SnmpBaseImpl snmp = null;
		//Snmp Request Object.
		SnmpPayloadReqBase snmpreq = null;
				
		try
		{
			snmp = this.createSnmpSession();
					
			snmpreq = this.createSnmpReq();
					
			snmpreq.addVar(vb);
			
			// The walk runs on the calling thread, and its result goes to the handler before this
			// method returns.
			nceh.handleEvent(snmp.walk(snmpreq, vb.getOid()), null);
		}
		catch (Exception e) {
			// The failure is logged and also passed to the handler.
			PluginLogger.error("Fail to snmp walk with "+e.toString());
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
}
