/*
 * Holds the constant tables the UPS plugin reads: SNMP OID prefixes for identity, battery, input,
 * output and bypass values, the capability set and property definitions, SNMP protocol names, and
 * enterprise trap codes grouped by event kind. ConnectCallback matches the identity OIDs with
 * prefix tests. LorlaZaMgmt returns the property array and the capability object directly, so both
 * act as shared global state.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import org.snmp4j.smi.OID;

/**
 * All members are static, so the class is used without an instance.
 */
public class DellUpsConfig {
	// basic MIB
	public static final int[] upsIdentManufacturer = {1,3,6,1,2,1,33,1,1,1};
	/**
	 * Identity OIDs are int arrays with no instance suffix; ConnectCallback wraps each one in a
	 * new OID and calls startsWith, so a reply for upsIdentModel.0 matches the
	 * 1.3.6.1.2.1.33.1.1.2 prefix.
	 */
	public static final int[] upsIdentModel = {1,3,6,1,2,1,33,1,1,2};
	public static final int[] upsIdentUPSSoftwareVersion = {1,3,6,1, 2, 1, 33, 1, 1, 3};
	public static final int[] upsIdentAgentSoftwareVersion = {1, 3, 6, 1, 2, 1, 33, 1, 1, 4};
	public static final int[] upsIdentName = {1, 3, 6, 1, 2, 1, 33, 1, 1, 5};
	/**
	 * Unlike the other identity entries, this one sits under the private enterprise subtree
	 * 1.3.6.1.4.1 rather than the 1.3.6.1.2.1.33 branch.
	 */
	public static final int[] upsPhysicalIdentSerialNumber = {1, 3, 6, 1, 4, 1, 674, 10902, 2,120,1,2};
	
