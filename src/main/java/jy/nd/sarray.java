package jy.nd;

import jy.wyu.wyu_num;

// A class for storing and using spike train data
// Data may or may not belong to a specific group or occur during a specific analysis window

public class sarray {

  // Data members
  private String  name    = null;
  private int     n       = 0;      // Number of spike trains
  private int[]   cnt     = null;   // Number of elements in each spike train
  private int[][] s       = null;   // Spike events: Each element is the time in samples,
                                    // s[n] is spike train n, s[n][m] is event m of spike train n
  private String[] tname  = null;   // Name of each trial
  private double sampling = 0.0;    // Sampling rate in Hz

  // Analysis window metadata
  private int an_t0 = 0;
  private int an_tn = 0;

  // Error
  private String err_str;

  // Initialize
  public sarray() {};

  // Initialize from a 1D spike train: one train at the given sampling rate.
  public sarray(int s_p[], int s_n, int an_t0, int an_tn, double sampling) {
    this();

    // Copies the first s_n values of s_p, so s_p must hold at least s_n entries.
    s = new int[1][s_n];
    for (int i = 0; i < s_n; i++) {
      s[0][i] = s_p[i];
    }
    cnt = new int[1];
    cnt[0] = s_n;
    n = 1;
    this.sampling = sampling;
    this.an_t0 = an_t0;
    this.an_tn = an_tn;
  }

