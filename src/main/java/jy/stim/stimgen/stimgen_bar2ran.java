package jy.stim.stimgen;

import jy.stim.stimd;

// Two bars, each flashed at random positions along one axis.
public class stimgen_bar2ran extends stimgen {
	/**
	 * ori and seed must be given each trial; pos_n, bar_wid and frame_dt may keep their defaults.
	 */
	public stimgen_bar2ran(stimd _p) {
		super("bar2ran", new String[][] {
			{"ori", "0", "R", "# Orientation of the bars (deg)"},
			{"pos_n", "16", "D", "# Number of positions"},
			{"bar_wid", "0.5", "D", "# Bar width (deg)"},
			{"seed", "1", "R", "# Random seed"},
			{"frame_dt", "1", "D", "# Frames per step"}
		}, _p);
	}
}
