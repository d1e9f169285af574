/*
 * Pairs a caller's completion handler with the node that a response fills in.
 */
package lorlaza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
	public NodeCommEventHandler callerCallback;
	public DellUpsNodeMgmt node;
}
