/*
 * Builds default parameter lists for named analyses and runs one analysis over an ndata, returning
 * plyt plots built from onode trees. run_analysis picks the primary variable with var_primary,
 * groups the trials by it through ndindex and ndgroup, then computes each group's result with
 * sarray for spike channels or nda_fdata for continuous ones. It then derives shared axis ranges
 * across all plots and attaches them to the first plot. The fields nd, ndg and the sax_* values
 * are overwritten by each run_analysis call, and group_value reads nd and ndg, so it only gives
 * meaningful results during or after that call.
 */
package jy.nda;

import java.util.ArrayList;

import jy.nd.ndata;
import jy.nd.ndcond;
import jy.nd.ndgroup;
import jy.nd.ndindex;
import jy.nd.sarray;
import jy.onode.onode;
import jy.parlist.parlist;
import jy.plyt.plyt;
import jy.wyu.wyu_num;

public class nda_expert {
  /**
   * Set afresh by each run_analysis; group_value depends on nd and ndg holding the current data
   * and grouping.
   */
  private ndata nd;
  private ndcond ndc;
  private ndindex ndx;
  private ndgroup ndg;

  // Plotting
  private plyt pl[];

  /**
   * Shared axis ranges and division sizes, computed in run_analysis over every plot and written
   * only into the first plot's axis nodes.
   */
  private float  sax_x0, sax_x1;
  private float  sax_xdiv;
  private float  sax_y0, sax_y1;
  private float  sax_ydiv;
  private String sax_xlab;
  private String sax_ylab;

  // Extra routines
  private wyu_num   wynum;

  // Error
  private String err_string = null;

  private parlist get_parlist_init(int len, String atype, String ch0, String ch1, int an_t0, int an_tn, float sampling) {
    
    // The sampling rate is truncated, not rounded: 999.9 Hz is stored as "999".
    int imp_sam = (int) sampling;
    // Fills entries 0 to 5 for two-channel analyses, so len must be at least 6 and callers fill
    // entries 6 onward.
    parlist ret = new parlist(len);
    ret.set_nth_name_val(0, "atype",     atype, 0);
    ret.set_nth_name_val(1, "chan0",     ch0, 0);
    ret.set_nth_name_val(2, "chan1",     ch1, 0);
    ret.set_nth_name_val(3, "tsamp",     Integer.toString(imp_sam), 0);
    ret.set_nth_name_val(4, "t0",        Integer.toString(an_t0));
    ret.set_nth_name_val(5, "tn",        Integer.toString(an_tn));

    return ret;
  }

  private parlist get_parlist_init(int len, String atype, String ch0, int an_t0, int an_tn, float sampling) {

    int imp_sam = (int) sampling;
    // Single-channel form: fills entries 0 to 4, so callers add their own entries from index 5.
    parlist ret = new parlist(len);
    ret.set_nth_name_val(0, "atype",     atype, 0);
    ret.set_nth_name_val(1, "chan",      ch0, 0);
    ret.set_nth_name_val(2, "tsamp",     Integer.toString(imp_sam), 0);
    ret.set_nth_name_val(3, "t0",        Integer.toString(an_t0));
    ret.set_nth_name_val(4, "tn",        Integer.toString(an_tn));

    return ret;
  }

