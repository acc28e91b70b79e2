/*
 * Drives the ndtool viewer through its Swing widgets. Static helpers walk the component tree to
 * find widgets by type or by button text, read private fields by reflection and poll for windows.
 * The first test starts the program from main, once with a file and once without. The second test
 * builds a frame on the event thread, then changes the analysis, parameters, channel and file
 * through combo boxes and the parameter dialog. After each step it reads the plots back from the
 * canvas with shown, which flushes the event queue first so that each check sees the state left by
 * the preceding events.
 */
package jy.nd;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jy.parlist.parlist_dialog;
import jy.plyt.plyt;
import jy.plyt.plyt_canvas1;

public class ndtool_test {

  // Every component of type k inside c, in layout order.
  public static <T> ArrayList<T> all(Container c, Class<T> k) {
    ArrayList<T> out = new ArrayList<T>();
    // Every Swing component is a Container, so each child is searched as well. A match is added
    // before its own children are visited, which gives a depth-first order where a parent comes
    // before what it holds.
    for (Component x : c.getComponents()) {
      if (k.isInstance(x)) out.add(k.cast(x));
      if (x instanceof Container) out.addAll(all((Container)x, k));
    }
    return out;
  }

  // The button inside c that reads 'text'.
  public static JButton button(Container c, String text) {
    // Returns the first match in the order given by all, or null if no button has that text. The
    // text must not be null because equals is called on it.
    for (JButton b : all(c, JButton.class)) if (text.equals(b.getText())) return b;
    return null;
  }

  static Object field(Object o, String name) throws Exception {
    // getDeclaredField looks only at the object's own class, so a field declared in a superclass
    // is not found here.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  // The plots the viewer shows, or null while it shows an error.
  static plyt[] shown(ndtool t) throws Exception {
    // The empty task returns only after every event queued before it has run, so the canvas
    // already reflects the last change.
    SwingUtilities.invokeAndWait(() -> { });
    plyt_canvas1 can = all(t, plyt_canvas1.class).get(0);
    // A non-null error_list means the canvas is showing an error instead of plots. In that case
    // null is returned and the plot array is not read.
    return field(can, "error_list") == null ? (plyt[])field(can, "p") : null;
  }

  static <T extends Window> T wait_window(Class<T> k) throws Exception {
    while (true) {
      // Checks every 20 ms for a showing window of the given class. This never returns on its own
      // if none appears, so the callers depend on the test timeout to stop.
      for (Window w : Window.getWindows()) if (k.isInstance(w) && w.isShowing()) return k.cast(w);
      Thread.sleep(20);
    }
  }

  static void on_edt(Runnable r) throws Exception {
    // Blocks the test thread until r has run on the event thread.
    SwingUtilities.invokeAndWait(r);
  }

  @Test(timeout = 30000)
  public void the_start_opens_the_viewer_or_the_chooser() throws Exception {
    ndtool_frame.main(new String[] {"data/sample.nd"});
    ndtool_frame fr = wait_window(ndtool_frame.class);
    assertEquals(JFrame.EXIT_ON_CLOSE, fr.getDefaultCloseOperation());
    // The sample is grouped by direction into 4 plots, the last titled direction=270.
    plyt[] p = shown(fr.get_nd_pan());
    assertEquals(4, p.length);
    assertEquals("raster", p[0].get_ptype());
    assertEquals("direction=270", p[3].get_title());
    on_edt(fr::dispose);

    // With no arguments the program opens a frame holding an ndchoose instead of the viewer. The
    // loop below finds it by that content, because its class is not known here.
    ndtool_frame.main(new String[0]);
    JFrame ch = null;
    while (ch == null) {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f instanceof JFrame && !all((JFrame)f, ndchoose.class).isEmpty()) ch = (JFrame)f;
      Thread.sleep(20);
    }
    assertEquals(JFrame.EXIT_ON_CLOSE, ch.getDefaultCloseOperation());
    assertEquals("Select", all(ch, JButton.class).get(0).getText());   // the chooser is not yet open
    on_edt(ch::dispose);
  }

