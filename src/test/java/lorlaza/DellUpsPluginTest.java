/*
 * Exercises the plug-in as the host would, through the LorlaZaMgmt singleton, against two UPS
 * agents on loopback UDP that are started once before all tests. The first agent serves the stock
 * data file and the second an altered copy. The system property ni.snmplib.port decides which
 * agent a request reaches, and callOtherUps switches it for a single call. Asynchronous operations
 * go through call, which passes a fresh Answer as the callback and waits for it, so each test
 * checks the result or error that arrived. Traps are built as raw SNMPv1 bytes and handed straight
 * to parsePlatformEvent. The ports and the property are static, process-wide state shared by every
 * test.
 */
package lorlaza;

import static com.intel.dcm.intf.plugin.helpers.NodeCapabilityType.*;
import static com.intel.dcm.intf.plugin.helpers.SeverityLevel.*;
import static lorlaza.DellUpsConfig.*;
import static org.junit.Assert.*;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.UPSMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeModelInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import ups.UpsAgent;

/**
 * The plug-in's operations, through LorlaZaMgmt as the host calls it, against the UPS stand-in.
 */
public class DellUpsPluginTest {
	/**
	 * UDP port, as text, of the agent serving UpsAgent.DATA; ni.snmplib.port holds this value
	 * between calls.
	 */
	private static String port;
	// a second UPS: manufacturer ACME, no upsSecondsOnBattery, no bypass power, two input lines
	private static String otherPort;

	/**
	 * Records the one callback an operation makes. handleEvent stores both arguments before
	 * counting the latch down, so a thread that has returned from await sees them.
	 */
	static class Answer implements NodeCommEventHandler {
		final CountDownLatch done = new CountDownLatch(1);
		Object result;
		Exception error;

		@Override
		public void handleEvent(Object result, Exception error) {
			this.result = result;
			this.error = error;
			done.countDown();
		}
	}

	interface Operation {
		void call(Answer answer) throws Exception;
	}

	/**
	 * Runs the operation with a fresh Answer as its handler and fails the test if no callback
	 * arrives within 15 seconds, whichever thread the plug-in answers on. An operation that throws
	 * passes the exception straight up.
	 */
	static Answer call(Operation operation) throws Exception {
		Answer answer = new Answer();
		operation.call(answer);
		assertTrue("no answer", answer.done.await(15, TimeUnit.SECONDS));
		return answer;
	}

	/**
	 * Points ni.snmplib.port at the second agent for one call and restores the first port in
	 * finally, even when the call fails. The tests rely on the port being read when the operation
	 * runs, since their nodes are created while the first port is set.
	 */
	static Answer callOtherUps(Operation operation) throws Exception {
		System.setProperty("ni.snmplib.port", otherPort);
		try {
			return call(operation);
		} finally {
			System.setProperty("ni.snmplib.port", port);
		}
	}

	/**
	 * Learns a free loopback UDP port by binding port 0 and closing the socket, then starts an
	 * agent with the given data file on that number. The port is returned as text because it goes
	 * into a system property.
	 */
	static String startAgent(String file) throws Exception {
		DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		new UpsAgent(file).start(port);
		return String.valueOf(port);
	}

	@BeforeClass
	public static void startUpsAndPlugin() throws Exception {
		port = startAgent(UpsAgent.DATA);
		// The second agent's data is a temporary copy of the first: the manufacturer string
		// becomes ACME, the lines for the two OIDs in the regex are removed, the integer under
		// 33.1.3.2.0 goes from 1 to 2, and five rows with suffix .2 are added. readsRealTimeData
		// expects those rows back as input entry {2, 501, 231, 43, 871}.
		File other = File.createTempFile("acme-ups", ".txt");
		other.deleteOnExit();
		Files.write(other.toPath(), Files.readString(Paths.get(UpsAgent.DATA)).replace("string DELL", "string ACME")
				.replaceAll("1.3.6.1.2.1.33.1.(2.2.0|5.3.1.4.1) .*\n", "").replace("33.1.3.2.0 integer 1", "33.1.3.2.0 integer 2")
				.concat("1.3.6.1.2.1.33.1.3.3.1.1.2 integer 2\n1.3.6.1.2.1.33.1.3.3.1.2.2 integer 501\n1.3.6.1.2.1.33.1.3.3.1.3.2 integer 231\n"
						+ "1.3.6.1.2.1.33.1.3.3.1.4.2 integer 43\n1.3.6.1.2.1.33.1.3.3.1.5.2 integer 871\n").getBytes());
		otherPort = startAgent(other.getPath());
		// Set before init and before any node is made, so every request goes to the first agent
		// unless callOtherUps switches it.
		System.setProperty("ni.snmplib.port", port);
		LorlaZaMgmt.init();
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	static Properties properties(String... pairs) {
		Properties properties = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			properties.setProperty(pairs[i], pairs[i + 1]);
		}
		return properties;
	}

