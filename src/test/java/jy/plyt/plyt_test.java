/*
 * Builds plot descriptions as onode trees and checks the plyt, plyt_axis and plyt_set objects made
 * from them. A plot node carries items and axis children, plus trial children for a raster or
 * frame children for a 3dtxy movie. Passing an earlier plyt as the second constructor argument
 * makes the new plot share that plot's axes. The panel tests drive plyt_pan2 and its canvas by
 * painting into a 400 by 300 off-screen image, the size paint gives the canvas, and by calling
 * mousePressed and keyPressed directly. Checks are made on messages, events, and pixel colours
 * compared between paints.
 */
package jy.plyt;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTextArea;
import javax.swing.JViewport;

import org.junit.Test;

import jy.mydia.mydia_txt1;
import jy.onode.onode;

public class plyt_test {

  static onode plot(String ptype, String title) {
    onode on = new onode("plot");
    on.add_item("ptype", ptype);
    on.add_item("title", title);
    return on;
  }

  static onode axis(String otype, String... range) {
    onode on = new onode(otype);
    // The label is given as two values, which get_item_val reads back joined as "The label".
    on.add_item("label", "The", "label");
    on.add_item("range", range);
    return on;
  }

  static onode raster(String title, String[]... trials) {
    onode on = plot("raster", title);
    for (String[] t : trials) {
      onode tr = new onode("trial");
      // Each trial's t item holds its spike times; an empty array gives a trial without spikes.
      tr.add_item("t", t);
      on.add_child(tr);
    }
    return on;
  }

  static onode movie() {
    onode on = plot("3dtxy", "movie");
    // Each frame holds 2 × 3 = 6 values. z0 and zinc place frame k at 25k ms, and frame 1 is all
    // ones.
    on.add_item("xn", "2");
    on.add_item("yn", "3");
    on.add_item("z0", "0");
    on.add_item("zinc", "25");
    on.add_item("zunit", "ms");
    for (String v : new String[] {"0 0.1 0.2 0.3 0.4 0.5", "1 1 1 1 1 1"}) {
      onode fr = new onode("frame");
      fr.add_item("val", v.split(" "));
      on.add_child(fr);
    }
    return on;
  }

  @Test
  public void description_nodes() {
    onode on = axis("xaxis", "0", "10");
    assertEquals("The label", on.get_item_val("label"));
    assertEquals("10", on.get_child_item("range").get_val_i(1));
    assertEquals(2, on.get_child_item("range").get_nval());
    assertNull(on.get_item_val("none"));
    assertNull(on.get_child_item("none"));
    onode r = raster("r", new String[] {"1"}, new String[] {"2"});
    assertEquals(2, r.count_child_otype("trial"));
    assertEquals("2", r.get_child_otype("trial", 1).get_item_val("t"));
    // An index past the last child of that type, or a type with no children, gives null.
    assertNull(r.get_child_otype("trial", 2));
    assertNull(r.get_child_otype("frame", 0));
  }

  @Test
  public void plots_of_each_type_from_nodes() {
    onode on = plot("normal", "line");
    on.add_item("x", "1", "2", "3");
    on.add_item("y", "4", "5", "6");
    on.add_item("z", "0.5", "0.5", "1");
    on.add_item("color", "255", "0", "0");
    on.add_child(axis("xaxis", "0", "4"));
    on.add_child(axis("yaxis", "0", "10"));
    plyt p = new plyt(on, null);
    assertNull(p.error());
    assertEquals(3, p.get_xn());
    // Giving z values turns on error bars, and the z item is kept as given.
    assertEquals(1, p.get_ebar_flag());
    assertEquals(1.0, p.get_z()[2], 0.0);
    assertEquals(java.awt.Color.red, p.get_plot_color());
    // A plot without frames reports zn as -1.
    assertEquals(-1, p.get_zn());
    assertEquals(4.0, p.get_xax().get_r2(), 0.0);
    assertEquals(1, p.get_yax().get_vertflag());

    onode sc = plot("scatter", "points");
    sc.add_item("x", "1");
    sc.add_item("y", "2");
    sc.add_item("point_size", "5");
    plyt q = new plyt(sc, p);
    assertEquals(0, q.get_ebar_flag());
    assertEquals(5.0f, q.get_point_size(), 0.0f);
    // Built with p as its second argument, the scatter reuses p's y axis and, having no z, has no
    // error bars.
    assertSame(p.get_yax(), q.get_yax());

    plyt r = new plyt(raster("g", new String[] {"1", "2.5"}, new String[0]), p);
    assertEquals(2, r.get_xn());
    // xn counts trials, and ia_cnt holds each trial's spike count, including 0 for the empty one.
    assertArrayEquals(new int[] {2, 0}, r.get_ia_cnt());
    assertEquals(2.5f, r.get_iad()[0][1], 0.0f);

    plyt m = new plyt(movie(), null);
    assertEquals(2, m.get_zn());
    // Values run row by row with x fastest, so get_d3_i(0)[x][y] reads value y·2 + x: [1][0] is
    // value 1 = 0.1 and [0][1] is value 2 = 0.2.
    assertEquals(0.1f, m.get_d3_i(0)[1][0], 0.0f);     // row by row, x fastest
    assertEquals(0.2f, m.get_d3_i(0)[0][1], 0.0f);
    assertEquals(25.0, m.get_zinc(), 0.0);

    JTextArea ta = new JTextArea();
    p.txt_append_data(ta);
    r.txt_append_data(ta);
    // A normal plot writes x, y and z per line; a raster writes one Trial line per trial.
    assertEquals("1.0  4.0  0.5\n2.0  5.0  0.5\n3.0  6.0  1.0\nTrial 0: 1.0 2.5\nTrial 1:\n", ta.getText());
  }