  @Test(timeout = 60000)
  public void analyses_parameters_channels_and_files() throws Exception {
    ndata nd = ndio_test.read_sample();
    ndtool_frame[] fr = new ndtool_frame[1];
    // Both entries name the same file, so choosing entry 1 in the file box later reads it a second
    // time.
    String[] fn = {"data/sample.nd", "data/sample.nd"};
    on_edt(() -> {
      try {
        // The constructor throws checked exceptions, which a Runnable cannot pass on, so they are
        // rethrown unchecked.
        fr[0] = new ndtool_frame(nd, new File(".").toURI().toURL(), fn, 800, 700);
      } catch (Exception e) { throw new RuntimeException(e); }
      fr[0].pack();
      fr[0].setVisible(true);
    });
    ndtool t = fr[0].get_nd_pan();
    // The indices below depend on the layout order returned by all.
    ArrayList<JComboBox> box = all(t, JComboBox.class);        // file, channel, analysis, group
    assertEquals(4, box.get(3).getItemCount());
    assertEquals(5, box.get(2).getItemCount());

    // The default PSTH has 50 bins over the 0 to 1000 window, so 20 per bin.
    on_edt(() -> box.get(2).setSelectedItem("psth"));
    assertEquals(50, shown(t)[0].get_xn());

    // Parameters: a new binsize changes the PSTH
    JButton par = button(t, "Parameters");
    // Posted with invokeLater instead of run through on_edt, so the test thread can go on to find
    // the dialog even if the click does not return while the dialog is open.
    SwingUtilities.invokeLater(par::doClick);
    parlist_dialog d = wait_window(parlist_dialog.class);
    on_edt(() -> {
      ArrayList<JTextField> f = all(d.getContentPane(), JTextField.class);
      // Text field 5 is set to a binsize of 100, so the 1000-long window splits into 1000 / 100 =
      // 10 bins, as checked below.
      f.get(5).setText("100");
      button(d.getContentPane(), "Enter").doClick();
    });
    assertEquals(10, shown(t)[0].get_xn());

    // Another channel: continuous data, its own analyses
    on_edt(() -> box.get(1).setSelectedItem("lfp"));
    // The continuous channel lfp offers 2 analyses instead of 5, and its first plot holds 1000
    // samples.
    assertEquals(2, box.get(2).getItemCount());
    assertEquals(1000, shown(t)[0].get_xn());
    on_edt(() -> t.set_chan("codes"));
    assertEquals("raster", shown(t)[0].get_ptype());

    // A window past the end of a continuous channel shows the error
    on_edt(() -> t.set_chan("lfp"));
    SwingUtilities.invokeLater(par::doClick);
    parlist_dialog d2 = wait_window(parlist_dialog.class);
    on_edt(() -> {
      // Writing 1000 into field 3 leaves the lfp window without data. The canvas then holds an
      // error list, so shown returns null.
      all(d2.getContentPane(), JTextField.class).get(3).setText("1000");
      button(d2.getContentPane(), "Enter").doClick();
    });
    assertNull(shown(t));
    plyt_canvas1 can = all(t, plyt_canvas1.class).get(0);
    assertEquals("direction=0:  Analysis window contains no data", ((String[])field(can, "error_list"))[0]);

    // Another file is read through the reading dialog, then shown
    SwingUtilities.invokeLater(() -> box.get(0).setSelectedIndex(1));
    while (shown(t) == null) Thread.sleep(20);
    assertEquals("raster", shown(t)[0].get_ptype());
    // After the new file is read, the channel box has moved to spk.
    assertEquals("spk", box.get(1).getSelectedItem());
    on_edt(() -> fr[0].setVisible(false));     // disposing would close the reading dialog, which ends the program
  }
}