	/**
	 * V1 settings for the loopback agent with community public. The extra pairs are applied
	 * afterwards and override the defaults, so v1("SNMP_ADDRESS", "") keeps the protocol and
	 * community but empties the address.
	 */
	static Properties v1(String... more) {
		Properties properties = properties("SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
		properties.putAll(properties(more));
		return properties;
	}

	static NodeMgmt node(Properties properties) throws Exception {
		return LorlaZaMgmt.getInstance().getNodeMgmtInstance(properties);
	}

	/**
	 * Requires the connect callback to carry Boolean true; a false result, or an error with a null
	 * result, fails here.
	 */
	static NodeMgmt connected(Properties properties) throws Exception {
		NodeMgmt node = node(properties);
		assertEquals(true, call(node::connect).result);
		return node;
	}

	@Test
	public void describesThePlugin() throws Exception {
		// Index 3 is the protocol, whose second option is V1, and the last of the 16, index 15, is
		// BMC_GUID.
		PropertyEx[] properties = LorlaZaMgmt.getInstance().getPluginProperties();
		assertEquals(16, properties.length);
		assertEquals("SNMP_PROTOCOL", properties[3].name);
		assertEquals("V1", properties[3].options[1].value);
		assertEquals("BMC_GUID", properties[15].name);
		// The list is compared with equals, so the plug-in must report every NodeCapabilityType in
		// declaration order.
		assertEquals(Arrays.asList(NodeCapabilityType.values()), LorlaZaMgmt.getInstance().getPluginCapabilities().capabilities);
		// There is no server management: asking for a server instance answers null rather than
		// throwing.
		assertNull(LorlaZaMgmt.getInstance().getServerMgmtInstance(new Properties()));
	}

	@Test
	public void nodeSettingsFollowTheRules() throws Exception {
		// setNodeProperties answers false when the new set equals the current one, and true when
		// any value differs, as with a new community or a REQUESTED_TIMEOUT.
		NodeMgmt node = node(v1());
		assertFalse(node.setNodeProperties(v1()));
		assertTrue(node.setNodeProperties(v1("SNMP_COMMUNITY_STRING", "private")));
		assertTrue(node.setNodeProperties(v1("REQUESTED_TIMEOUT", "5")));
		// Each set lacks or breaks something: no address, an empty address, an unclosed IPv6
		// bracket, protocol V2, an empty community, V3 without a user, and V3 with encryption
		// settings but no authentication ones.
		Properties[] refused = {
				properties("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public"),
				v1("SNMP_ADDRESS", ""),
				v1("SNMP_ADDRESS", "[::1"),
				v1("SNMP_PROTOCOL", "V2"),
				v1("SNMP_COMMUNITY_STRING", ""),
				properties("SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3"),
				properties("SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3", "SNMP_USER", "upsuser",
						"SNMP_ENCRYPTION_PASSWORD", "upsprivpass", "SNMP_ENCRYPTION_PROTOCOL", "AES") };
		// Every set must be refused with PluginIllegalArgumentException, both when creating a node
		// and when changing the existing one; the same node is reused for all sets.
		for (Properties properties : refused) {
			try {
				node(properties);
				fail("accepted " + properties);
			} catch (PluginIllegalArgumentException e) {
				// refused
			}
			try {
				node.setNodeProperties(properties);
				fail("changed to " + properties);
			} catch (PluginIllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void connectsOverV1() throws Exception {
		// The cast reaches DellUpsNodeMgmt's fields, which this same-package test reads after
		// connect has filled them from the agent.
		DellUpsNodeMgmt node = (DellUpsNodeMgmt) connected(v1());
		assertEquals("DELL", node.upsIdentManufacturer);
		assertEquals("CN-0H928N-12345", node.upsPhysicalIdentSerialNumber);
	}

	@Test
	public void connectFailsOnOtherMakersAndSilence() throws Exception {
		NodeMgmt node = node(v1());
		// The ACME agent answers, yet connect reports PluginOperationFailedException, so only a
		// Dell unit connects.
		assertTrue(callOtherUps(node::connect).error instanceof PluginOperationFailedException);
		// A wrong community is expected to get no reply, so with REQUESTED_TIMEOUT 1 the connect
		// ends as PluginCommunicationException.
		assertTrue(call(node(v1("SNMP_COMMUNITY_STRING", "wrong", "REQUESTED_TIMEOUT", "1"))::connect).error
				instanceof PluginCommunicationException);
	}

	@Test
	public void connectsAndReadsOverV3() throws Exception {
		// A V3 user with SHA authentication and AES privacy; both connect and a data read must
		// work with these credentials.
		NodeMgmt node = connected(properties("SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3", "SNMP_USER", "upsuser",
				"SNMP_AUTHENTICATION_PASSWORD", "upsauthpass", "SNMP_AUTHENTICATION_PROTOCOL", "SHA",
				"SNMP_ENCRYPTION_PASSWORD", "upsprivpass", "SNMP_ENCRYPTION_PROTOCOL", "AES"));
		assertEquals("DELL", ((DellUpsNodeMgmt) node).upsIdentManufacturer);
		UpsInstantaneousData data = (UpsInstantaneousData) call(((UPSMgmt) node)::getInstantaneousData).result;
		assertEquals(97, data.upsEstimatedChargeRemaining);
	}

	@Test
	public void givesSystemInfo() throws Exception {
		// deviceModel joins manufacturer and model with a space, DELL plus Dell UPS Rack 1920W HV.
		// The MAC is the second of the two addresses walksTheDevice lists, upper-cased:
		// 00:1e:c9:0a:11:02 becomes 00:1E:C9:0A:11:02. The serial number also serves as
		// nodePlatformId.
		NodeSysInfo info = (NodeSysInfo) call(connected(v1())::getNodeSysInfo).result;
		assertEquals("00:1E:C9:0A:11:02", info.nodeMacAddress);
		assertEquals("DELL Dell UPS Rack 1920W HV UPS", info.deviceModel);
		assertEquals("Dell UPS Rack 1920W HV", info.nodeDesc);
		assertEquals("UPS", info.deviceType);
		assertEquals("01.14.0003", info.nodeFirmwareVer);
		assertEquals("CN-0H928N-12345", info.nodePlatformId);
	}

	@Test
	public void givesIdentification() throws Exception {
		// The firmware version 01.14.0003 shows again as upsSoftwareVersion, next to a separate
		// agent software version.
		NodeModelInfo info = (NodeModelInfo) call(((UPSMgmt) connected(v1()))::getEntityIdentificationInfo).result;
		assertEquals("DELL", info.manufacturer);
		assertEquals("Dell UPS Rack 1920W HV", info.model);
		assertEquals("ups-rack-12", info.name);
		assertEquals("01.14.0003", info.upsSoftwareVersion);
		assertEquals("01.10.0016", info.upsAgentSoftwareVersion);
	}

	@Test
	public void givesNodeCapabilities() throws Exception {
		// Capabilities are answered without connecting first.
		NodeCapabilities capabilities = (NodeCapabilities) call(node(v1())::getNodeCapabilities).result;
		assertEquals(Arrays.asList(NodeCapabilityType.values()), capabilities.capabilities);
	}

	@Test
	public void readsRealTimeData() throws Exception {
		// The node is never connected; getInstantaneousData still reads the agent.
		UPSMgmt node = (UPSMgmt) node(v1());
		UpsInstantaneousData data = (UpsInstantaneousData) call(node::getInstantaneousData).result;
		assertEquals(97, data.upsEstimatedChargeRemaining);
		assertEquals(0, data.upsSecondsOnBattery);
		assertEquals(48, data.upsEstimatedMinutesRemaining);
		assertEquals(3, data.upsOutputSource);
		assertEquals(499, data.upsOutputFrequency);
		assertEquals(501, data.upsBypassFrequency);
		assertArrayEquals(new int[] {1, 500, 230, 42, 870}, data.inputEntries.get(0));
		// Output rows hold index, voltage, current, power and percent load, and bypass rows hold
		// index, voltage, current and power, in the order of UpsInstantaneousData's add methods.
		assertArrayEquals(new int[] {1, 231, 38, 820, 43}, data.outputEntries.get(0));
		assertArrayEquals(new int[] {1, 229, 5, 11}, data.bypassEntries.get(0));

		// The same node is now sent to the second agent. Values absent from its data,
		// upsSecondsOnBattery and the bypass power, come back as -1, and the added line appears as
		// a second input entry.
		data = (UpsInstantaneousData) callOtherUps(node::getInstantaneousData).result;
		assertEquals(-1, data.upsSecondsOnBattery);
		assertEquals(97, data.upsEstimatedChargeRemaining);
		assertArrayEquals(new int[] {1, 229, 5, -1}, data.bypassEntries.get(0));
		assertArrayEquals(new int[] {2, 501, 231, 43, 871}, data.inputEntries.get(1));
	}

	static byte[] trap(OID enterprise, int genericTrap, int specificTrap) throws Exception {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(enterprise);
		pdu.setGenericTrap(genericTrap);
		pdu.setSpecificTrap(specificTrap);
		pdu.setAgentAddress(new IpAddress("127.0.0.3"));
		Integer32 version = new Integer32(0);
		OctetString community = new OctetString("public");
		// Content length of the SEQUENCE. The 4 extra bytes hold its tag and up to three length
		// bytes, which is enough for any content below 65536 bytes.
		int length = version.getBERLength() + community.getBERLength() + pdu.getBERLength();
		BEROutputStream out = new BEROutputStream(ByteBuffer.allocate(length + 4));
		BER.encodeHeader(out, BER.SEQUENCE, length);
		version.encodeBER(out);
		community.encodeBER(out);
		pdu.encodeBER(out);
		// Returns only the bytes written up to the buffer position, not the whole allocated array.
		return Arrays.copyOf(out.getBuffer().array(), out.getBuffer().position());
	}

	/**
	 * Sends each code as an enterprise-specific trap from upsEnterprise and requires the given
	 * type and severity. The code goes into each message so that a failure names the trap.
	 */
	static void assertEvents(NodeMgmt node, NodeCapabilityType type, SeverityLevel severity, int... codes) throws Exception {
		for (int code : codes) {
			PlatformEventData event = node.parsePlatformEvent(trap(upsEnterprise, upsEnterpriseSpecific, code));
			assertEquals("trap " + code, type, event.type);
			assertEquals("trap " + code, severity, event.severity);
			// The address must come from the trap's agent address field, since the bytes carry no
			// sender.
			assertEquals(InetAddress.getByName("127.0.0.3"), event.address);
		}
	}

	@Test
	public void turnsUpsTrapsIntoEvents() throws Exception {
		// Several codes can share one pair, such as the three overload levels, which all give
		// OVERLOAD_EVENT at WARNING.
		NodeMgmt node = node(v1());
		assertEvents(node, BAD_BATTERY_EVENT, ERROR, upsBatteryDisconnected, upsBatteryNeedReplacement, upsBatteryOverVoltage);
		assertEvents(node, LOW_BATTERY_EVENT, WARNING, upsBatteryLow);
		assertEvents(node, BAD_TEMPERATURE_EVENT, ERROR, upsHeatsinkOvertemperature);
		assertEvents(node, BAD_INPUT_EVENT, ERROR, upsInputOverVoltage, upsInputUnderVoltage, upsInputFrequencyOutOfRange);
		assertEvents(node, BAD_OUTPUT_EVENT, ERROR, upsOutputShortCircuit);
		assertEvents(node, OVERLOAD_EVENT, WARNING, upsOverLoad1, upsOverLoad2, upsOverLoad3);
		assertEvents(node, ON_BYPASS_EVENT, INFORMATIVE, upsOnBypass, upsOnManualBypass);
		assertEvents(node, BAD_BYPASS_EVENT, ERROR, upsBypassNotAvailable, upsBypassVoltageOutOfRange);
		assertEvents(node, UPS_SHUTDOWN_EVENT, WARNING, upsShutdownImminent);
		assertEvents(node, CHARGE_FAILURE_EVENT, ERROR, upsChargerFailure);
		assertEvents(node, FAN_FAILURE_EVENT, ERROR, upsFanFailure);
		assertEvents(node, COMMUNICATION_LOST_EVENT, ERROR, upsCommunicationLost);
	}

	@Test
	public void ignoresOtherTraps() throws Exception {
		NodeMgmt node = node(v1());
		// Each of these traps is ignored with null: one with a different enterprise OID, one with
		// generic type 0 rather than enterprise-specific, one with the unknown specific code 1,
		// and bytes that do not decode.
		assertNull(node.parsePlatformEvent(trap(new OID("1.3.6.1.4.1.674.10892.1"), upsEnterpriseSpecific, upsBatteryLow)));
		assertNull(node.parsePlatformEvent(trap(upsEnterprise, 0, upsBatteryLow)));
		assertNull(node.parsePlatformEvent(trap(upsEnterprise, upsEnterpriseSpecific, 1)));
		assertNull(node.parsePlatformEvent(new byte[] {1, 2, 3}));
		// Null input is the one case that throws instead of answering null.
		try {
			node.parsePlatformEvent(null);
			fail("null accepted");
		} catch (PluginIllegalArgumentException e) {
			// refused
		}
	}

	@Test
	public void walksTheDevice() throws Exception {
		// Walks a subtree on a fresh, unconnected node and gets its two bindings in OID order.
		@SuppressWarnings("unchecked")
		List<VariableBinding> walk = (List<VariableBinding>) call(a -> node(v1()).snmpWalk(a, "1.3.6.1.2.1.2.2.1.6")).result;
		assertEquals(2, walk.size());
		assertEquals(new OID("1.3.6.1.2.1.2.2.1.6.1"), walk.get(0).getOid());
		// OctetString.toString prints the MAC bytes as lower-case hex with colons, unlike the
		// upper-cased nodeMacAddress.
		assertEquals("00:1e:c9:0a:11:01", walk.get(0).getVariable().toString());
		assertEquals("00:1e:c9:0a:11:02", walk.get(1).getVariable().toString());
	}

	@Test
	public void answersOperationsItDoesNotSupport() throws Exception {
		NodeMgmt node = node(v1());
		// Each of these answers through its handler with PluginUnsupportedOperationException
		// rather than throwing, whatever arguments are passed.
		Operation[] unsupported = {
				a -> node.setNodePowerOnOffState(a, null, true), a -> node.executeNodePowerControl(a, null),
				a -> node.setNodeEventsDestinationAddress(a, null), node::clearNodeEventsDestinationAddress,
				node::getNodeSelState, node::getNodePowerOnOffState, node::sendTestPlatformEvent,
				a -> node.registerOnEvents(a, null), a -> node.deregisterOnEvents(a, null),
				a -> node.setNodeLocationInfo(a, null), node::getLoadfactors, a -> node.setLoadfactors(a, null),
				node::getStaticCUPSData, a -> node.verifyEventRoute(a, null) };
		for (Operation operation : unsupported) {
			assertTrue(call(operation).error instanceof PluginUnsupportedOperationException);
		}
		// A null handler, unlike an unsupported operation, is refused by throwing at once.
		try {
			node.getNodeSelState(null);
			fail("null callback accepted");
		} catch (PluginIllegalArgumentException e) {
			// refused
		}
		// disconnect answers true even on a node that never connected.
		assertEquals(true, call(node::disconnect).result);
		// These two succeed with an empty answer: the handler gets neither a result nor an error.
		Answer answer = call(node::getNodeSysInfoBottomHalf);
		assertNull(answer.result);
		assertNull(answer.error);
		answer = call(a -> node.recycleNodeEventResource(a, "pef"));
		assertNull(answer.result);
		assertNull(answer.error);
		// No SNMP engine ID is given for this V1 node.
		assertNull(node.getNodeSNMPEngineID());
	}
}
