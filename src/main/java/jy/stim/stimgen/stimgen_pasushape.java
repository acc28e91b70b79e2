package jy.stim.stimgen;

import jy.stim.stimd;

// A shape drawn from a set of contours.
public class stimgen_pasushape extends stimgen {
	/**
	 * shape_id must be given each trial; rotation, size and contrast may default.
	 */
	public stimgen_pasushape(stimd _p) {
		super("pasushape", new String[][] {
			{"shape_id", "0", "R", "# Index of the shape"},
			{"rot", "0", "D", "# Rotation (deg)"},
			{"size", "2.0", "D", "# Size (deg)"},
			{"contrast", "1.0", "D", "# Contrast (0-1)"}
		}, _p);
	}
}