  @Test
  public void nodes_that_make_no_plot() {
    assertEquals("PLYT:  unknown ptype pie", new plyt(plot("pie", "p"), null).error());
    onode on = plot("normal", "n");
    on.add_item("x", "1", "2");
    on.add_item("y", "1");
    assertEquals("PLYT:  x and y differ in length, 2 and 1", new plyt(on, null).error());
    onode bad = plot("normal", "n");
    onode ax = axis("xaxis", "0", "10");
    ax.add_item("mapping", "log");
    bad.add_child(ax);
    assertEquals("PLYT_AXIS:  bad range value on log axis", new plyt(bad, null).error());

    onode set = new onode("set");
    set.add_child(raster("a", new String[] {"1"}));
    set.add_child(plot("pie", "p"));
    set.add_child(raster("b", new String[] {"2"}));
    plyt_set ps = new plyt_set(set);
    // The pie node fails, and plyt_set keeps the other 2 plots while reporting the failure in its
    // error string.
    assertTrue(ps.error().contains("unknown ptype pie"));
    assertEquals("b", ps.get(1).get_title());
    assertNull(ps.get(-1));
    assertEquals(2, ps.get_n());                              // the plots kept
    plyt_pan2 pan = new plyt_pan2();
    pan.set_p(ps, "overlay");
    // The set, now without the failed plot, still paints in overlay mode.
    paint(pan);

    // A first plot that fails
    set = new onode("set");
    set.add_child(plot("pie", "p"));
    set.add_child(raster("a", new String[] {"1"}));
    set.add_child(raster("b", new String[] {"2"}));
    ps = new plyt_set(set);
    // When the first child fails, a becomes plot 0 and b still shares its x axis.
    assertEquals("a", ps.get(0).get_title());
    assertSame(ps.get(0).get_xax(), ps.get(1).get_xax());
  }

  @Test
  public void axis_tics_linear_and_log() {
    onode on = axis("xaxis", "0", "1");
    on.add_item("div_size", "0.5");
    plyt_axis ax = new plyt_axis(on);
    // Range 0 to 1 with a division of 0.5 gives tics at 0, 0.5 and 1.0.
    assertEquals(3, ax.get_tic_n());
    assertArrayEquals(new String[] {"0", "0.5", "1.0"}, ax.get_tic_lbl());

    on = axis("xaxis", "0", "10");
    on.add_item("tic_list", "0", "2.5", "10");
    on.add_item("tic_decimal", "1");
    // tic_list labels are shown as given, not reformatted to one decimal.
    assertArrayEquals(new String[] {"0", "2.5", "10"}, new plyt_axis(on).get_tic_lbl());

    on = axis("yaxis", "1", "2000");
    on.add_item("mapping", "log");
    on.add_item("tic_list", "1", "10", "100", "1000");
    ax = new plyt_axis(on);
    // A log axis stores its range as natural logs, so the end is ln 2000.
    assertEquals(Math.log(2000), ax.get_r2(), 1e-9);
    assertEquals(29, ax.get_tic_n());                 // 4 labelled, 8 minor after 1, 10, 100, one after 1000
    // Tic 0 is 1 and tics 1 to 8 are the unlabelled 2 to 9, so tic 9 is the labelled 10 and tic 1
    // sits at ln 2.
    assertEquals("10", ax.get_tic_lbl()[9]);
    assertNull(ax.get_tic_lbl()[1]);
    assertEquals(Math.log(2), ax.get_tic_val()[1], 1e-9);
  }

