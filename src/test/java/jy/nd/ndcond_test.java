package jy.nd;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class ndcond_test {

  /**
   * Shared by all the tests, which only read it.
   */
  static ndata nd;

  @BeforeClass
  public static void read() throws Exception {
    nd = ndio_test.read_sample();
  }

  // The directions of the trials that the conditions keep, in trial order.
  static String kept(String... cond) {
    ndcond c = new ndcond();
    for (String s : cond) c.add(s);
    // 'i' compares direction as a whole number.
    ndindex ndx = new ndindex(nd, c, "direction", 'i');
    String r = "";
    for (int k = 0; k < ndx.get_ntr(); k ++) r += " " + nd.get_var_val_trial("direction", ndx.get_tnum()[k]);
    return r.trim();
  }

  @Test
  public void conditions_select_trials() {
    // With no condition all 16 trials are kept, in file order; each case below keeps a subset of
    // this list.
    assertEquals("0 180 0 270 90 90 0 180 90 180 270 0 270 270 180 90", kept());
    assertEquals("90 90 90 90", kept("param_val direction 90"));
    // Both ends count, so 90 and 180 are both kept.
    assertEquals("180 90 90 180 90 180 180 90", kept("param_range direction 90 180"));
    // 45 matches no trial and adds nothing.
    assertEquals("0 0 270 0 270 0 270 270", kept("param_list direction 0 270 45"));
    // Trial numbers count from 0 and the range includes both ends, giving trials 2, 3 and 4.
    assertEquals("0 270 90", kept("trial_range 2 4"));
    assertEquals("270", kept("trial_number 3"));
    // odd keeps trials 1, 3, up to 15; last is trial 15.
    assertEquals("180 270 90 180 180 0 270 90", kept("trial_type odd"));
    assertEquals("90", kept("trial_type last"));
    // Conditions combine as AND
    assertEquals("0 0 0 270 270", kept("param_list direction 0 270", "trial_type even"));
    // A condition in the wrong form is dropped
    assertEquals(16, kept("param_range direction 90", "param_list direction", "trial_number").split(" ").length);
  }

  @Test
  public void trials_are_sorted_and_grouped_by_value() {
    ndgroup g = new ndgroup(nd, new ndindex(nd, new ndcond(), "direction", 'i'));
    assertEquals(4, g.get_n());
    String[] v = {"0", "90", "180", "270"};
    for (int i = 0; i < 4; i ++) {
      assertEquals("direction=" + v[i], g.get_name(i));
      assertEquals(4, g.get_cnt(i));
      for (int t : g.get_tnum_i(i)) assertEquals(v[i], nd.get_var_val_trial("direction", t));
    }
    // An index past the last group gives -1.
    assertEquals(-1, g.get_cnt(4));
    assertEquals(4, g.get_cnt_min());

    // As text the values sort in order of first appearance
    g = new ndgroup(nd, new ndindex(nd, new ndcond(), "direction", 'c'));
    assertEquals("direction=0", g.get_name(0));
    // Here first appearance and text order agree: 0, 180, 270, 90.
    assertEquals("direction=180", g.get_name(1));

    // With no variable all trials form one group
    g = new ndgroup(nd, new ndindex(nd, new ndcond(), new ArrayList<String>(), new char[0]));
    assertEquals(1, g.get_n());
    assertEquals(16, g.get_cnt(0));

    // With no trials there is no group
    ndcond c = new ndcond();
    // A start after the end keeps no trial.
    c.add("trial_range 5 2");
    assertEquals(0, new ndgroup(nd, new ndindex(nd, c, "direction", 'i')).get_n());
  }
}