  // Initialize from a group.
  // Store the data on a channel only if the trial has at least one spike train
  // belonging to that channel.
  // Default analysis window is the full trial: the first stored record's t0 and tn.
  public sarray(ndata data, ndgroup grp, int gidx, String ch_name) {
    this();
    init_from_group(data, grp, gidx, ch_name);
  }
  public sarray(ndata data, ndgroup grp, int gidx, String ch_name, int an_t0, int an_tn) {
    this();
    init_from_group(data, grp, gidx, ch_name);
    // Set after init_from_group, so this window replaces whatever the load left in place.
    set_an_t0(an_t0);
    set_an_tn(an_tn);
  }
  private void init_from_group(ndata data, ndgroup grp, int gidx, String ch_name) {
    boolean st_sam = true;

    // Rows are sized for trials that carry the channel. idx below advances only on those, so
    // trials without a record leave no gap.
    n = data.count_chan_in_group(grp, gidx, ch_name);
    s = new int[n][];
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
        s[idx] = rec.get_p();
        cnt[idx] = rec.get_n();
        tname[idx] = grp.get_name(gidx) + tn;

        // Set sampling rate from the first trial; later trials are checked for a mismatch
        if (st_sam) {
          // The first trial with the channel fixes sampling and the default window. Later rates
          // are compared exactly, only the last mismatch survives in err_str, and the data is kept
          // anyway.
          sampling = rec.get_sampling();
          an_t0 = rec.get_t0();
          an_tn = rec.get_tn();
          st_sam = false;
        } else {
          if (sampling != rec.get_sampling()) {
            err_str = "Sampling mismatch: " + rec.get_sampling();
          }
        }

        idx++;
      }
    }

  }

  // Print to screen
  public void print () {
    System.out.println("Sampling: " + sampling);
    System.out.println("   an_t0: " + an_t0);
    System.out.println("   an_tn: " + an_tn);
    for (int i = 0; i < n; i++) {
      if (tname == null) {
        System.out.println("Trial " + i + " has " + cnt[i] + " spikes:");
      } else {
        System.out.println("Trial " + i + " has " + cnt[i] + " spikes." + "  Name: " + tname[i]);
      }
      for (int j = 0; j < cnt[i]; j++) {
        System.out.print(" " + s[i][j]);
      }
      System.out.println("");
    }
  }

  // Get data members
  public String get_name()   { return name; }
  public int get_n()         { return n; }
  public int[] get_cnt()     { return cnt; }
  public int get_cnt_i(int i) {
    if (i < 0 || i >= n) {
      err_str = "GET_CNT_I  Spike train index out of bounds";
      return -1;
    }
    return cnt[i];
  }
  public int[][] get_s()     { return s; }
  public int[] get_s_i(int i) {
    if (i < 0 || i >= n) {
      err_str = "GET_S_I  Spike train index out of bounds";
      return null;
    }
    return s[i];
  }
  public String[] get_tname() { return tname; }
  public double get_sampling() { return sampling; }
  public int get_an_t0()     { return an_t0; }
  public int get_an_tn()     { return an_tn; }

  // Set data members
  public void set_name(String name)       { this.name = name; }
  public void set_sampling(double sam)    { sampling = sam; }
  public void set_an_t0(int t)            { an_t0 = t; }
  public void set_an_tn(int tn)           { an_tn = tn; }

  // Spike counts
  // Count the number of spikes in a single spike train
  public int count_spikes(int tidx) {
    // an_t0 + an_tn - 1 is the last sample that should be counted. This convention is matched in
    // psth() and psth_prob()
    int an_tz = an_t0 + an_tn - 1;

    int ret = 0;
    int len = cnt[tidx];
    // Example: an_t0 = 100 and an_tn = 50 count the spikes at samples 100 through 149.
    for (int i = 0; i < len; i++) {
      int m = s[tidx][i];
      if (m >= an_t0 && m <= an_tz) {
        ret++;
      }
    }

    return ret;
  }

  // Return an expanded (but not bounded) float version of a spike train
  // If flag_expand == 1, double the array size
  public float[] get_expanded_f (int tidx, int an_t0, int ret_len, int flag_expand) {

    // The an_t0 argument, not the field, sets the origin. Spikes at or past an_t0 + ret_len are
    // dropped even when the array is doubled, so the second half stays zero.
    float[] ret;
    if (flag_expand == 1) {
      ret = new float[2 * ret_len];
    } else {
      ret = new float[ret_len];
    }

    for (int i = 0; i < ret.length; i++) {
      ret[i] = 0.0f;
    }

    int len = cnt[tidx];
    for (int i = 0; i < len; i++) {
      int sidx = s[tidx][i] - an_t0;
      if (sidx >= 0 && sidx < ret_len)
        ret[sidx]++;
    }

    return ret;
  }

  // Compute the mean number of spikes during the analysis window over all trials
  public float mean_spike_count() {
    int an_tz = an_t0 + an_tn - 1;

    int tot_spikes = 0;
    for (int i = 0; i < n; i++) {
      int spike_len = cnt[i];
      for (int j = 0; j < spike_len; j++) {
        int m = s[i][j];
        if (m >= an_t0 && m <= an_tz) {
          tot_spikes++;
        }
      }
    }

    // With n == 0 this is 0f/0f, which gives NaN.
    return (float) tot_spikes / (float) n;
  }

  // Calculate summary statistics for spike train counts
  public double[] spike_stat_count() {

    int an_tz = an_t0 + an_tn - 1;

    // Find the spike counts on each trial
    double spike_cnt[] = new double[n];
    for (int i = 0; i < n; i++) {
      int spike_len = cnt[i];
      spike_cnt[i] = 0.0;
      for (int j = 0; j < spike_len; j++) {
        int m = s[i][j];
        if (m >= an_t0 && m <= an_tz) {
          spike_cnt[i]++;
        }
      }
    }

    return new wyu_num().array_stat(spike_cnt);
  }

  // Calculate summary statistics for spike train rate
  public double[] spike_stat_rate() {

    int an_tz = an_t0 + an_tn - 1;
    // Turns counts into rates: sampling 1000 Hz and an_tn 500 give 2.0, so 7 spikes become 14 Hz.
    double n_to_hz = sampling / an_tn;

    // Find the spike rate on every trial
    double spike_rate[] = new double[n];
    for (int i = 0; i < n; i++) {
      int spike_len = cnt[i];
      spike_rate[i] = 0.0;
      for (int j = 0; j < spike_len; j++) {
        int m = s[i][j];
        if (m >= an_t0 && m <= an_tz) {
          spike_rate[i]++;
        }
      }
      spike_rate[i] *= n_to_hz;
    }

    return new wyu_num().array_stat(spike_rate);
  }

  // Find the first Fourier coeffient for each trial, then calculate summary statistics
  public double[] spike_stat_f1(double tf_hz, int cyc) {

    // sampling / (tf_hz * cyc) is the number of samples per cycle. tf_hz 2, sampling 1000 and cyc
    // 1 give 500, so each sample advances the phase by 2π/500.
    double spike_f1[] = new double[n];
    // Phase increment per sample
    double phase_step = 2.0 * Math.PI * tf_hz * cyc / sampling;

    // Calculate the fourier coefficients on each trial
    for (int j = 0; j < n; j++) {
      double sr = 0.0;
      double si = 0.0;
      int spike_len = cnt[j];
      for (int i = 0; i < spike_len; i++) {
        double sn = s[j][i] - an_t0;
        // Offsets 0 through an_tn - 1 contribute.
        if (sn >= 0 && sn < an_tn) {
          double temp = sn * phase_step;
          si += Math.sin(temp);
          sr += Math.cos(temp);
        }
      }
      // Dividing by the window length in seconds puts the summed phasor in spikes per second, and
      // the factor 2 gives the one-sided amplitude.
      spike_f1[j] = 2.0 * Math.sqrt(sr * sr + si * si) / (an_tn / sampling);
    }

    // Calculate summary statistics
    wyu_num stat = new wyu_num();
    return stat.array_stat(spike_f1);
  }

  // Calculate a PSTH by averaging all spike trains. Bin size is given by 'kernel_n'
  public double[] psth(int kernel_n) {

    // Example: an_tn = 1010 and kernel_n = 20 give 51 bins, the last covering only offsets 1000 to
    // 1009.
    int psth_n = (an_tn + kernel_n - 1) / kernel_n; // Integer division rounding up
    double[] psth = new double[psth_n];
    int spike_len;

    // Initialize to zero
    for (int i = 0; i < psth_n; i++) 
      psth[i] = 0.0;

    // Add all the spikes, dividing into bins as we go
    for (int i = 0; i < n; i++) {
      spike_len = cnt[i];
      for (int j = 0; j < spike_len; j++) {
        int m = s[i][j] - an_t0;
        if (m >= 0 && m < an_tn) {
          // m is below an_tn, so bin_idx is at most psth_n - 1.
          int bin_idx = m / kernel_n;
          if (bin_idx > psth_n) {
            System.out.println("THIS SHOULD NOT HAPPEN");
          }
          psth[bin_idx]++;
        }
      }
    }

    // Normalize to spikes per second
    for (int i = 0; i < psth_n; i++)
      psth[i] = psth[i] / (kernel_n * n / sampling);

    // Each bin was divided by kernel_n * n / sampling, the seconds of data it pools. Kernel 20, 10
    // trials and 1000 Hz give 0.2 s, so 3 spikes read as 15 Hz.
    return psth;
  }

  // For each time bin in the analysis window, find the probability that a spike occurred
  // at that point of time in any trial. Only returns exact peri-stimulus time.
  public float[] psth_prob(int flag_expand) {

    float[] ret;
    if (flag_expand == 1) {
      // p is the smallest power of two not below an_tn. an_tn 300 gives p 512 and an array of
      // 1024.
      int p = 1;
      while (p < an_tn) p *= 2;
      ret = new float[2 * p];
    } else {
      ret = new float[an_tn];
    }
    int spike_len;

    // Initialize ret[] to zero
    for (int i = 0; i < ret.length; i++) {
      ret[i] = 0.0f;
    }

    // Check each spike, and add to ret[i]
    for (int i = 0; i < n; i++) {
      spike_len = cnt[i];
      for (int j = 0; j < spike_len; j++) {
        int m = s[i][j] - an_t0;
        if (m >= 0 && m < an_tn) {
          // Only the first an_tn entries are filled and normalized, so any padding beyond them
          // stays zero.
          ret[m]++;
        }
      }
    }

    // Normalize all data points by dividing by n
    for (int i = 0; i < an_tn; i++) {
      // Each value is the fraction of trials with a spike at that sample. With n == 0 the entries
      // become NaN.
      ret[i] /= (float) n;
    }

    return ret;
  }

  // Calculate inter-spike intervals (ISIs). Values in excess of max_lag are discarded.
  // MODE: 0 - Total spike counts     All counts are 'float' data type for compatability (n_isi should be an int)
  //       1 - Probability           Each data point = (total spike count for that lag) / (number of ISI)
  //       2 - Percent               Each data point = (100 * total spike count for that lag) / (number of ISI)   
  public float[] isi (int max_lag, int mode) {
    int id;
    // The index is the lag in samples, from 0 through max_lag.
    float[] isi = new float[max_lag+1];
    for (int i = 0; i <= max_lag; i++)
      isi[i] = 0.0f;
    int n_isi = 0;

    // An interval counts only if its first spike is at or after an_t0 and its second is before
    // an_t0 + an_tn. For example, spikes at 105 and 112 add one to isi[7].
    int a = an_t0 + an_tn;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < cnt[i] - 1; j++) {
        if (s[i][j] >= an_t0 && s[i][j+1] < a) { // Only consider ISI within the analysis window
          if ((id = s[i][j+1] - s[i][j]) < max_lag+1) {
            isi[id]++;
            n_isi++;
          }
        }
      }
    }

    // Change frequencies to probabilities or percentages
    if (mode == 1) {
      // Any mode other than 1 or 2 returns raw counts. If no interval qualified, n_isi is 0 and
      // modes 1 and 2 fill the array with NaN.
      for (int i = 0; i <= max_lag; i++)
        isi[i] = isi[i] / (float) n_isi;
    } else if (mode == 2) {
      float xpro = 100.0f / (float) n_isi;
      for (int i = 0; i <= max_lag; i++)
        isi[i] = isi[i] * xpro;
    }

    return isi;
  }

}
