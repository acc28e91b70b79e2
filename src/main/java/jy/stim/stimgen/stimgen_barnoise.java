/*
 * Declares the "barnoise" generator's parameters; orientation and seed must be given by every
 * trial, the rest may keep defaults.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// Parallel bars with random luminance, updated every step.
public class stimgen_barnoise extends stimgen {
	public stimgen_barnoise(stimd _p) {
		super("barnoise", new String[][] {
			{"ori", "0", "R", "# Orientation of the bars (deg)"},
			{"bar_n", "16", "D", "# Number of bars"},
			{"bar_wid", "0.5", "D", "# Bar width (deg)"},
			{"seed", "1", "R", "# Random seed"},
			{"frame_dt", "1", "D", "# Frames per step"}
		}, _p);
	}
}
