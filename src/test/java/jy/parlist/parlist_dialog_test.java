/*
 * Opens parlist_dialog on a three-entry list and edits its binsize field. The tests check that
 * only the Enter button writes the text back to the list, and that lookups behave as expected for
 * names that are missing or appear twice.
 */
package jy.parlist;

import static org.junit.Assert.*;

import java.util.ArrayList;

import javax.swing.JTextField;

import org.junit.Test;

import jy.nd.ndtool_test;

public class parlist_dialog_test {

  static parlist list() {
    parlist pl = new parlist(3);
    // The extra flag 0 on atype shows up as a disabled field in the dialog, as checked at the top
    // of edit.
    pl.set_nth_name_val(0, "atype", "psth", 0);
    pl.set_nth_name_val(1, "binsize", "20");
    pl.set_i_nvu(2, "sigma", "1.5", "ms");
    return pl;
  }

  // Types into the binsize field, then presses the button that reads 'button'.
  static void edit(parlist pl, String button) {
    parlist_dialog d = new parlist_dialog(null, pl, "Parameters");
    ArrayList<JTextField> f = ndtool_test.all(d.getContentPane(), JTextField.class);
    assertFalse(f.get(0).isEnabled());
    assertTrue(f.get(1).isEnabled());
    f.get(1).setText("100");
    f.get(1).postActionEvent();             // Return in a field commits nothing
    // Neither the typed text nor Return changes the list; only the button pressed next decides.
    assertEquals("20", pl.get_sval("binsize"));
    ndtool_test.button(d.getContentPane(), button).doClick();
    d.dispose();
  }

  @Test
  public void enter_writes_back_and_cancel_does_not() {
    parlist pl = list();
    edit(pl, "Cancel");
    assertEquals(20, pl.get_ival("binsize"));
    edit(pl, "Enter");
    assertEquals(100, pl.get_ival("binsize"));
    assertEquals("psth", pl.get_sval("atype"));
    assertEquals(1.5, pl.get_dval("sigma"), 0.0);
  }

  @Test
  public void lookups_by_name() {
    parlist pl = list();
    // A missing name gives index -1, int 0 and string null.
    assertEquals(-1, pl.get_index_for_name("none"));
    assertFalse(pl.is_par("none"));
    assertEquals(0, pl.get_ival("none"));
    assertNull(pl.get_sval("none"));
    assertEquals("ms", pl.get_nth_unit(2));
    assertEquals(0, pl.get_nth_flag(0));
    // Index 3 lies past the three entries, so the flag lookup gives -1.
    assertEquals(-1, pl.get_nth_flag(3));
    pl.set_nth_name_val(0, "sigma", "2");       // the last of two equal names wins
    assertEquals(1.5, pl.get_dval("sigma"), 0.0);
    // The copy lists the values in entry order, showing that the set at index 0 only replaced that
    // entry.
    assertArrayEquals(new String[] {"2", "20", "1.5"}, pl.get_pval_copy());
  }
}
