/*
 * Tests ndio on data/sample.nd: the constants, variables, channels, records and event-code table
 * it reads, and the null result with an error that it gives for truncated copies and a missing
 * file. They also drive ndio_dialog, run by ndio_worker, on the event thread and read the outcome
 * from its label. read_sample is shared with ndcond_test, and the dialog helpers use
 * ndtool_test.all to find components.
 */
package jy.nd;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ndio_test {

  static URL sample() throws Exception {
    // The path is relative to the working directory the tests run in.
    return new File("data/sample.nd").toURI().toURL();
  }

  static ndata read_sample() throws Exception {
    return new ndio().read_nd(sample());
  }

  // A copy of the sample cut to n bytes.
  static File cut_sample(int n) throws Exception {
    File f = File.createTempFile("cut", ".nd");
    f.deleteOnExit();
    // Arrays.copyOf keeps the first n bytes; the temporary file is deleted when the JVM exits.
    Files.write(f.toPath(), Arrays.copyOf(Files.readAllBytes(new File("data/sample.nd").toPath()), n));
    return f;
  }

  @Test
  public void reads_the_sample_file() throws Exception {
    ndata nd = read_sample();
    assertEquals("sample", nd.get_ndtype());
    assertEquals(16, nd.get_ntrial());
    assertEquals(Arrays.asList("spk", "lfp", "codes"), nd.get_chan_list());
    assertEquals("sine", nd.get_const_val("stim_type"));
    assertEquals(64, nd.get_const_int("MOO_tn"));
    assertEquals(0.002, nd.get_const_dbl("MOO_tscale"), 1e-9);
    assertEquals("direction", nd.get_vname(0));
    assertEquals('i', nd.get_vtype("direction"));
    // Trials are numbered from 0, so trial 1 is the second trial.
    assertEquals("180", nd.get_var_val_trial("direction", 1));
    assertEquals(Arrays.asList("0", "180", "270", "90"), nd.get_unique_var_values("direction"));
    assertEquals(0, nd.get_chan_type("spk"));
    assertEquals(1, nd.get_chan_type("lfp"));
    assertEquals(1000.0, nd.get_chan_sampling("lfp"), 0.0);
    assertEquals(999, nd.get_chan_tfin_max("lfp"));
    nd_rec r = nd.get_t(0).get_rec("spk");
    assertEquals(28, r.get_n());
    assertEquals(82, r.get_p()[1]);
    assertEquals(1000, nd.get_t(15).get_rec("lfp").get_x().length);
    assertNull(nd.get_t(0).get_rec("none"));
    // Only trials 0 to 15 exist, so index 16 gives null.
    assertNull(nd.get_t(16));

    nd_ect[] ect = nd.get_table();
    assertEquals(1, ect.length);
    assertEquals("events", ect[0].get_tname());
    assertEquals(0, ect[0].get_tnum());
    assertEquals(3, ect[0].get_n());
    assertArrayEquals(new String[] {"stim_on", "stim_off", "reward"}, ect[0].get_ev_name());
    assertArrayEquals(new int[] {10, 11, 20}, ect[0].get_ev_num());
  }

  /**
   * The timeout makes the test fail rather than hang if reading truncated input does not end.
   */
  @Test(timeout = 10000)
  public void an_empty_or_short_file_gives_null_and_an_error() throws Exception {
    for (int n : new int[] {0, 3, 200, 30000}) {
      ndio io = new ndio();
      assertNull("cut at " + n, io.read_nd(cut_sample(n).toURI().toURL()));
      assertNotNull(io.get_err_string());
      assertTrue(io.get_status() < 0);
    }
  }

  @Test
  public void a_missing_file_gives_null() throws Exception {
    ndio io = new ndio();
    assertNull(io.read_nd(new File("data/none.nd").toURI().toURL()));
    assertEquals("Could not open input stream.", io.get_err_string());
  }

  // ------- ndio_dialog, run by ndio_worker

  static ndio_dialog dialog_on(String fname) throws Exception {
    final ndio_dialog[] d = new ndio_dialog[1];
    URL base = new File(".").toURI().toURL();
    // The dialog is built on the event thread; the one-element array carries it out of the lambda,
    // which can only capture effectively final locals.
    SwingUtilities.invokeAndWait(() -> d[0] = new ndio_dialog(null, base, fname, 320, 128));
    return d[0];
  }

  // The dialog's line once it holds 'end', read after the event thread has finished its work.
  static String wait_label(ndio_dialog d, String end) throws Exception {
    JLabel lab = ndtool_test.all(d.getContentPane(), JLabel.class).get(0);
    while (!lab.getText().contains(end)) Thread.sleep(20);
    // An empty task waits until the event thread has run everything queued before it, so the
    // returned text and the dialog's state are settled.
    SwingUtilities.invokeAndWait(() -> { });
    return lab.getText();
  }

  @Test(timeout = 20000)
  public void the_dialog_counts_trials_channels_and_spikes() throws Exception {
    ndio_dialog d = dialog_on("data/sample.nd");
    // 462 is the sum of the event counts of all type-0 records over the 16 trials, the same sum
    // ndio_worker adds up.
    assertEquals("16 trials, 3 channels, 462 spikes", wait_label(d, "spikes"));
    assertEquals(16, d.get_nd().get_ntrial());
    assertEquals("data/sample.nd", d.get_nd().get_filename());
    assertFalse(d.isVisible());
  }

  @Test(timeout = 20000)
  public void the_dialog_fails_at_once_on_an_empty_file() throws Exception {
    // A full file URI is passed as the name, in place of a path relative to the base.
    ndio_dialog d = dialog_on(cut_sample(0).toURI().toString());
    assertEquals("Failed while reading file.", wait_label(d, "Failed"));
    JButton b = ndtool_test.all(d.getContentPane(), JButton.class).get(0);
    assertEquals("Close", b.getText());
    assertTrue(b.isEnabled());
    assertNull(d.get_nd());
    // A failed read is not reported as a cancel.
    assertFalse(d.get_cancel());
  }
}
