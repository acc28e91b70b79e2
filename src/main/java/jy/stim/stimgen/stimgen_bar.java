/*
 * Declares the "bar" generator's five parameters; only direction must be given by every trial.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// A single bar moving across the field.
public class stimgen_bar extends stimgen {
	public stimgen_bar(stimd _p) {
		super("bar", new String[][] {
			{"direction", "0", "R", "# Direction of motion (deg)"},
			{"speed", "4.0", "D", "# Speed (deg/s)"},
			{"bar_len", "4.0", "D", "# Bar length (deg)"},
			{"bar_wid", "0.5", "D", "# Bar width (deg)"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"}
		}, _p);
	}
}
