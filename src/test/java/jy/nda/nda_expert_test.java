/*
 * Runs nda_expert analyses on the sample file and on small hand-built data sets, then checks the
 * resulting plots, their shared axes and the error strings. run builds a parameter list with
 * get_parlist for one analysis type, channel and window, and passes it to run_analysis. make
 * assembles an ndata from trials linked with set_next, each trial holding a single spike channel.
 * A single static expert serves every test, so get_err_string reflects whichever run came last.
 */
package jy.nda;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import jy.nd.nd_rec;
import jy.nd.nd_trial;
import jy.nd.ndata;
import jy.nd.ndio;
import jy.parlist.parlist;
import jy.plyt.plyt;

public class nda_expert_test {

  /**
   * Read once before any test runs and shared by all of them.
   */
  static ndata nd;
  static nda_expert ex = new nda_expert();

  @BeforeClass
  public static void read() throws Exception {
    nd = new ndio().read_nd(new File("data/sample.nd").toURI().toURL());
  }

  static plyt[] run(String atype, String chan, int t0, int tn) {
    // Only the analysis type, channel, t0 and tn vary; the other get_parlist arguments stay fixed,
    // including a sampling of 1000.0f.
    return ex.run_analysis(nd, ex.get_parlist(atype, chan, null, t0, tn, 0, 0, 1000.0f));
  }

  // An ndata whose trial i gives the variables their values val[i] and spikes at spk[i].
  static ndata make(String[] vname, String[][] val, int[][] spk) {
    // Every record is named spk, sampled at 1000 Hz and given tn 100. At that rate a window of 0
    // to 100 is 0.1 s.
    ndata d = new ndata();
    d.set_nvar(vname.length);
    d.set_vname(vname);
    d.set_vtype(new char[vname.length]);
    nd_trial prev = null;
    for (int i = 0; i < spk.length; i ++) {
      nd_trial t = new nd_trial();
      t.set_nparam(vname.length);
      t.set_pname(vname);
      t.set_pval(val[i]);
      nd_rec r = new nd_rec();
      r.set_name("spk");
      r.set_sampling(1000.0f);
      r.set_tn(100);
      r.set_n(spk[i].length);
      r.set_p(spk[i]);
      t.set_nrec(1);
      t.set_r(new nd_rec[] {r});
      // The first trial becomes the head of the list, and each later one is linked after the one
      // before it.
      if (prev == null) d.set_t(t);
      else prev.set_next(t);
      prev = t;
    }
    d.set_ntrial(spk.length);
    // Called after all trials are linked and counted, so the channel list is built from the
    // finished data.
    d.compute_chan_list();
    return d;
  }

  @Test
  public void raster_per_group_with_shared_axes() {
    plyt[] p = run("raster", "spk", 0, 1000);
    assertEquals(4, p.length);
    assertEquals("raster", p[0].get_ptype());
    assertEquals("direction=90", p[1].get_title());
    // The direction=90 group holds 4 trials, whose spike counts sum to 182.
    assertEquals(4, p[1].get_xn());
    int n = 0;
    for (int c : p[1].get_ia_cnt()) n += c;
    assertEquals(182, n);
    // Every group's plot uses the same x axis object, which ends at the window end of 1000.
    assertSame(p[0].get_xax(), p[3].get_xax());
    assertEquals(1000.0, p[0].get_xax().get_r2(), 1e-6);
    // A window drops the events outside it
    n = 0;
    // With the window 100 to 500, some but not all of the 182 spikes remain.
    for (int c : run("raster", "spk", 100, 500)[1].get_ia_cnt()) n += c;
    assertTrue(n > 0 && n < 182);
  }

  @Test
  public void psth_and_isi_per_group() {
    parlist par = ex.get_parlist("psth", "spk", null, 0, 1000, 0, 0, 1000.0f);
    // The default parameters give 50 bins. With binsize set to 100 there are 10 bins, whose rates
    // sum to 182 spikes / (4 trials × 0.1 s) = 455.
    assertEquals(50, ex.run_analysis(nd, par)[0].get_xn());
    par.set_name_to_val("binsize", "100");
    plyt[] p = ex.run_analysis(nd, par);
    assertEquals(10, p[1].get_xn());
    double sum = 0.0;
    for (double y : p[1].get_y()) sum += y;
    assertEquals(182 / 0.4, sum, 1e-6);
    // Bin 9 sits at x = 900, the start of the last 100-wide bin.
    assertEquals(900.0, p[1].get_x()[9], 1e-9);
    assertEquals(201, run("isi", "spk", 0, 1000)[2].get_xn());
  }

