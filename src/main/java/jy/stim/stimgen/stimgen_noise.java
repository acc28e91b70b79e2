/*
 * Declares the "noise" generator's parameters; only the seed must be given by every trial.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// Spatio-temporal noise.
public class stimgen_noise extends stimgen {
	public stimgen_noise(stimd _p) {
		super("noise", new String[][] {
			{"seed", "1", "R", "# Random seed"},
			{"grain", "1", "D", "# Pixels per noise element"},
			{"frame_dt", "1", "D", "# Frames per step"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"}
		}, _p);
	}
}
