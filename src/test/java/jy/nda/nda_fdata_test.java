/*
 * Checks nda_fdata's averages of the lfp channel over the trials of one direction group. It also
 * checks the errors given when the analysis window runs past the data or the channel is absent.
 * The data and the group are built once, grouping by direction; set_an_t0 and set_an_tn move the
 * window between calls on the same object.
 */
package jy.nda;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import jy.nd.ndata;
import jy.nd.ndcond;
import jy.nd.ndgroup;
import jy.nd.ndindex;
import jy.nd.ndio;

public class nda_fdata_test {

  static ndata nd;
  static ndgroup g;

  @BeforeClass
  public static void read() throws Exception {
    nd = new ndio().read_nd(new java.io.File("data/sample.nd").toURI().toURL());
    g = new ndgroup(nd, new ndindex(nd, new ndcond(), "direction", 'i'));
  }

  @Test
  public void averages_over_trials_and_window() {
    // Group 2 is direction 180, whose wave has gain 1.
    nda_fdata fd = new nda_fdata(nd, g, 2, "lfp");
    assertEquals(4, fd.get_n());
    assertEquals(1000, fd.get_an_tn());
    float[][] f = fd.get_f();
    fd.set_an_t0(10);
    fd.set_an_tn(20);
    double[] a = fd.avg();
    assertEquals(20, a.length);
    // The window now starts at sample 10 and is 20 long, so a[5] is the mean of sample 15 across
    // the 4 trials.
    assertEquals((f[0][15] + f[1][15] + f[2][15] + f[3][15]) / 4.0, a[5], 1e-6);

    double m = 0.0;
    for (int i = 0; i < 4; i ++) for (int j = 10; j < 30; j ++) m += f[i][j];
    assertEquals(m / 80, fd.avg_2d()[0], 1e-6);
    // avg_2d pools 4 trials × 20 samples = 80 values into one mean, while avg_dc reports 4, the
    // number of trials.
    assertEquals(80.0, fd.avg_2d()[3], 0.0);
    assertEquals(m / 80, fd.avg_dc()[0], 1e-6);
    assertEquals(4.0, fd.avg_dc()[3], 0.0);

    // An 8 Hz wave of amplitude 0.2 + gain, here gain 1 (direction 180)
    fd.set_an_t0(0);
    fd.set_an_tn(1000);
    assertEquals(1.2, fd.avg_f1(8, 1)[0], 0.05);
  }

  @Test
  public void a_window_past_the_data_is_an_error() {
    nda_fdata fd = new nda_fdata(nd, g, 0, "lfp");
    fd.set_an_t0(990);
    fd.set_an_tn(100);
    // From 990, only 10 of the requested 100 samples exist, so avg clips the window while avg_dc
    // and avg_2d give null.
    assertEquals(10, fd.avg().length);               // clipped to the data
    assertNull(fd.avg_dc());
    assertEquals("Analysis window error", fd.get_error());
    assertNull(fd.avg_2d());
    fd.set_an_t0(1000);
    assertNull(fd.avg());
    assertEquals("Analysis window contains no data", fd.get_error());

    // A channel in no trial of the group
    fd = new nda_fdata(nd, g, 0, "none");
    assertNull(fd.avg());
    assertEquals("Number of trials <= 0", fd.get_error());
    // With no trials, avg_2d still returns an array, with a count of 0.
    assertEquals(0.0, fd.avg_2d()[3], 0.0);
  }
}