  @Test
  public void rate_tuning_and_variance_against_mean() {
    plyt[] p = run("sr", "spk", 0, 1000);
    assertEquals(1, p.length);
    assertArrayEquals(new double[] {0, 90, 180, 270}, p[0].get_x(), 0.0);
    // These are mean counts in the 1 s window, so they equal rates in spikes per second. The z
    // values are standard errors: for direction 90, the variance 17 2/3 over 4 trials gives
    // sqrt(17.667) / sqrt(4).
    assertArrayEquals(new double[] {28.5, 45.5, 30.5, 11.0}, p[0].get_y(), 1e-9);
    assertEquals(1, p[0].get_ebar_flag());
    assertEquals(Math.sqrt(17.0 + 2.0 / 3.0) / 2.0, p[0].get_z()[1], 1e-9);

    p = run("var_vs_mean", "spk", 0, 1000);
    assertEquals("scatter", p[0].get_ptype());
    // The same means are plotted against the per-group variances as a scatter.
    assertArrayEquals(new double[] {28.5, 45.5, 30.5, 11.0}, p[0].get_x(), 1e-9);
    assertArrayEquals(new double[] {16.0 + 1.0 / 3.0, 17.0 + 2.0 / 3.0, 3.0, 6.0}, p[0].get_y(), 1e-9);
  }

  @Test
  public void continuous_channel_averages() {
    plyt[] p = run("plot", "lfp", 0, 1000);
    assertEquals(4, p.length);
    assertEquals(1000, p[0].get_xn());
    p = run("avg_x", "lfp", 0, 1000);
    assertEquals(1, p.length);
    // avg_x reduces each of the 4 groups to one point with an error bar.
    assertEquals(4, p[0].get_xn());
    assertEquals(1, p[0].get_ebar_flag());
  }

  @Test
  public void what_cannot_be_computed_gives_an_error() {
    // A spike analysis on a continuous channel, a continuous analysis on a spike channel and a
    // missing channel each give null.
    assertNull(run("psth", "lfp", 0, 1000));
    assertEquals("Analysis psth does not apply to channel lfp", ex.get_err_string());
    assertNull(run("plot", "spk", 0, 1000));
    assertNull(run("raster", "none", 0, 1000));
    // A window starting at 1000 lies past the lfp data, and the message names the first group that
    // failed.
    assertNull(run("plot", "lfp", 1000, 100));
    assertEquals("direction=0:  Analysis window contains no data", ex.get_err_string());
    assertNull(run("avg_x", "lfp", 500, 1000));
    assertNotNull(run("plot", "lfp", 0, 1000));
    // A successful run clears the previous error string.
    assertNull(ex.get_err_string());
  }

  @Test
  public void without_a_variable_all_trials_form_one_group() {
    ndata d = make(new String[0], new String[2][0], new int[][] {{1, 2}, {3}});
    // With no variables every trial falls into one group titled all. The rate is (2 + 1) spikes /
    // 2 trials / 0.1 s = 15.
    plyt[] p = ex.run_analysis(d, ex.get_parlist("sr", "spk", null, 0, 100, 0, 0, 1000.0f));
    assertEquals(1, p[0].get_xn());
    assertEquals(15.0, p[0].get_y()[0], 1e-9);
    assertEquals("all", ex.run_analysis(d, ex.get_parlist("raster", "spk", null, 0, 100, 0, 0, 1000.0f))[0].get_title());
  }

  @Test
  public void a_trial_without_the_variable_is_an_error() {
    ndata d = make(new String[] {"ori"}, new String[][] {{"0"}, {"90"}}, new int[][] {{1}, {2}});
    // Setting nparam to 0 leaves trial 1 without the ori value, so grouping finds no value for it.
    d.get_t(1).set_nparam(0);
    assertNull(ex.run_analysis(d, ex.get_parlist("raster", "spk", null, 0, 100, 0, 0, 1000.0f)));
    assertEquals("Parameter value not found", ex.get_err_string());
  }

  @Test
  public void the_primary_variable() {
    String[][] val = {{"1", "5"}, {"2", "6"}, {"1", "7"}};
    int[][] spk = {{}, {}, {}};
    // With ori and sf, sf is marked; it takes a new value in every trial while ori repeats.
    // Renaming sf to seed moves the mark to ori, and with seed and sf it falls on sf. With no
    // variables var_primary returns null.
    assertArrayEquals(new boolean[] {false, true}, ex.var_primary(make(new String[] {"ori", "sf"}, val, spk)));
    assertArrayEquals(new boolean[] {true, false}, ex.var_primary(make(new String[] {"ori", "seed"}, val, spk)));
    assertArrayEquals(new boolean[] {false, true}, ex.var_primary(make(new String[] {"seed", "sf"}, val, spk)));
    assertArrayEquals(new boolean[] {false, true, false},
      ex.var_primary(make(new String[] {"seed", "sf", "x"}, new String[][] {{"1", "2", "3"}}, new int[][] {{}})));
    assertNull(ex.var_primary(make(new String[0], new String[1][0], new int[][] {{}})));
    // An unknown analysis type gives no parameter list.
    assertNull(ex.get_parlist("none", "spk", null, 0, 1, 0, 0, 1.0f));
  }
}