  // Return a parameter list appropriate to the class. NULL is a valid return value
  public parlist get_parlist(String atype, String chan0, String chan1, int an_t0, int an_tn, int dt, int init, float tsamp) {
    parlist ret = null;

    // Names are matched exactly and case-sensitively; an unrecognized atype leaves ret null.
    if (atype.compareTo("raster") == 0) {
      ret = get_parlist_init(6, atype, chan0, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(5, "stim_window", "0");
    } else if (atype.compareTo("xcorr") == 0) {
      ret = get_parlist_init(10, atype, chan0, chan1, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(6, "lag",        "150");
      ret.set_nth_name_val(7, "norm",       "gmsr");
      ret.set_nth_name_val(8, "sigma",      "1.0");
      ret.set_nth_name_val(9, "diff_flag",  "1");
    } else if (atype.compareTo("sc_corr") == 0) {
      ret = get_parlist_init(8, atype, chan0, chan1, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(6, "plot_type",  "scatter");
      ret.set_nth_name_val(7, "sigma",      "1.0");
    } else if (atype.compareTo("tuning_corr") == 0) {
      ret = get_parlist_init(7, atype, chan0, chan1, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(6, "plot_type",  "tuning");
    } else if (atype.compareTo("sr") == 0) {
      ret = get_parlist_init(5, atype, chan0, an_t0, an_tn, tsamp);
    } else if (atype.compareTo("psth") == 0) {
      ret = get_parlist_init(6, atype, chan0, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(5, "binsize",    "20"); // Smoothing kernel size
    } else if (atype.compareTo("pop_dyn") == 0) {
      ret = get_parlist_init(7, atype, chan0, an_t0, an_tn, tsamp);
      // dt and init are stored as given, unlike the fixed defaults of the other analyses.
      ret.set_nth_name_val(5, "dt",         Integer.toString(dt));
      ret.set_nth_name_val(6, "ti",         Integer.toString(init));
    } else if (atype.compareTo("sta") == 0) {
      ret = get_parlist_init(8, atype, chan0, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(5, "sta_t0",     "-120");
      ret.set_nth_name_val(6, "sta_tn",     "121");
      ret.set_nth_name_val(7, "sigma",      "0.0");
    } else if (atype.compareTo("sta_max") == 0) {
      ret = get_parlist_init(9, atype, chan0, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(5, "sta_t0",     "-120");
      ret.set_nth_name_val(6, "sta_tn",     "121");
      ret.set_nth_name_val(7, "sigma",      "0.0");
      ret.set_nth_name_val(8, "max_n",      "20");
    } else if (atype.compareTo("isi") == 0) {
      ret = get_parlist_init(6, atype, chan0, an_t0, an_tn, tsamp);
      ret.set_nth_name_val(5, "max_isi",    "200");
    } else if (atype.compareTo("var_vs_mean") == 0) {
      ret = get_parlist_init(5, atype, chan0, an_t0, an_tn, tsamp);
    } else if (atype.compareTo("plot") == 0) {
      ret = get_parlist_init(5, atype, chan0, an_t0, an_tn, tsamp);
    } else if (atype.compareTo("sr") == 0) {
      ret = get_parlist_init(5, atype, chan0, an_t0, an_tn, tsamp);
    } else if (atype.compareTo("avg_x") == 0) {
      ret = get_parlist_init(5, atype, chan0, an_t0, an_tn, tsamp);
    }

    return ret;
  }

  // Determine which variables are the primary variable and secondary variables
  // (i.e. repeated measure and housekeeping). Return the results in a boolean
  // array: 'false' is secondary, 'true' is primary.
  // If > 2 variables, the first variable is the primary variable unless it is "seed",
  // in which case the second one is.
  public boolean[] var_primary(ndata nd) {
    int nvar = nd.get_nvar();
    // A null result is read by run_analysis as having no variable, so all trials form one group.
    if (nvar < 1) {
      return null;
    }

    boolean[] ret = new boolean[nvar];
    int i;
    for (i = 0; i < nvar; i++) {
      ret[i] = false;
    }
    // The first variable is primary by default; the branches below can move it, but every non-null
    // result marks exactly one variable as primary.
    ret[0] = true; // The primary variable (a.k.a. repeated measure)
    if (nvar == 1) {
      return ret;
    }

    // Evaluate how many unique values there are for each variable
    String vname[] = nd.get_vname();
    if (nvar == 2) {
      // Example: if the first variable has 3 distinct values and the second has 5 and is not named
      // "seed", the second becomes primary. A first variable named "seed" always yields to the
      // second.
      ArrayList uval_f = nd.get_unique_var_values(vname[0]);
      ArrayList uval_s = nd.get_unique_var_values(vname[1]);
      if (uval_s.size() > uval_f.size() && vname[1].compareTo("seed") != 0) {
        ret[0] = false;
      }
      if (vname[0].compareTo("seed") == 0) {
        ret[0] = false;
      }
      ret[1] = !ret[0];
    } else {
      // With three or more variables, distinct-value counts are not consulted; only the "seed"
      // name can move primary status to the second variable.
      if (vname[0].compareTo("seed") == 0) {
        ret[0] = false;
        ret[1] = true;
      }
    }

    return ret;
  }

  // Run, for nd, the analysis that 'par' (from get_parlist) names, on its channel and its window
  // t0, tn (in samples). The trials are grouped by the primary variable, or all taken as one group
  // when there is no variable. The plots are returned and kept in pl[]; null, with err_string set,
  // when the analysis cannot be done.
  public plyt[] run_analysis(ndata nd, parlist par) {
    // Clearing pl and err_string first keeps an earlier run's plots or error from surviving a
    // failed run.
    this.nd = nd;
    pl = null;
    err_string = null;
    wynum = new wyu_num();

    String atype = par.get_sval("atype");
    String chan = par.get_sval("chan");
    int an_t0 = par.get_ival("t0");
    int an_tn = par.get_ival("tn");
    // plot and avg_x need a continuous channel (type 1), and every other analysis needs a type
    // other than 1; type -1 is always rejected.
    boolean cont = atype.compareTo("plot") == 0 || atype.compareTo("avg_x") == 0;
    int rtype = nd.get_chan_type(chan);
    if (rtype == -1 || cont != (rtype == 1)) {
      err_string = "Analysis " + atype + " does not apply to channel " + chan;
      return null;
    }
    // At 1000 Hz this is 1.0 ms per sample, at 500 Hz it is 2.0; every sample time is multiplied
    // by it for the x values.
    double ms = 1000.0 / nd.get_chan_sampling(chan);   // ms per sample

    // Group the trials
    ndc = new ndcond();
    ArrayList<String> vn = new ArrayList<String>();
    char[] vt = new char[0];
    boolean[] vp = var_primary(nd);
    // var_primary marks at most one variable, so vn gets at most one name and vt holds that
    // variable's single type character.
    for (int i = 0; vp != null && i < vp.length; i++) {
      if (vp[i]) {
        vn.add(nd.get_vname(i));
        vt = new char[] {nd.get_vtype(i)};
      }
    }
    ndx = new ndindex(nd, ndc, vn, vt);
    if (ndx.get_err_string() != null) {
      err_string = ndx.get_err_string();
      return null;
    }
    ndg = new ndgroup(nd, ndx);
    int ng = ndg.get_n();
    if (ng < 1) {
      err_string = "No trials to analyze";
      return null;
    }

    // One plot per group, or for sr, var_vs_mean and avg_x one plot with a point per group
    boolean one = atype.compareTo("sr") == 0 || atype.compareTo("var_vs_mean") == 0
      || atype.compareTo("avg_x") == 0;
    String ptype = "normal";
    if (atype.compareTo("raster") == 0)      ptype = "raster";
    if (atype.compareTo("var_vs_mean") == 0) ptype = "scatter";
    int np = one ? 1 : ng;
    // In one-plot mode, px holds one x per group, py the group means and pz the standard errors
    // used as error bars.
    onode[] on = new onode[np];
    double[][] px = new double[np][];
    double[][] py = new double[np][];
    double[] pz = null;
    sax_xlab = "Time (ms)";
    if (one) {
      on[0] = plot_node(ptype, atype);
      px[0] = new double[ng];
      py[0] = new double[ng];
      pz = new double[ng];
      sax_xlab = vn.isEmpty() ? "all" : vn.get(0);
    }

    for (int gi = 0; gi < ng; gi++) {
      // A group without a name (no grouping variable) is titled "all".
      String gname = ndg.get_name(gi) == null ? "all" : ndg.get_name(gi);
      double[] st = null;           // mean, SD and SE of one group
      if (!one) on[gi] = plot_node(ptype, gname);
      else      px[0][gi] = group_value(gi, vn, vt);   // var_vs_mean puts the mean there
      if (cont) {
        nda_fdata fd = new nda_fdata(nd, ndg, gi, chan);
        fd.set_an_t0(an_t0);
        fd.set_an_tn(an_tn);
        if (one) st = fd.avg_dc();
        else     py[gi] = fd.avg();
        // Which result signals failure depends on the mode: st when one point is made per group,
        // py[gi] otherwise.
        if (one ? st == null : py[gi] == null) {
          err_string = gname + ":  " + fd.get_error();
          return null;
        }
        sax_ylab = "Average";
      } else {
        // Spike times stay in samples here; the conversion to ms happens only when x values are
        // built.
        sarray sa = new sarray(nd, ndg, gi, chan, an_t0, an_tn);
        if (atype.compareTo("raster") == 0) {
          // For rasters px and py hold only the extents, so the shared axes span the window and
          // the trial count. Example: t0 100 and tn 500 at 1000 Hz give 100 to 600 ms; the spikes
          // go into child "trial" nodes.
          px[gi] = new double[] {an_t0 * ms, (an_t0 + an_tn) * ms};
          py[gi] = new double[] {0.0, sa.get_n()};
          for (int k = 0; k < sa.get_n(); k++) {
            ArrayList<String> t = new ArrayList<String>();
            for (int j = 0; j < sa.get_cnt_i(k); j++) {
              int m = sa.get_s_i(k)[j];
              // The same half-open window as sarray, samples an_t0 up to an_t0 + an_tn - 1.
              if (m >= an_t0 && m < an_t0 + an_tn) t.add(Double.toString(m * ms));
            }
            onode tr = new onode("trial");
            tr.add_item("t", t.toArray(new String[0]));
            on[gi].add_child(tr);
          }
          sax_ylab = "Trial";
        } else if (atype.compareTo("psth") == 0) {
          int binsize = par.get_ival("binsize");
          py[gi] = sa.psth(binsize);
          px[gi] = new double[py[gi].length];
          // Each x is the bin's left edge: binsize 20, t0 0 at 1000 Hz gives 0, 20, 40 ms.
          for (int i = 0; i < px[gi].length; i++) px[gi][i] = (an_t0 + i * binsize) * ms;
          sax_ylab = "Rate (spikes/s)";
        } else if (atype.compareTo("isi") == 0) {
          // Mode 0 keeps raw counts; index i is an interval of i samples, so x is i times ms.
          float[] isi = sa.isi(par.get_ival("max_isi"), 0);
          px[gi] = new double[isi.length];
          py[gi] = new double[isi.length];
          for (int i = 0; i < isi.length; i++) {
            px[gi][i] = i * ms;
            py[gi][i] = isi[i];
          }
          sax_xlab = "Interval (ms)";
          sax_ylab = "Count";
        } else if (atype.compareTo("sr") == 0) {
          st = sa.spike_stat_rate();
          sax_ylab = "Rate (spikes/s)";
        } else if (atype.compareTo("var_vs_mean") == 0) {
          double[] sc = sa.spike_stat_count();
          // sc[1] is squared to give the variance on y, with zero error, while the mean count
          // overwrites the group value placed in px.
          st = new double[] {sc[1] * sc[1], 0.0, 0.0};
          px[0][gi] = sc[0];
          sax_xlab = "Mean count";
          sax_ylab = "Variance";
        } else {
          err_string = "Unknown analysis: " + atype;
          return null;
        }
      }
      if (one) {
        // st[0] is the mean and st[2] the standard error.
        py[0][gi] = st[0];
        pz[gi] = st[2];
      } else if (px[gi] == null) {
        px[gi] = new double[py[gi].length];
        for (int i = 0; i < px[gi].length; i++) px[gi][i] = (an_t0 + i) * ms;
      }
    }

    // Shared axes: the ranges over all plots, with y from 0 unless data lie below it
    sax_x0 = sax_x1 = (float) px[0][0];
    // y starts from 0, so the range always includes zero even when all data are positive.
    sax_y0 = sax_y1 = 0.0f;
    for (int i = 0; i < np; i++) {
      sax_x0 = Math.min(sax_x0, (float) wynum.array_min(px[i]));
      sax_x1 = Math.max(sax_x1, (float) wynum.array_max(px[i]));
      for (int j = 0; j < py[i].length; j++) {
        // pz is non-null only in one-plot mode, where plot 0's points line up with the groups, so
        // pz[j] is that point's error bar and widens the range by it.
        double e = (pz == null) ? 0.0 : pz[j];
        sax_y0 = Math.min(sax_y0, (float) (py[i][j] - e));
        sax_y1 = Math.max(sax_y1, (float) (py[i][j] + e));
      }
    }
    // Variance against mean is drawn from a mean of 0.
    if (atype.compareTo("var_vs_mean") == 0) sax_x0 = 0.0f;
    // A zero-width range, e.g. one point, is widened by 1 so nice_div gets a positive range.
    if (sax_x1 <= sax_x0) sax_x1 = sax_x0 + 1.0f;
    // Non-raster plots get 10% headroom: a y range of 0 to 50 becomes 0 to 55.
    if (sax_y1 <= sax_y0) sax_y1 = sax_y0 + 1.0f;
    else if (ptype.compareTo("raster") != 0) sax_y1 += 0.1f * (sax_y1 - sax_y0);
    sax_xdiv = nice_div(sax_x1 - sax_x0);
    sax_ydiv = nice_div(sax_y1 - sax_y0);
    // Ranges start and end on a division, so that the tics fall on round values
    sax_x0 = (float) (Math.floor(sax_x0 / sax_xdiv) * sax_xdiv);
    sax_x1 = (float) (Math.ceil(sax_x1 / sax_xdiv) * sax_xdiv);
    sax_y0 = (float) (Math.floor(sax_y0 / sax_ydiv) * sax_ydiv);
    sax_y1 = (float) (Math.ceil(sax_y1 / sax_ydiv) * sax_ydiv);

    pl = new plyt[np];
    for (int i = 0; i < np; i++) {
      // Raster plots carry their data in the trial child nodes, so x and y items are skipped; z
      // goes only on "normal" plots, not on the scatter.
      if (ptype.compareTo("raster") != 0) {
        on[i].add_item("x", to_str(px[i]));
        on[i].add_item("y", to_str(py[i]));
        if (pz != null && ptype.compareTo("normal") == 0) on[i].add_item("z", to_str(pz));
      }
      if (i == 0) {
        // Axis nodes go on the first plot only; later plots are built with pl[0] passed to plyt.
        on[0].add_child(axis_node("xaxis", sax_xlab, sax_x0, sax_x1, sax_xdiv));
        on[0].add_child(axis_node("yaxis", sax_ylab, sax_y0, sax_y1, sax_ydiv));
      }
      pl[i] = new plyt(on[i], (i == 0) ? null : pl[0]);
    }
    return pl;
  }

  /**
   * Null after a successful run_analysis.
   */
  public String get_err_string() {
    return err_string;
  }

  private onode plot_node(String ptype, String title) {
    onode on = new onode("plot");
    on.add_item("ptype", ptype);
    on.add_item("title", title);
    return on;
  }

  private onode axis_node(String otype, String label, float r0, float r1, float div) {
    onode on = new onode(otype);
    on.add_item("label", label);
    // The range is stored as two strings, low then high.
    on.add_item("range", Float.toString(r0), Float.toString(r1));
    on.add_item("div_size", Float.toString(div));
    return on;
  }

  // A division of 1, 2 or 5 times a power of ten that cuts the range in about five.
  private float nice_div(float range) {
    // Example: range 37 gives 7.4 per fifth, d 1 and f 7.4, so the division is 5; range 120 gives
    // d 10 and f 2.4, so 20. The range must be positive for log10.
    double d = Math.pow(10.0, Math.floor(Math.log10(range / 5.0)));
    double f = range / 5.0 / d;
    if (f < 1.5)      return (float) d;
    else if (f < 3.5) return (float) (2.0 * d);
    else if (f < 7.5) return (float) (5.0 * d);
    return (float) (10.0 * d);
  }

  // The group's value of the primary variable: its number, or the group index for a variable
  // whose values are not numbers, and 0 when there is no variable.
  private double group_value(int gi, ArrayList<String> vn, char[] vt) {
    if (vn.isEmpty()) return 0.0;
    // Variables of type 'c' are placed by group index 0, 1, 2 rather than by value.
    if (vt[0] == 'c') return gi;
    // Reads the value from the group's first trial; a value that is not a number makes parseDouble
    // throw NumberFormatException.
    return Double.parseDouble(nd.get_var_val_trial(vn.get(0), ndg.get_tnum(gi, 0)));
  }

  private String[] to_str(double[] d) {
    String[] s = new String[d.length];
    for (int i = 0; i < d.length; i++) s[i] = Double.toString(d[i]);
    return s;
  }

}
