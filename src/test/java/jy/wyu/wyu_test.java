/*
 * Tests the numeric helpers in wyu_num and wyu_fft and the readers wyu_read_list and
 * wyu_read_short. file() writes bytes to a temporary file, and stream() serves bytes from memory
 * through a custom URL handler whose stream reports 0 bytes available; both return URLs, the form
 * the readers take. Statistics, smoothing, correlation and sorting are checked against
 * hand-computed numbers. The power-law filter is checked against identity, scaling and smoothness
 * properties. The readers are checked on short known inputs and on requests past the end of the
 * data.
 */
package jy.wyu;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class wyu_test {

  /**
   * JUnit 4 makes a new test object for each test method, so each test gets its own instance.
   */
  wyu_num wn = new wyu_num();

  static URL file(byte[] b) throws Exception {
    File f = File.createTempFile("wyu", ".dat");
    f.deleteOnExit();
    Files.write(f.toPath(), b);
    return f.toURI().toURL();
  }

  // A resource, as from a network, that reports no bytes as available and skips none past its end.
  public static URL stream(byte[] b) throws Exception {
    // Passing a handler directly lets the unregistered mem scheme open; connect does nothing, and
    // each getInputStream call returns a fresh stream over the same array.
    return new URL(null, "mem:data", new URLStreamHandler() {
      protected URLConnection openConnection(URL u) {
        return new URLConnection(u) {
          public void connect() { }
          public InputStream getInputStream() {
            // ByteArrayInputStream.skip stops at the end of the array, so a skip past the end
            // moves fewer bytes than were asked for.
            return new ByteArrayInputStream(b) { public int available() { return 0; } };
          }
        };
      }
    });
  }

  @Test
  public void statistics() {
    // The result order is mean, SD, SD/sqrt(n), n: for 1, 2, 3 the mean is 2, the sample SD with
    // n-1 is 1, and the error is 1/sqrt(3).
    assertArrayEquals(new double[] {2.0, 1.0, 1.0 / Math.sqrt(3.0), 3.0}, wn.array_stat(new double[] {1, 2, 3}), 1e-12);
    // A single value gives an SD and error of 0 and a count of 1.
    assertArrayEquals(new float[] {5.0f, 0.0f, 0.0f, 1.0f}, wn.array_stat(new float[] {5}), 0.0f);
    assertNull(wn.array_stat(new double[0]));
    // Statistics are taken per column: column 0 is 1, 3, 5, 7, with mean 4, squared deviations
    // summing to 20, SD sqrt(20/3) ≈ 2.5820, and error 2.5820/2 = 1.2910; column 1 is constant.
    double[][] s = wn.array_2d_stat(new double[][] {{1, 10}, {3, 10}, {5, 10}, {7, 10}});
    assertArrayEquals(new double[] {4.0, 10.0}, s[0], 0.0);
    assertArrayEquals(new double[] {2.5820, 0.0}, s[1], 1e-4);      // SD, as array_stat gives
    assertArrayEquals(new double[] {1.2910, 0.0}, s[2], 1e-4);      // SD / sqrt(n)
    // On a tie the first index of the maximum, 2, is returned.
    assertEquals(2, wn.array_max_index(new double[] {1, 5, 7, 7}));
    assertEquals(-3.0f, wn.array_min(new float[] {2, -3, 9}), 0.0f);
    // The minimum and maximum are taken over all rows together.
    assertArrayEquals(new float[] {-3.0f, 9.0f}, wn.array_2d_min_max(new float[][] {{2, -3}, {9, 0}}), 0.0f);
    double[] z = {1, 2, 3};
    // The z-score is applied in place: mean 2 and SD 1 map 1, 2, 3 to -1, 0, 1.
    wn.array_zscore(z);
    assertArrayEquals(new double[] {-1, 0, 1}, z, 1e-12);
  }

  @Test
  public void smoothing_keeps_the_level_and_spreads_a_peak() {
    // With these arguments the kernel has 7 taps, centred at index 3, and the taps sum to 1.
    float[] g = wn.discrete_gaussian(1.0f, 0.1f);
    assertEquals(7, g.length);
    float sum = 0.0f;
    for (float x : g) sum += x;
    assertEquals(1.0f, sum, 1e-6f);
    // Weights that sum to 1 leave a constant signal at 2, edge samples included.
    float[] flat = wn.smooth_with_gaussian(new float[] {2, 2, 2, 2, 2}, 5, 1.0f, 0.1f);
    for (float x : flat) assertEquals(2.0f, x, 1e-6f);
    // A unit impulse at the centre of 7 samples returns the kernel's centre tap there, with equal
    // values on either side.
    float[] peak = wn.smooth_with_gaussian(new float[] {0, 0, 0, 1, 0, 0, 0}, 7, 1.0f, 0.1f);
    assertEquals(g[3], peak[3], 1e-6f);
    assertEquals(peak[2], peak[4], 1e-6f);
    // A length of 2 limits the output to the first two samples, and an SD of 0 leaves them
    // unchanged.
    assertArrayEquals(new float[] {1, 2}, wn.smooth_with_gaussian(new float[] {1, 2, 3}, 2, 0.0f, 0.1f), 0.0f);
  }

  @Test
  public void pearson_and_sorting() {
    float[] x = {1, 2, 3, 4, 5, 6};
    // r[0] is the correlation and r[1] its p-value; y = 2x + 1 gives r = 1 and p near 0.
    float[] r = wn.pearson(x, new float[] {3, 5, 7, 9, 11, 13}, 6);
    assertEquals(1.0f, r[0], 1e-6f);
    assertEquals(0.0f, r[1], 1e-4f);
    r = wn.pearson(x, new float[] {2, 1, 4, 3, 6, 5}, 6);
    assertEquals(0.8286f, r[0], 1e-3f);
    assertEquals(0.0416f, r[1], 1e-3f);                     // two-sided p, 4 degrees of freedom
    assertEquals(-1.0f, wn.pearson(x, new float[] {6, 5, 4, 3, 2, 1}, 6)[0], 1e-6f);

    float[] a = {3.0f, -1.0f, 2.0f, 8.0f, 0.5f};
    // The indices list values in ascending order: -1 at 1, 0.5 at 4, 2 at 2, 3 at 0, 8 at 3.
    assertArrayEquals(new int[] {1, 4, 2, 0, 3}, wn.array_sort_index(a));
    assertEquals(3.0f, a[0], 0.0f);                          // the caller's array is kept
    assertArrayEquals(new int[0], wn.array_sort_index(new float[0]));
    assertArrayEquals(new int[] {0}, wn.array_sort_index(new float[] {7.0f}));
  }

  @Test
  public void power_law_filtering_of_a_field() {
    // Seed 3 makes the field the same on every run, with values in [-0.5, 0.5).
    Random rnd = new Random(3);
    float[][] p = new float[16][16];
    for (float[] row : p) for (int j = 0; j < 16; j ++) row[j] = rnd.nextFloat() - 0.5f;
    float[][] q = new float[16][];
    // q is copied row by row so that p stays unchanged as the reference.
    for (int i = 0; i < 16; i ++) q[i] = p[i].clone();

    wyu_fft fft = new wyu_fft();
    fft.apply_power_law_2d(q, 16, 16, 0.0f);               // gain 1 at every frequency
    for (int i = 0; i < 16; i ++) assertArrayEquals(p[i], q[i], 1e-4f);

    fft.power_law_2d_transform(q, 16, 16, -2.0f, "0 to 1");  // low frequencies kept: smoother
    // "0 to 1" rescales the output so that its minimum is 0 and its maximum is 1.
    assertArrayEquals(new float[] {0.0f, 1.0f}, new wyu_num().array_2d_min_max(q), 1e-5f);
    // Roughness is measured against each field's own range, so the rescale does not affect the
    // comparison.
    assertTrue(roughness(q) < roughness(p) / 2.0);
    assertNull(fft.err_str);
    // A cosine at |f| = 1 keeps its size under any power
    for (int i = 0; i < 16; i ++) for (int j = 0; j < 16; j ++) q[i][j] = p[i][j] = (float)Math.cos(Math.PI * j / 8);
    fft.apply_power_law_2d(q, 16, 16, -1.0f);
    for (int i = 0; i < 16; i ++) assertArrayEquals(p[i], q[i], 1e-4f);
    float[][] r = {{-0.5f, 0.0f}, {0.25f, 1.0f}};
    // The results match y = 0.5 + x/2: -0.5 → 0.25, 0 → 0.5, 0.25 → 0.625, 1 → 1.
    fft.power_law_2d_transform(r, 2, 2, 0.0f, "1 max 0.5 mid");
    assertArrayEquals(new float[] {0.25f, 0.5f}, r[0], 1e-5f);
    assertArrayEquals(new float[] {0.625f, 1.0f}, r[1], 1e-5f);
    fft.power_law_2d_transform(q, 16, 16, 0.0f, "none");
    // An unknown rescale option is reported through err_str, not thrown.
    assertEquals("POWER_LAW_2D_TRANSFORM  Unknown 'rescale' option", fft.err_str);
  }

  // Mean squared step between neighbours, relative to the field's range.
  static double roughness(float[][] p) {
    // Only steps between row i and row i+1 are summed, 15 x 16 pairs, so the field must be 16 x
    // 16; dividing by the squared range makes the measure unchanged by shifting or scaling the
    // field.
    float[] mm = new wyu_num().array_2d_min_max(p);
    double s = 0.0;
    for (int i = 0; i < 15; i ++) for (int j = 0; j < 16; j ++) s += Math.pow(p[i + 1][j] - p[i][j], 2);
    return s / Math.pow(mm[1] - mm[0], 2);
  }

  @Test
  public void read_text_lines() throws Exception {
    wyu_read_list rl = new wyu_read_list(file("one\ntwo words\n\nfour\n".getBytes()), "");
    assertNull(rl.get_error());
    // The blank line is kept as an empty entry, and the final newline adds none.
    assertArrayEquals(new String[] {"one", "two words", "", "four"}, rl.get_list());
    // A missing file is reported through get_error.
    assertNotNull(new wyu_read_list(new File("none.txt").toURI().toURL(), "").get_error());
    // A stream that reports 0 bytes available still yields both lines.
    assertArrayEquals(new String[] {"one", "two"}, new wyu_read_list(stream("one\ntwo\n".getBytes()), "").get_list());
  }

  @Test(timeout = 10000)
  public void read_a_window_of_samples() throws Exception {
    // Value k is k*100 - 300 for k = 0..11, row by row: row 0 is -300..0, row 1 is 100..400, row 2
    // is 500..800.
    ByteBuffer b = ByteBuffer.allocate(24);                  // 4 columns, 3 rows, big-endian
    for (int k = 0; k < 12; k ++) b.putShort((short)(k * 100 - 300));
    URL u = file(b.array());
    wyu_read_short rs = new wyu_read_short();
    // The result is indexed by column, then row, for the 2 x 2 window that starts at column 1, row
    // 1; dmin and dmax cover only that window.
    short[][] w = rs.read(u, 4, 3, 1, 1, 2, 2);
    assertNull(rs.get_error());
    assertArrayEquals(new short[] {200, 600}, w[0]);         // column 1 of rows 1 and 2
    assertArrayEquals(new short[] {300, 700}, w[1]);
    assertEquals(200, rs.get_dmin());
    assertEquals(700, rs.get_dmax());
    rs = new wyu_read_short();
    // A 1 x 1 window at the origin reads -300, which is then both the minimum and the maximum.
    assertEquals(-300, rs.read(u, 4, 3, 0, 0, 1, 1)[0][0]);
    assertEquals(-300, rs.get_dmax());

    rs = new wyu_read_short();
    // Rows 2 and 3 of a 4-column layout need bytes up to 32, but the file holds 24.
    assertNull(rs.read(u, 4, 4, 0, 2, 4, 2));                // a row past the end
    assertEquals("Not enough bytes available", rs.get_error());
    // Row 5 starts past the 24 bytes; skip on this stream stops at the end, so null is expected,
    // and the test's timeout bounds the call.
    assertNull(new wyu_read_short().read(stream(b.array()), 4, 3, 0, 5, 1, 1));   // past the end
  }
}
