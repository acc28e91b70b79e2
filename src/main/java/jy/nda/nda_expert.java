package jy.nda;

import java.util.ArrayList;

import jy.nd.ndata;
import jy.nd.ndcond;
import jy.nd.ndgroup;
import jy.nd.ndindex;
import jy.parlist.parlist;
import jy.plyt.plyt;
import jy.wyu.wyu_num;

public class nda_expert {
  private ndata nd;
  private ndcond ndc;
  private ndindex ndx;
  private ndgroup ndg;

  // Plotting
  private plyt pl[];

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

  /**
   * The two-channel form fills slots 0 to 5. len must exceed 5 so callers can add their own
   * entries from slot 6.
   */
  private parlist get_parlist_init(int len, String atype, String ch0, String ch1, int an_t0, int an_tn, float sampling) {
    
    // The rate is truncated, so 999.9 Hz is stored as "999".
    int imp_sam = (int) sampling;
    parlist ret = new parlist(len);
    ret.set_nth_name_val(0, "atype",     atype, 0);
    ret.set_nth_name_val(1, "chan0",     ch0, 0);
    ret.set_nth_name_val(2, "chan1",     ch1, 0);
    ret.set_nth_name_val(3, "tsamp",     Integer.toString(imp_sam), 0);
    ret.set_nth_name_val(4, "t0",        Integer.toString(an_t0));
    ret.set_nth_name_val(5, "tn",        Integer.toString(an_tn));

    return ret;
  }

  /**
   * The one-channel form fills slots 0 to 4, and extra entries start at slot 5.
   */
  private parlist get_parlist_init(int len, String atype, String ch0, int an_t0, int an_tn, float sampling) {

    int imp_sam = (int) sampling;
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
    // Each len is the base slot count plus the entries added after it: xcorr needs 6 + 4 = 10. An
    // unknown atype returns null, and a null atype throws NullPointerException.
    parlist ret = null;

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
      // dt and init are read only by this analysis type; the other types ignore them.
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
    // With no variables there is nothing to rank, so null is returned.
    int nvar = nd.get_nvar();
    if (nvar < 1) {
      return null;
    }

    boolean[] ret = new boolean[nvar];
    int i;
    for (i = 0; i < nvar; i++) {
      ret[i] = false;
    }
    ret[0] = true; // The primary variable (a.k.a. repeated measure)
    if (nvar == 1) {
      return ret;
    }

    // Evaluate how many unique values there are for each variable
    String vname[] = nd.get_vname();
    // Exactly one of the two variables ends up primary.
    if (nvar == 2) {
      ArrayList uval_f = nd.get_unique_var_values(vname[0]);
      ArrayList uval_s = nd.get_unique_var_values(vname[1]);
      if (uval_s.size() > uval_f.size() && vname[1].compareTo("seed") != 0) {
        ret[0] = false;
      }
      if (vname[1].compareTo("seed") == 0) {
        ret[0] = false;
      }
      ret[1] = !ret[0];
    } else {
      // With three or more variables, only the first or the second can be primary. When the first
      // is named "seed", the second takes over and the rest stay secondary.
      if (vname[0].compareTo("seed") == 0) {
        ret[0] = false;
        ret[1] = true;
      }
    }

    return ret;
  }

}
