package jy.stim.stimgen;

import jy.stim.stimd;

// A fixed array of bars at one orientation.
public class stimgen_barray extends stimgen {
	/**
	 * ori must be given each trial; bar_n, bar_len and spacing may keep their defaults.
	 */
	public stimgen_barray(stimd _p) {
		super("barray", new String[][] {
			{"ori", "0", "R", "# Orientation of the bars (deg)"},
			{"bar_n", "8", "D", "# Number of bars"},
			{"bar_len", "2.0", "D", "# Bar length (deg)"},
			{"spacing", "1.0", "D", "# Distance between bars (deg)"}
		}, _p);
	}
}