  @Test(timeout = 10000)
  public void a_reversed_range_is_an_error() {
    assertEquals("PLYT_AXIS:  range end less than start", new plyt_axis(axis("xaxis", "5", "0")).error());
    // A reversed range is an error, and a range whose two ends are equal gives no tics.
    assertEquals(0, new plyt_axis(axis("xaxis", "5", "5")).get_tic_n());
  }

  // ------- The panel: keys, clicks and events

  static plyt_canvas1 paint(plyt_pan2 pan) {
    plyt_canvas1 can = pan.get_can1();
    // The size is set before painting, so the layout that click handling uses matches the image.
    can.setSize(400, 300);
    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    can.paintComponent(img.getGraphics());
    return can;
  }

  static void key(plyt_canvas1 can, int code) {
    can.keyPressed(new KeyEvent(can, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  /**
   * Repaints into a fresh image. getRGB returns the alpha byte as well, so white reads as
   * 0xffffffff.
   */
  static int pixel(plyt_canvas1 can, int x, int y) {
    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    can.paintComponent(img.getGraphics());
    return img.getRGB(x, y);
  }

  @Test
  public void raster_clicks_keys_and_text() throws Exception {
    onode a = raster("grp a", new String[] {"110", "150"}, new String[] {"120"});
    a.add_child(axis("xaxis", "100", "200"));
    plyt[] p = {new plyt(a, null), null};
    // Group b passes p[0] and so shares the 100 to 200 x axis.
    p[1] = new plyt(raster("grp b", new String[] {"130"}), p[0]);
    plyt_pan2 pan = new plyt_pan2();
    plyt_event[] got = new plyt_event[1];
    pan.add_plyt_event_listener(evt -> got[0] = evt);
    pan.set_p(p, "overlay");
    plyt_canvas1 can = paint(pan);

    // A click low in the bottom group, half way along the axis
    can.mousePressed(new MouseEvent(can, MouseEvent.MOUSE_PRESSED, 0, 0, 220, 225, 1, false));
    assertTrue(p[0].get_msg(), p[0].get_msg().matches("Trial 0  Time \\d+"));
    // The prefix "Trial 0  Time " is 14 characters long, so the time starts at index 14.
    int t = Integer.parseInt(p[0].get_msg().substring(14));
    assertTrue(t > 140 && t < 160);                          // from the axis start, 100
    assertSame(pan, got[0].getSource());
    assertEquals(0, got[0].get_element());
    // Right moves the time by one step, and the message then holds only the time.
    key(can, KeyEvent.VK_RIGHT);
    assertEquals("Time " + (t + 1), p[0].get_msg());
    // A click at x = 2, outside the plot area, clears the message and sends element -1.
    can.mousePressed(new MouseEvent(can, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 225, 1, false));
    assertNull(p[0].get_msg());
    assertEquals(-1, got[0].get_element());

    // Up and Down step the current plot through the 2 plots and wrap: starting from none, Up gives
    // 1, Up again gives 0, and Down gives 1.
    key(can, KeyEvent.VK_UP);
    assertEquals(1, can.get_curr_plot());
    key(can, KeyEvent.VK_UP);
    assertEquals(0, can.get_curr_plot());
    key(can, KeyEvent.VK_DOWN);
    assertEquals(1, can.get_curr_plot());
    // T opens a text window for the current plot, plot 1; Escape then clears the selection to -1.
    key(can, KeyEvent.VK_T);
    key(can, KeyEvent.VK_ESCAPE);
    assertEquals(-1, can.get_curr_plot());

    String text = null;
    // The text window is found among all visible windows and disposed once its text has been read.
    for (Window w : Window.getWindows()) {
      if (w instanceof mydia_txt1 && w.isVisible()) {
        JViewport vp = (JViewport)((javax.swing.JScrollPane)((mydia_txt1)w).getContentPane()).getViewport();
        text = ((JTextArea)vp.getView()).getText();
        w.dispose();
      }
    }
    assertEquals("grp b\nTrial 0: 130.0\n", text);
  }

  @Test
  public void a_click_on_a_spike_when_rows_are_capped() {
    // 400 trials do not fit 300 px, so fewer rows are shown, each taller than 300 / 400 px
    String[][] tr = new String[400][0];
    plyt_pan2 pan = new plyt_pan2();
    BufferedImage[] img = new BufferedImage[2];
    plyt r = null;
    for (int k = 0; k < 2; k ++) {
      // The second pass adds one spike at 50 to trial 50, so the two images differ only where that
      // spike is drawn.
      if (k == 1) tr[50] = new String[] {"50"};
      onode a = raster("a", tr);
      a.add_child(axis("xaxis", "0", "100"));
      pan.set_p(r = new plyt(a, null));
      img[k] = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      paint(pan).paintComponent(img[k].getGraphics());
    }
    int x = -1, y0 = 300, y1 = -1;                          // where trial 50's spike is drawn
    for (int i = 0; i < 400; i ++) for (int j = 0; j < 300; j ++) {
      // x ends at the last differing column, and y0 and y1 bound the spike's drawn height; the
      // click lands in the middle of it.
      if (img[0].getRGB(i, j) != img[1].getRGB(i, j)) { x = i; y0 = Math.min(y0, j); y1 = Math.max(y1, j); }
    }
    plyt_canvas1 can = pan.get_can1();
    can.mousePressed(new MouseEvent(can, MouseEvent.MOUSE_PRESSED, 0, 0, x, (y0 + y1) / 2, 1, false));
    assertEquals("Trial 50  Time 50", r.get_msg());
  }

  @Test
  public void events_without_a_listener_and_after_a_removal() {
    onode a = raster("a", new String[] {"50"});
    a.add_child(axis("xaxis", "0", "100"));
    plyt r = new plyt(a, null);
    plyt_canvas1 can = new plyt_canvas1();
    // A bare canvas with no panel or listener still handles the click and sets the message.
    can.set_p(new plyt[] {r}, "overlay");
    can.setSize(400, 300);
    can.paintComponent(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
    MouseEvent click = new MouseEvent(can, MouseEvent.MOUSE_PRESSED, 0, 0, 220, 225, 1, false);
    can.mousePressed(click);
    assertTrue(r.get_msg().startsWith("Trial 0"));

    plyt_pan2 pan = new plyt_pan2();
    int[] got = new int[2];
    plyt_event_listener first = evt -> got[0] ++;
    pan.add_plyt_event_listener(first);
    pan.add_plyt_event_listener(evt -> got[1] ++);
    // Only the listener still registered counts the click.
    pan.remove_plyt_event_listener(first);
    pan.set_p(new plyt[] {r}, "overlay");
    can = paint(pan);
    can.mousePressed(new MouseEvent(can, MouseEvent.MOUSE_PRESSED, 0, 0, 220, 225, 1, false));
    assertArrayEquals(new int[] {0, 1}, got);
  }

  @Test
  public void stacked_plots_each_take_a_strip() {
    plyt[] p = new plyt[2];
    String[] color = {"255 0 0", "0 0 255"};
    for (int i = 0; i < 2; i ++) {
      onode on = plot("normal", "p" + i);
      on.add_item("x", "0", "1");
      on.add_item("y", "0.5", "0.5");
      on.add_item("color", color[i].split(" "));
      on.add_child(axis("xaxis", "0", "1"));
      on.add_child(axis("yaxis", "0", "1"));
      // p[1] shares p[0]'s axes, and both draw a flat line at y = 0.5 in their own colour.
      p[i] = new plyt(on, i == 0 ? null : p[0]);
    }
    plyt_pan2 pan = new plyt_pan2();
    pan.set_p(p, "stack");
    plyt_canvas1 can = paint(pan);
    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    can.paintComponent(img.getGraphics());
    // Plot 0, the current one, is drawn red; plot 1 is dimmed to grey
    int red = -1, grey = -1;
    for (int y = 0; y < 300; y ++) {
      // Alpha is masked off. Grey is any equal red, green and blue other than black or white, and
      // the loop keeps the lowest row of each colour.
      int c = img.getRGB(200, y) & 0xffffff, b = c & 0xff;
      if (c == 0xff0000) red = y;
      else if (c == b * 0x010101 && b != 0 && b != 0xff) grey = y;
    }
    // The red line of plot 0 lies more than 80 px below the grey one, so each plot is drawn in its
    // own strip.
    assertTrue(red + " " + grey, grey > 0 && red - grey > 80);
  }

  @Test
  public void movie_frames_step_with_left_and_right() {
    plyt_pan2 pan = new plyt_pan2();
    pan.set_p(new plyt(movie(), null));
    plyt_canvas1 can = paint(pan);
    // Frame 0, whose values rise from 0 to 0.5, is shown first.
    int before = pixel(can, 200, 150);
    key(can, KeyEvent.VK_RIGHT);
    assertEquals(0xffffffff, pixel(can, 200, 150));          // frame 1 is all white
    key(can, KeyEvent.VK_LEFT);
    assertEquals(before, pixel(can, 200, 150));
    // Left from frame 0 goes to frame 1, the last of the 2 frames.
    key(can, KeyEvent.VK_LEFT);                               // wraps to the last frame
    assertEquals(0xffffffff, pixel(can, 200, 150));
  }
}
