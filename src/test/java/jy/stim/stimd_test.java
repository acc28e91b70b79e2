/*
 * Tests stimd, which builds a list of stimuli from a parameter text, from a generator's defaults
 * or from one trial of an ndata record, and which picks a stimgen subclass by stim_type. Each test
 * writes its input to a temporary file through file() and builds a stimd from it. It then checks
 * the error, the stimulus count, the parameter values and the special settings. vals() selects a
 * stimulus before reading values, and that selection persists, so later calls such as prep see the
 * same stimulus.
 */
package jy.stim;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import jy.nd.nd_trial;
import jy.nd.ndata;
import jy.nd.ndio;
import jy.stim.stimgen.stimgen;
import jy.stim.stimgen.stimgen_bar;
import jy.stim.stimgen.stimgen_sine;

public class stimd_test {

  /**
   * Writes the text in the platform's default charset to a temporary file that is deleted when the
   * JVM exits, and returns the file's URL, the form the stimd constructor takes here.
   */
  static URL file(String text) throws Exception {
    File f = File.createTempFile("stim", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes());
    return f.toURI().toURL();
  }

  // The values of the named parameters for stimulus i.
  static String vals(stimd sd, int i, String... name) {
    // The selection stays in place after return; the out-of-range check for index 6 relies on
    // index 5 still being current.
    sd.set_curr_stim(i);
    String r = "";
    for (String n : name) r += " " + sd.param_get_value(n);
    return r.trim();
  }

  @Test
  public void a_stimulus_file_with_var_and_varlink_lines() throws Exception {
    stimd sd = new stimd(file("# A bar\nstim_type bar\nstim_frame_tscale 0.004\nstim_frame_xn 32\n"
      + "direction 0   # Direction of motion\nspeed 4.0\ncontrast 1.0\nbar_len 2\n"
      + "VAR_direction 0 90 180\nVARLINK_speed 2 4\nVARLINK_contrast 0.5 1.0 # linked\n"));
    assertNull(sd.get_error());
    // VAR_direction gives 3 values and the two VARLINK lines change together as one factor of 2,
    // so 3 x 2 = 6 stimuli; stimuli 0, 1, 4 and 5 show that direction changes slowest.
    assertEquals(6, sd.get_nstim());
    // Only direction, speed, contrast and bar_len are counted; the stim_ lines are read back below
    // as specials.
    assertEquals(4, sd.get_npar());
    // The trailing text from # onward is kept with its #, while the value is read without it.
    assertEquals("# Direction of motion", sd.get_com_i(0));
    assertEquals("0 2 0.5 2", vals(sd, 0, "direction", "speed", "contrast", "bar_len"));
    assertEquals("0 4 1.0 2", vals(sd, 1, "direction", "speed", "contrast", "bar_len"));
    assertEquals("180 2 0.5 2", vals(sd, 4, "direction", "speed", "contrast", "bar_len"));
    assertEquals("180 4 1.0 2", vals(sd, 5, "direction", "speed", "contrast", "bar_len"));
    assertEquals("180", vals(sd, 6, "direction"));          // out of range: no change
    assertEquals(0.004, sd.get_special_dbl("stim_frame_tscale"), 0.0);
    assertEquals(32, sd.get_special_int("stim_frame_xn"));
    assertEquals("bar", sd.get_special_str("stim_type"));

    stimgen sg = sd.get_sgen();
    assertEquals("bar", sg.get_stim_type());
    // prep reads the stimulus still current after the index-6 call, which is index 5, so parameter
    // 0 is 180.
    sg.prep(sd);
    assertEquals("180", sg.get_par_val(0));
    assertEquals("2", sg.get_par_val(2));

    // Trailing blanks end a list; a resource that holds back its bytes is read to the end
    sd = new stimd(file("stim_type bar\ndirection 0\nVAR_direction 0 90 \n"));
    // The list "0 90 " gives 2 values, not a third empty one.
    assertEquals(2, sd.get_nstim());
    // The stream reports 0 bytes available, yet the third line is still read, so stimulus 1 takes
    // direction 90.
    sd = new stimd(jy.wyu.wyu_test.stream("stim_type bar\ndirection 0\nVAR_direction 0 90\n".getBytes()));
    assertEquals("90", vals(sd, 1, "direction"));
  }

