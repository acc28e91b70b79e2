/*
 * Declares the "sine" generator's parameters and always keeps their defaults, because null is
 * passed in place of a stimd.
 */
package jy.stim.stimgen;

// A drifting sinusoidal grating.
public class stimgen_sine extends stimgen {
	public stimgen_sine() {
		super("sine", new String[][] {
			{"direction", "0", "R", "# Direction of drift (deg)"},
			{"sf", "1.0", "D", "# Spatial frequency (cyc/deg)"},
			{"tf", "2.0", "D", "# Temporal frequency (Hz)"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"},
			{"size", "8.0", "D", "# Diameter (deg)"}
		}, null);
	}
}
