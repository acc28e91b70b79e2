/*
 * Declares the "dirmod" generator's parameters; only the mean direction must be given, the swing
 * and speed may keep defaults.
 */
package jy.stim.stimgen;

import jy.stim.stimd;

// Drifting motion whose direction swings about a mean.
public class stimgen_dirmod extends stimgen {
	public stimgen_dirmod(stimd _p) {
		super("dirmod", new String[][] {
			{"direction", "0", "R", "# Mean direction (deg)"},
			{"mod_amp", "45", "D", "# Amplitude of the swing (deg)"},
			{"mod_tf", "1.0", "D", "# Frequency of the swing (Hz)"},
			{"speed", "4.0", "D", "# Speed (deg/s)"}
		}, _p);
	}
}