	/**
	 * ConnectCallback accepts any binding under this column prefix and skips it without storing a
	 * value.
	 */
	public static final int[] ifPhysAddress = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6};
	/**
	 * These two variants add interface index 1 or 2 to the column prefix.
	 */
	public static final int[] ifPhysAddress1 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6,1};
	public static final int[] ifPhysAddress2 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6,2};
	
	// battery group and input table
	public static final int[] upsEstimatedChargeRemaining = {1,3,6,1,2,1,33,1,2,4};
	public static final int[] upsSecondsOnBattery = {1,3,6,1,2,1,33,1,2,2};
	public static final int[] upsEstimatedMinutesRemaining = {1,3,6,1,2,1,33,1,2,3};
	public static final int[] upsInputNumLines = {1,3,6,1,2,1,33,1,3,2};
	/**
	 * Unlike the column entries that follow it, this entry ends in two trailing zeros after the
	 * entry node.
	 */
	public static final int[] upsInputLine = {1,3,6,1,2,1,33,1,3,3,1,0,0};
	public static final int[] upsInputLineIndex = {1,3,6,1,2,1,33,1,3,3,1,1};
	public static final int[] upsInputVoltage = {1,3,6,1,2,1,33,1,3,3,1,2};
	public static final int[] upsInputFrequency = {1,3,6,1,2,1,33,1,3,3,1,3};
	public static final int[] upsInputCurrent = {1,3,6,1,2,1,33,1,3,3,1,4};
	public static final int[] upsInputTruePower =  {1,3,6,1,2,1,33,1,3,3,1,5};
	// output table 
	public static final int[] upsOutputSource = {1,3,6,1,2,1,33,1,4,1};
	public static final int[] upsOutputFrequency = {1,3,6,1,2,1,33,1,4,2};
	public static final int[] upsOutputNumLines = {1,3,6,1,2,1,33,1,4,3};
	public static final int[] upsOutputLine = {1,3,6,1,2,1,33,1,4,4,1,0,0};
	public static final int[] upsOutputLineIndex = {1,3,6,1,2,1,33,1,4,4,1,1};
	public static final int[] upsOutputVoltage = {1,3,6,1,2,1,33,1,4,4,1,2};
	public static final int[] upsOutputCurrent = {1,3,6,1,2,1,33,1,4,4,1,3};
	public static final int[] upsOutputPower = {1,3,6,1,2,1,33,1,4,4,1,4};
	public static final int[] upsOutputPercentLoad = {1,3,6,1,2,1,33,1,4,4,1,5};
	// bypass table 
	public static final int[] upsBypassFrequency = {1,3,6,1,2,1,33,1,5,1};
	public static final int[] upsBypassNumLines = {1,3,6,1,2,1,33,1,5,2};
	public static final int[] upsBypassLine = {1,3,6,1,2,1,33,1,5,3,1,0,0};
	public static final int[] upsBypassLineIndex = {1,3,6,1,2,1,33,1,5,3,1,1};
	public static final int[] upsBypassVoltage = {1,3,6,1,2,1,33,1,5,3,1,2};
	public static final int[] upsBypassCurrent = {1,3,6,1,2,1,33,1,5,3,1,3};
	public static final int[] upsBypassPower = {1,3,6,1,2,1,33,1,5,3,1,4};
	// capability
	public static final NodeCapabilityType instantData = NodeCapabilityType.REAL_TIME_MONITORING;
	/**
	 * Each capability field is just the framework enum under a local name; the static block adds
	 * all thirteen to pluginCapability.
	 */
	public static final NodeCapabilityType badBatteryEvent = NodeCapabilityType.BAD_BATTERY_EVENT;
	public static final NodeCapabilityType lowBatteryEvent = NodeCapabilityType.LOW_BATTERY_EVENT;
	public static final NodeCapabilityType badTemperatureEvent = NodeCapabilityType.BAD_TEMPERATURE_EVENT;
	public static final NodeCapabilityType badInputEvent = NodeCapabilityType.BAD_INPUT_EVENT;
	public static final NodeCapabilityType badOutputEvent = NodeCapabilityType.BAD_OUTPUT_EVENT;
	public static final NodeCapabilityType overloadEvent = NodeCapabilityType.OVERLOAD_EVENT;
	public static final NodeCapabilityType onBypassEvent = NodeCapabilityType.ON_BYPASS_EVENT;
	public static final NodeCapabilityType badBypassEvent = NodeCapabilityType.BAD_BYPASS_EVENT;
	public static final NodeCapabilityType upsShutdownEvent = NodeCapabilityType.UPS_SHUTDOWN_EVENT;
	public static final NodeCapabilityType chargeFailureEvent = NodeCapabilityType.CHARGE_FAILURE_EVENT;
	public static final NodeCapabilityType fanFailureEvent = NodeCapabilityType.FAN_FAILURE_EVENT;
	public static final NodeCapabilityType communicationLostEvent = NodeCapabilityType.COMMUNICATION_LOST_EVENT;
	/**
	 * These two algorithm selectors are mutable statics set to 1, unlike the final fields around
	 * them.
	 */
	public static byte AuthAlg = 1;
	public static byte PrivAlg = 1;
	/**
	 * SNMP_ADDRESS and SNMP_PROTOCOL are mandatory, and SNMP_PROTOCOL also carries a selection of
	 * V1. PLATFORM_ID is write-once and unique. DEVICE_TYPE and DEVICE_MODEL are read-only with
	 * defaults UPS and Unknown. REQUESTED_TIMEOUT is read-write with default 2. The EntityProperty
	 * entries are read-only with no default, and the two credential keys carry no options.
	 */
	public static final PropertyEx DellUpsProperties[] = {
		new PropertyEx("SNMP_COMMUNITY_STRING", new Option[0]),
		new PropertyEx("SNMP_USER", new Option[0]),
		new PropertyEx("SNMP_ADDRESS", new Option[] {
				new Option(OptionType.MANDATORY, "True")}),
		new PropertyEx("SNMP_PROTOCOL", new Option[] {
				new Option(OptionType.MANDATORY, "True"),
				new Option(OptionType.SELECTION, DellUpsConfig.SnmpV1)}),
		new PropertyEx("PLATFORM_ID", new Option[] {
				new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
				new Option(OptionType.UNIQUE, "True")}),
		new PropertyEx("DEVICE_TYPE", new Option[] {
				new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
				new Option(OptionType.DEFAULT, "UPS")}),
		new PropertyEx("DEVICE_MODEL", new Option[] {
				new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
				new Option(OptionType.DEFAULT, "Unknown")}),
		new PropertyEx("REQUESTED_TIMEOUT", new Option[] {
				new Option(OptionType.ACCESS_MODE, "READ_WRITE"),
				new Option(OptionType.DEFAULT, "2")}),
		new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
	};
	/**
	 * The object is built once, by the static block below; it is not final, and LorlaZaMgmt
	 * returns this same object, so any change to it is seen by every caller.
	 */
	public static NodeCapabilities pluginCapability = new NodeCapabilities();
	static {
		// Static initialisers run in textual order, so the enum-valued capability fields above are
		// already assigned when these calls run.
		pluginCapability.addCapability(instantData);
		pluginCapability.addCapability(badBatteryEvent);
		pluginCapability.addCapability(lowBatteryEvent);
		pluginCapability.addCapability(badTemperatureEvent);
		pluginCapability.addCapability(badInputEvent);
		pluginCapability.addCapability(badOutputEvent);
		pluginCapability.addCapability(overloadEvent);
		pluginCapability.addCapability(onBypassEvent);
		pluginCapability.addCapability(badBypassEvent);
		pluginCapability.addCapability(upsShutdownEvent);
		pluginCapability.addCapability(chargeFailureEvent);
		pluginCapability.addCapability(fanFailureEvent);
		pluginCapability.addCapability(communicationLostEvent);
	}
	
	/**
	 * These strings are compile-time constants, so the property table above can use
	 * DellUpsConfig.SnmpV1 before its declaration and gets V1 rather than null; the qualified name
	 * is what makes that earlier reference legal.
	 */
	public static final String SnmpV2 = "V2";
	public static final String SnmpV3 = "V3";
	public static final String SnmpV1 = "V1";
	
	// enterprise OID
	public static final OID upsEnterprise = new OID(new int[] {1,3,6,1,4,1,674,10902,2,140});
	
	// generic trap type of enterprise specific traps
	public static final int upsEnterpriseSpecific = 6;
	
	// bad battery 
	public static final int upsBatteryDisconnected = 69; // 1000101
	/**
	 * These specific-trap codes pair with generic trap type 6, the SNMPv1 enterpriseSpecific type,
	 * from upsEnterprise. The trailing comments give the same number in base 2, for example 69 is
	 * 1000101.
	 */
	public static final int upsBatteryNeedReplacement = 63; // 111111
	public static final int upsBatteryOverVoltage = 49; // 110001
	
	// low battery event
	public static final int upsBatteryLow = 43; // 101011
	
	// bad temperature
	public static final int upsHeatsinkOvertemperature = 51; // 110011
	
	// bad input 
	public static final int upsInputOverVoltage = 11; // 1011
	/**
	 * Several codes can map to one event kind; the bad-input group alone has three, 11, 13 and 15.
	 */
	public static final int upsInputUnderVoltage = 13; // 1101
	public static final int upsInputFrequencyOutOfRange = 15; // 1111
	
	// bad output
	public static final int upsOutputShortCircuit = 45;
	
	// overload 
	public static final int upsOverLoad1 = 19; // 10011
	/**
	 * The three overload codes 19, 21 and 23 all belong to the single overload event kind.
	 */
	public static final int upsOverLoad2 = 21; // 10101
	public static final int upsOverLoad3 = 23; // 10111
	
	// on bypass
	public static final int upsOnBypass = 59; // 111011
	/**
	 * Automatic bypass (59) and manual bypass (55) are separate codes in the same on-bypass group.
	 */
	public static final int upsOnManualBypass = 55; // 110111
	
	// bad bypass 
	public static final int upsBypassNotAvailable = 53; // 110101
	/**
	 * Among all the trap codes, 96 for communication lost is the only even value.
	 */
	public static final int upsBypassVoltageOutOfRange = 91; // 1011011
	
	// ups shutdown
	public static final int upsShutdownImminent = 41; // 101001
	
	// charge failure
	public static final int upsChargerFailure = 37; // 100101
	
	// fan failure
	public static final int upsFanFailure = 65; // 1000001
	
	// communication lost
	public static final int upsCommunicationLost = 96;
}
