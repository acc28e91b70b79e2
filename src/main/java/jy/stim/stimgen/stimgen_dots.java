/*
 * Declares the "dots" generator's parameters; direction and seed must be given by every trial.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// A field of moving dots.
public class stimgen_dots extends stimgen {
	public stimgen_dots(stimd _p) {
		super("dots", new String[][] {
			{"direction", "0", "R", "# Direction of motion (deg)"},
			{"coherence", "1.0", "D", "# Fraction moving together"},
			{"dot_n", "100", "D", "# Number of dots"},
			{"speed", "4.0", "D", "# Speed (deg/s)"},
			{"seed", "1", "R", "# Random seed"}
		}, _p);
	}
}
