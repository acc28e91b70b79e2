package jy.nd;

import static org.junit.Assert.*;

import org.junit.Test;

public class sarray_test {

  @Test
  public void one_train_counts_and_bins_at_its_sampling_rate() {
    // Window 0..99 at 1000 Hz, so 120 lies outside it
    sarray sa = new sarray(new int[] {5, 10, 15, 120, 999}, 4, 0, 100, 1000.0);
    // Four spikes are given and 120 lies outside the window, so 5, 10 and 15 are counted.
    assertEquals(1, sa.get_n());
    assertEquals(1000.0, sa.get_sampling(), 0.0);
    assertEquals(3, sa.count_spikes(0));
    assertEquals(3.0f, sa.mean_spike_count(), 0.0f);
    assertEquals(30.0, sa.spike_stat_rate()[0], 1e-9);          // 3 spikes in 0.1 s
    assertEquals(3.0, sa.spike_stat_count()[0], 1e-9);
    // 100 samples in 30-sample bins make 4 bins; all 3 spikes fall in bin 0: 3 / 0.03 s = 100 Hz.
    assertArrayEquals(new double[] {100.0, 0.0, 0.0, 0.0}, sa.psth(30), 1e-9);   // 0.03 s bins
    double[] p = sa.psth(10);
    assertEquals(10, p.length);
    assertEquals(100.0, p[0], 1e-9);
    // Bin 0 holds spike 5 (1 / 0.01 s = 100); bin 1 holds 10 and 15 (200).
    assertEquals(200.0, p[1], 1e-9);
  }

  @Test
  public void psth_and_spike_probability_pool_the_trials_of_a_group() throws Exception {
    ndata nd = ndio_test.read_sample();
    ndgroup g = new ndgroup(nd, new ndindex(nd, new ndcond(), "direction", 'i'));
    sarray sa = new sarray(nd, g, 1, "spk", 0, 1000);       // direction 90: 51+46+44+41 spikes
    assertEquals(4, sa.get_n());
    assertEquals(45.5f, sa.mean_spike_count(), 1e-6f);
    double sum = 0.0;
    for (double r : sa.psth(100)) sum += r;
    // Rates summed over bins: 182 spikes / (4 trials × 0.1 s) = 455.
    assertEquals(182 / (4 * 0.1), sum, 1e-9);
    float p = 0.0f;
    for (float x : sa.psth_prob(0)) p += x;
    assertEquals(182 / 4.0f, p, 1e-3f);
    assertEquals(2048, sa.psth_prob(1).length);
    double[] c = sa.spike_stat_count();
    // Counts 51, 46, 44, 41 about 45.5 give squares summing to 53, and 53 / 3 = 17.67; c[1] is its
    // square root.
    assertEquals(17.0 + 2.0 / 3.0, c[1] * c[1], 1e-9);
    // c[3] is the number of trials.
    assertEquals(4.0, c[3], 0.0);
    // Without a window, the first record's 0..1000
    assertEquals(45.5f, new sarray(nd, g, 1, "spk").mean_spike_count(), 1e-6f);
    // A group without the channel has no trains
    assertEquals(0, new sarray(nd, g, 1, "none").get_n());
  }

  @Test
  public void isi_keeps_intervals_inside_the_window() {
    sarray sa = new sarray(new int[] {95, 105, 112, 130, 150, 199, 201}, 7, 100, 100, 1000.0);
    float[] isi = sa.isi(20, 0);
    assertEquals(21, isi.length);
    // 105-112 (7), 112-130 (18), 130-150 (20); 95-105 starts before and 199-201 ends after
    // the window, 150-199 is longer than 20
    assertEquals(1.0f, isi[7], 0.0f);
    assertEquals(1.0f, isi[18], 0.0f);
    assertEquals(1.0f, isi[20], 0.0f);
    assertEquals(0.0f, isi[10], 0.0f);
    // Mode 2 gives each bin as a percentage: 1 of the 3 kept intervals is 33.3.
    assertEquals(100.0f / 3.0f, sa.isi(20, 2)[7], 1e-4f);
  }

  @Test
  public void f1_of_a_train_locked_to_the_cycle() {
    // One spike every 100 samples, all at the same phase of a 100-sample cycle
    int[] s = {100, 200, 300, 400, 500, 600, 700, 800, 900};
    sarray sa = new sarray(s, 9, 0, 1000, 1000.0);
    // Nine in-phase spikes in 1 s give 2 × 9 / 1 = 18, by the same rule as the 2 / 1 s case below.
    assertEquals(18.0, sa.spike_stat_f1(10, 1)[0], 1e-6);
    // Half a cycle apart, the spikes cancel
    assertEquals(0.0, new sarray(new int[] {100, 150}, 2, 0, 1000, 1000.0).spike_stat_f1(10, 1)[0], 1e-6);
    // A spike at the window start counts: 2 / 1 s at 1 Hz
    assertEquals(2.0, new sarray(new int[] {100}, 1, 100, 1000, 1000.0).spike_stat_f1(1, 1)[0], 1e-6);
  }
}
