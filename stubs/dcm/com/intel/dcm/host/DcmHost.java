// Stand-in for the Intel DCM host (see README): runs the plug-in bundle in Apache Felix, takes its PluginMgmt
// service, calls it from typed commands and hands received traps to parsePlatformEvent. Not a rebuild of DCM.
package com.intel.dcm.host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class DcmHost {
	private static volatile NodeMgmt node;

	/**
	 * Starts Felix, with the host's packages exported from the class path, and the plug-in bundle in it.
	 */
	public static Framework start(String bundleJar) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.intel.dcm.core,com.intel.dcm.intf.plugin,"
				+ "com.intel.dcm.intf.plugin.helpers,com.intel.dcm.intf.plugin.helpers.pluginexceptions,ni.snmplib,org.snmp4j.smi");
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		felix.getBundleContext().installBundle(new File(bundleJar).toURI().toString()).start();
		return felix;
	}

	static PluginMgmt plugin(BundleContext context) {
		return (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
	}

	/**
	 * A result's public fields, a list's values, or an exception's class and message.
	 */
	static String describe(Object value) {
		if (value instanceof Object[]) {
			value = Arrays.asList((Object[]) value);
		}
		if (value instanceof int[]) {
			return Arrays.toString((int[]) value);
		}
		if (value instanceof Exception) {
			return value.getClass().getSimpleName() + ": " + ((Exception) value).getMessage();
		}
		if (value instanceof Collection) {
			StringJoiner list = new StringJoiner(", ", "[", "]");
			for (Object item : (Collection<?>) value) {
				list.add(describe(item));
			}
			return list.toString();
		}
		if (value == null || value instanceof Enum || !value.getClass().getName().startsWith("com.intel")) {
			return String.valueOf(value);
		}
		StringJoiner fields = new StringJoiner(", ", value.getClass().getSimpleName() + " {", "}");
		for (Field field : value.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					fields.add(field.getName() + "=" + describe(field.get(value)));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return fields.toString();
	}

	static Properties properties(String[] words) {
		Properties properties = new Properties();
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			properties.setProperty(pair[0], pair[1]);
		}
		return properties;
	}

	/**
	 * Like DCM, hands every trap datagram received on 127.0.0.1 to the current node.
	 */
	static void listenForTraps() throws Exception {
		DatagramSocket socket = new DatagramSocket(Integer.getInteger("dcm.trapPort", 162), InetAddress.getLoopbackAddress());
		Thread listener = new Thread(() -> {
			byte[] buffer = new byte[65535];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					PlatformEventData event = node == null ? null
							: node.parsePlatformEvent(Arrays.copyOf(packet.getData(), packet.getLength()));
					System.out.println(event == null ? "trap: not an event" : "trap: " + describe(event));
				} catch (Exception e) {
					System.out.println("trap: " + describe(e));
				}
			}
		});
		listener.setDaemon(true);
		listener.start();
	}

	public static void main(String[] args) throws Exception {
		Framework felix = start(args[0]);
		PluginMgmt plugin = plugin(felix.getBundleContext());
		listenForTraps();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("DCM stand-in: plug-in started; commands: plugin, node K=V..., set K=V..., <operation> [OID], quit");
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].equals("plugin")) {
					for (Object property : plugin.getPluginProperties()) {
						System.out.println(describe(property));
					}
					System.out.println(describe(plugin.getPluginCapabilities()));
				} else if (words[0].equals("node")) {
					node = plugin.getNodeMgmtInstance(properties(words));
					System.out.println("node created");
				} else if (words[0].equals("set")) {
					System.out.println("changed: " + node.setNodeProperties(properties(words)));
				} else if (!words[0].isEmpty()) {
					CompletableFuture<String> answer = new CompletableFuture<>();
					NodeCommEventHandler handler = (result, error) ->
							answer.complete("result: " + describe(result) + (error == null ? "" : ", error: " + describe(error)));
					if (words.length > 1) {
						node.getClass().getMethod(words[0], NodeCommEventHandler.class, String.class).invoke(node, handler, words[1]);
					} else {
						node.getClass().getMethod(words[0], NodeCommEventHandler.class).invoke(node, handler);
					}
					System.out.println(answer.get(60, TimeUnit.SECONDS));
				}
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println(cause.getClass().getSimpleName() + ": " + cause.getMessage());
			}
		}
		felix.stop();
		felix.waitForStop(0);
		System.out.println("plug-in and framework stopped");
	}
}