  @Test
  public void frame_sets_make_one_stimulus_each() throws Exception {
    stimd sd = new stimd(file("stim_type frameset\nstim_fst_0 a.fst\nstim_fst_1 b.fst\nstim_fst_2 c.fst\n"));
    // Each stim_fst_k line adds one stimulus, so three lines give 3.
    assertEquals(3, sd.get_nstim());
    assertEquals("b.fst", sd.get_frameset_name(1));
    // stim_num holds the stimulus index, which is 2 for the third file.
    assertEquals("2", vals(sd, 2, "stim_num"));
    assertEquals("stimgen_frameset", sd.get_sgen().getClass().getSimpleName());
  }

  @Test
  public void every_type_has_its_generator() throws Exception {
    String[] types = {"bar", "bar2ran", "barnoise", "barpatmo", "barray", "dirmod", "dots",
      "frameset", "gp", "noise", "pasushape", "sine"};
    for (String t : types) {
      // A file holding only stim_type is enough to get a generator for every type in the list.
      stimgen sg = new stimd(file("stim_type " + t + "\n")).get_sgen();
      assertEquals(t, sg.get_stim_type());
      assertEquals("stimgen_" + t, sg.getClass().getSimpleName());
      boolean required = false;
      for (int i = 0; i < sg.get_npar(); i ++) {
        // Each parameter code is R or D, and the assertion after the loop needs at least one R per
        // type; each comment starts with #.
        assertTrue(sg.get_par_code(i).matches("R|D"));
        required |= sg.get_par_code(i).equals("R");
        assertTrue(sg.get_par_com(i).startsWith("#"));
      }
      assertTrue(t, required);
    }
    assertEquals("Unknown stimulus type: cube", new stimd(file("stim_type cube\n")).get_error());
    // sine1d yields a null generator rather than the unknown-type error.
    assertNull(new stimd(file("stim_type sine1d\n")).get_sgen());
  }

  @Test
  public void from_a_generator_and_its_defaults() {
    // Built from a generator, stimd takes its parameter names and defaults and forms a single
    // stimulus.
    stimd sd = new stimd(new stimgen_sine());
    assertEquals(5, sd.get_npar());
    assertEquals("direction", sd.get_name_i(0));
    assertEquals("2.0", sd.param_get_value("tf"));
    assertEquals("sine", sd.get_special_str("stim_type"));
    assertEquals(1, sd.get_nstim());
    // Given null, stimgen_bar uses its default of 0 for parameter 0; given sd, it takes the 45 set
    // through param_update.
    assertEquals("0", new stimgen_bar(null).get_par_val(0));
    sd.param_update("direction", "45");
    assertEquals("45", new stimgen_bar(sd).get_par_val(0));
  }

  @Test
  public void from_an_ndata_trial() throws Exception {
    // The path is resolved against the working directory, so the test must run from the project
    // root.
    ndata nd = new ndio().read_nd(new File("data/sample.nd").toURI().toURL());
    stimd sd = new stimd(nd, 1);
    assertNull(sd.get_error());
    assertEquals("180", sd.param_get_value("direction"));
    assertEquals("0.5", sd.param_get_value("sf"));             // a constant of the file
    assertEquals("2.0", sd.param_get_value("tf"));             // the generator's default
    assertEquals(0.002, sd.get_special_dbl("stim_frame_tscale"), 1e-9);
    assertEquals(64, sd.get_special_int("stim_frame_tn"));
    assertEquals(1000.0, sd.get_special_dbl("stim_samp"), 0.0);
    assertEquals(2, sd.get_tsamp());                           // 2 ms bins at 1000 Hz
    assertEquals("180", sd.get_sgen().get_par_val(0));

    // Index 16 is rejected, so the sample file holds at most 16 trials; a negative index is
    // rejected the same way.
    assertEquals("Trial index is out of bounds", new stimd(nd, 16).get_error());
    assertEquals("Trial index is out of bounds", new stimd(nd, -1).get_error());

    // A required parameter that the trial does not give
    ndata d = new ndata();
    d.set_nconst(1);
    d.set_cname(new String[] {"stim_type"});
    d.set_cval(new String[] {"bar"});
    nd_trial t = new nd_trial();
    t.set_pname(new String[0]);
    d.set_t(t);
    d.set_ntrial(1);
    assertEquals("Cannot get value for direction", new stimd(d, 0).get_error());
    // With the type changed to sine1d, the failure moves from parameter lookup to generator
    // lookup.
    d.set_cval(new String[] {"sine1d"});
    assertEquals("No stimulus generator for type: sine1d", new stimd(d, 0).get_error());
  }
}
