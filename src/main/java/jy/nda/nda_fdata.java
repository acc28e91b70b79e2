package jy.nda;

import jy.nd.nd_rec;
import jy.nd.ndata;
import jy.nd.ndgroup;
import jy.wyu.wyu_num;

// A class for storing and using floating point data (e.g. LFPs)
// This is very similar to sarray

public class nda_fdata {

  // Data members
  private String   name    = null;
  private int      n       = 0;      // Number of trials
  private int[]    cnt     = null;   // Number of elements on each trial (NOT samples from analysis window)
  private float[][] f      = null;   // 2D array where f[trial][sample]
  private String[] tname  = null;   // Name of each trial
  private double sampling = 0.0;    // Sampling rate in Hz

  // Analysis window metadata
  private int an_t0 = 0;
  private int an_tn = 0;

  // Error
  private String err_str;

  // Initialize
  public nda_fdata() {};

  // Initialize from a group, reading a particular channel.
  // Default analysis window is the full trial.
  public nda_fdata(ndata data, ndgroup grp, int gidx, String ch_name) {
    this();
    boolean st_sam = true;

    // Rows are sized for trials that carry the channel, and idx advances only on those.
    n = data.count_chan_in_group(grp, gidx, ch_name);
    f = new float[n][];
    cnt = new int[n];
    tname = new String[n];
    name = grp.get_name(gidx);

    // Read the data from the new group
    int g_n = grp.get_cnt(gidx);
    int idx = 0;
    for (int i = 0; i < g_n; i++) {
      int tn = grp.get_tnum(gidx, i);
      nd_rec rec = data.get_t(tn).get_rec(ch_name);
      if (rec != null) {
        f[idx] = rec.get_x();
        cnt[idx] = rec.get_tn();
        tname[idx] = grp.get_name(gidx) + tn;

        // Set sampling rate from the first trial; later trials are checked for a mismatch
        if (st_sam) {
          // The first trial found fixes sampling. Mismatched rates or lengths only set err_str,
          // which keeps just the last message, and loading continues.
          sampling = rec.get_sampling();
          st_sam = false;
        } else {
          if (sampling != rec.get_sampling()) {
            err_str = "Sampling mismatch: " + rec.get_sampling();
          }
        }

        // Require all trials to be the same length
        if (i > 0 && cnt[idx] != cnt[0]) {
          err_str = "Data length mismatch on trial " + tn + "  " + cnt[idx] + " != " + cnt[0];
        }
        idx++;
      } else {
        err_str = "Channel " + ch_name + " not found in trial " + tn;
      }
    }

    // The default window is the first stored trial's length. With no trials found, an_tn stays 0.
    if (idx > 0)
      an_tn = cnt[0];
  }

  // Print to screen
  public void print () {
    System.out.println("Sampling: " + sampling);
    System.out.println("   an_t0: " + an_t0);
    System.out.println("   an_tn: " + an_tn);
    for (int i = 0; i < n; i++) {
      if (tname == null) {
        System.out.println("Trial " + i + " has " + cnt[i] + " values:");
      } else {
        System.out.println("Trial " + i + " has " + cnt[i] + " values." + "  Name: " + tname[i]);
      }
      for (int j = 0; j < cnt[i]; j++) {
        System.out.print(" " + f[i][j]);
      }
      System.out.println("");
    }
  }

  // Get data members
  public String get_name()   { return name; }
  public int get_n()         { return n; }
  public int[] get_cnt()     { return cnt; }
  public float[][] get_f()     { return f; }
  public String[] get_tname() { return tname; }
  public double get_sampling() { return sampling; }
  public int get_an_t0()     { return an_t0; }
  public int get_an_tn()     { return an_tn; }
  public String get_error()  { return err_str; }

  // Set data members
  public void set_name(String name)       { this.name = name; }
  public void set_sampling(double sam)    { sampling = sam; }
  public void set_an_t0(int t)            { an_t0 = t; }
  public void set_an_tn(int tn)           { an_tn = tn; }

  // Averaging
  // Return a time series array (from analysis window) averaged over all trials
  public double[] avg() {
    // Check that the analysis window is not out of bounds
    int t0 = an_t0;
    int tn;
    // Only cnt[0] bounds the window, so every trial is assumed to be at least as long as the
    // first. cnt[0] 1000, an_t0 900 and an_tn 200 clip tn to 100. With no trials, the error
    // below is set.
    if (n > 0 && an_t0 + an_tn > cnt[0]) {
      tn = cnt[0] - t0;
      if (tn <= 0) {
        err_str = "Analysis window contains no data";
        return null;
      }
    } else {
      tn = an_tn;
    }

    double[] a;
    if (n == 1) {
      a = new double[tn];
      for (int i = 0; i < tn; i++) {
        a[i] = (double) f[0][t0 + i];
      }
    } else if (n > 1) {
      a = new double[tn];
      for (int i = 0; i < tn; i++) {
        a[i] = 0.0f;
      }
      for (int i = 0; i < n; i++) {
        for (int j = 0; j < tn; j++) {
          a[j] += f[i][t0 + j];
        }
      }
      for (int i = 0; i < tn; i++) {
        a[i] /= n;
      }
    } else {
      err_str = "Number of trials <= 0";
      a = null;
    }
    return a;
  }

