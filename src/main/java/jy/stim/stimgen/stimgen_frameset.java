package jy.stim.stimgen;

import jy.stim.stimd;

// A stored set of frames shown in order.
public class stimgen_frameset extends stimgen {
	/**
	 * frameset_name must be given each trial; frame_dt may keep 1.
	 */
	public stimgen_frameset(stimd _p) {
		super("frameset", new String[][] {
			{"frameset_name", "none", "R", "# Name of the frame set"},
			{"frame_dt", "1", "D", "# Frames per image"}
		}, _p);
	}
}
