// Stand-in for the Intel DCM host's plug-in API (see README): a plain type, no host logic.
package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class UpsInstantaneousData {
	public int upsEstimatedChargeRemaining;
	public int upsSecondsOnBattery;
	public int upsEstimatedMinutesRemaining;
	public int upsOutputSource;
	public int upsOutputFrequency;
	public int upsBypassFrequency;
	public final List<int[]> inputEntries = new ArrayList<>();
	public final List<int[]> outputEntries = new ArrayList<>();
	public final List<int[]> bypassEntries = new ArrayList<>();

	public void addInputEntry(int index, int voltage, int frequency, int current, int truePower) {
		inputEntries.add(new int[] {index, voltage, frequency, current, truePower});
	}

	public void addOutputEntry(int index, int voltage, int current, int power, int percentLoad) {
		outputEntries.add(new int[] {index, voltage, current, power, percentLoad});
	}

	public void addBypassEntry(int index, int voltage, int current, int power) {
		bypassEntries.add(new int[] {index, voltage, current, power});
	}
}
