package jy.stim.stimgen;

import jy.stim.stimd;

// A pattern of bars that moves as a whole.
public class stimgen_barpatmo extends stimgen {
	/**
	 * direction must be given each trial; bar count, speed and contrast may keep their defaults.
	 */
	public stimgen_barpatmo(stimd _p) {
		super("barpatmo", new String[][] {
			{"direction", "0", "R", "# Direction of motion (deg)"},
			{"bar_n", "4", "D", "# Number of bars"},
			{"speed", "4.0", "D", "# Speed (deg/s)"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"}
		}, _p);
	}
}
