/*
 * Declares the "gp" generator's parameters; only orientation must be given by every trial.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// A Gabor patch.
public class stimgen_gp extends stimgen {
	public stimgen_gp(stimd _p) {
		super("gp", new String[][] {
			{"ori", "0", "R", "# Orientation (deg)"},
			{"sf", "1.0", "D", "# Spatial frequency (cyc/deg)"},
			{"phase", "0", "D", "# Spatial phase (deg)"},
			{"sigma", "1.0", "D", "# Size of the Gaussian envelope (deg)"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"}
		}, _p);
	}
}