  // Average over all trials and all samples in the analysis window.
  // Returns an array of 4 doubles: mean, standard deviation, standard error and sample count.
  public double[] avg_2d() {

    // With no trials, the result is all zeros: no samples were pooled.
    // Add up all the amplitudes for every data point
    int t0 = an_t0;
    int tn = an_t0 + an_tn;
    double xsum = 0.0f;
    int avg_n = 0;
    for (int i = 0; i < n; i++) {
      // Every trial must cover the whole window, or nothing is returned.
      if (tn > cnt[i]) {
        err_str = "AVG_2D: Analysis window error";
        return null;
      }
      for (int j = t0; j < tn; j++) {
        xsum += f[i][j];
      }
      // avg_n ends as n * an_tn, the number of samples pooled.
      avg_n += an_tn;
    }

    // Calculate the final result
    if (avg_n > 0) {
      xsum /= (double) avg_n;
    }

    // Calculate standard deviation
    double sd_x = 0.0;
    double sem = 0.0;
    if (avg_n > 1) {
      for (int i = 0; i < n; i++) {
        for (int j = t0; j < tn; j++) {
          sd_x += ((double) f[i][j] - xsum) * ((double) f[i][j] - xsum);
        }
      }
      // This is the sample standard deviation over all pooled points (avg_n - 1), while the
      // standard error divides by the square root of the trial count n.
      sd_x = Math.sqrt(sd_x / (double) (avg_n - 1));
      sem = sd_x / Math.sqrt(n);
    }

    // Return a list of double values
    double[] ret = new double[4];
    ret[0] = xsum;
    ret[1] = sd_x;
    ret[2] = sem;
    ret[3] = avg_n;

    return ret;
  }

  // Find the average (DC level) for each trial, then calculate summary statistics
  public double[] avg_dc() {

    // Find the average for each trial
    int avg_n = n;
    double f_avg[] = new double[avg_n];
    int t0 = an_t0;
    int tn = an_t0 + an_tn;
    for (int i = 0; i < n; i++) {
      // One trial that is too short makes the whole call return null.
      if (t0 < 0 || tn > cnt[i]) {
        err_str = "Analysis window error";
        return null;
      }
      double xsum = 0.0f;
      for (int j = t0; j < tn; j++) {
        xsum += f[i][j];
      }
      f_avg[i] = xsum / an_tn;
    }

    // Calculate summary statistics
    wyu_num stat = new wyu_num();
    return stat.array_stat(f_avg);
  }

  // Find the first Fourier coeffient for each trial, then calculate summary statistics
  public double[] avg_f1(double tf_hz, int cyc) {

    // an_res / cyc is the number of samples per cycle: tf_hz 2, sampling 1000 and cyc 1 give
    // 500.
    double an_res = sampling / tf_hz;

    double f_f1[] = new double[n];
    double f1_phase[] = new double[n];

    // Calculate the fourier coefficients on each trial
    int t0 = an_t0;
    int tn = an_t0 + an_tn;
    for (int j = 0; j < n; j++) {
      double fr = 0.0;
      double fi = 0.0;
      if (t0 < 0 || tn > cnt[j]) {
        err_str = "Analysis window error";
        return null;
      }
      for (int i = t0; i < tn; i++) {
        // The phase uses the absolute sample index, so it is referenced to the trial start, not to
        // an_t0.
        double temp = (i / (an_res / (double) cyc)) * 2.0 * Math.PI;
        fi += 2.0 * Math.sin(temp) * (double) f[j][i];
        fr += 2.0 * Math.cos(temp) * (double) f[j][i];
        // Real and imaginary components of each point
      }
      // Scaling by 2 / an_tn makes a sinusoid of amplitude A come out as about A.
      fr /= an_tn;
      fi /= an_tn;
      f_f1[j] = Math.sqrt(fi * fi + fr * fr);
      f1_phase[j] = Math.atan2(fi, fr) * 180.0 / Math.PI;
    }

    // Calculate summary statistics
    wyu_num stat = new wyu_num();
    return stat.array_stat(f_f1);

  }

}
