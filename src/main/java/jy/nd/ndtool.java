/*
 * Builds the viewer panel, where combo boxes for file, channel and analysis type and a Parameters
 * button drive the plot area below them. Picking a channel refills the analysis box with the spike
 * list or the continuous list, depending on the channel type. It then builds a fresh parameter
 * list for the first analysis from the channel's time span and sampling rate, and runs it through
 * nda_expert. The fields nd, chan and par hold the current choice that show_analysis reads. The
 * filling flag makes actionPerformed ignore the events that refilling or selecting items in a box
 * can fire.
 */
package jy.nd;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jy.nda.nda_expert;
import jy.parlist.parlist;
import jy.parlist.parlist_dialog;
import jy.plyt.plyt;
import jy.plyt.plyt_pan2;

//  The viewer panel: choices of file, channel and analysis, a Parameters
//  button, and the plots of the current analysis below them.

public class ndtool extends JPanel implements ActionListener {

  /**
   * Analyses offered for a channel of any type other than 1; the first entry is the one shown when
   * the channel is picked.
   */
  private static final String[] spike_atype = {"raster", "psth", "isi", "sr", "var_vs_mean"};
  /**
   * Analyses offered for a channel of type 1.
   */
  private static final String[] cont_atype = {"plot", "avg_x"};

  private ndata nd;
  private URL doc_base;

  private JComboBox<String> file_box;
  private JComboBox<String> chan_box;
  private JComboBox<String> atype_box;
  private JButton par_btt;
  private plyt_pan2 pan;

  private nda_expert ex;
  private String chan;
  private parlist par;          // Parameters of the analysis shown
  private boolean filling;      // Combo boxes are being refilled


  //----------------------- ndtool() - constructor

  public ndtool(ndata nd, URL tdoc_base, String[] fn)
  {
    this.nd = nd;
    doc_base = tdoc_base;
    ex = new nda_expert();

    JPanel top = new JPanel();
    // The file box exists only when more than one file name is given; otherwise file_box stays
    // null and no event source can match it.
    if (fn != null && fn.length > 1) {
      file_box = new JComboBox<String>(fn);
      file_box.addActionListener(this);
      top.add(file_box);
    }
    chan_box = new JComboBox<String>();
    chan_box.addActionListener(this);
    top.add(chan_box);
    atype_box = new JComboBox<String>();
    atype_box.addActionListener(this);
    top.add(atype_box);
    par_btt = new JButton("Parameters");
    par_btt.addActionListener(this);
    top.add(par_btt);

    pan = new plyt_pan2();

    setLayout(new BorderLayout());
    add(top, BorderLayout.NORTH);
    add(pan, BorderLayout.CENTER);

    // set_nd dereferences nd at once, so the constructor needs a non-null ndata.
    set_nd(nd);
  }


  //----------------------- set_nd() : Show a newly read ndata

  private void set_nd(ndata nd)
  {
    this.nd = nd;
    // Without the flag, each removeAllItems or addItem could call set_chan on a half-filled box;
    // instead set_chan runs once, after the box is complete.
    filling = true;
    chan_box.removeAllItems();
    ArrayList<String> cl = nd.get_chan_list();
    for (int i = 0; i < cl.size(); i ++) chan_box.addItem(cl.get(i));
    filling = false;
    if (cl.size() > 0) set_chan(cl.get(0));
    else pan.set_error_one("The file holds no channels.");
  }


  //----------------------- set_chan() : Show the channel's first analysis

  public void set_chan(String ch_name)
  {
    chan = ch_name;
    // Type 1 gets the continuous list; any other type gets the spike list.
    String[] at = (nd.get_chan_type(chan) == 1) ? cont_atype : spike_atype;
    filling = true;
    // Keeps the channel box in step when set_chan is called from outside or from set_nd; filling
    // stops this selection from re-entering actionPerformed.
    chan_box.setSelectedItem(chan);
    atype_box.removeAllItems();
    for (int i = 0; i < at.length; i ++) atype_box.addItem(at[i]);
    filling = false;
    set_atype(at[0]);
  }


  //----------------------- set_atype() : New parameters for an analysis

  private void set_atype(String atype)
  {
    int t0 = nd.get_chan_t0_min(chan);
    int tn = nd.get_chan_tn_max(chan);
    // A new parameter list is built on every change of analysis or channel, so values edited in
    // the Parameters dialog are dropped by such a change.
    par = ex.get_parlist(atype, chan, null, t0, tn, 0, 0, (float)nd.get_chan_sampling(chan));
    show_analysis();
  }


  //----------------------- show_analysis()

  private void show_analysis()
  {
    plyt[] p = null;
    String err;
    // A RuntimeException from the analysis becomes error text in the plot area rather than
    // escaping the event handler; get_err_string is read only when no exception was thrown.
    try {
      p = ex.run_analysis(nd, par);
      err = ex.get_err_string();
    } catch (RuntimeException e) {
      err = "Cannot compute " + par.get_sval("atype") + ":  " + e;
    }
    if (p == null) pan.set_error_one(err);
    else pan.set_p(p, "overlay");
  }


  //----------------------- actionPerformed()

  public void actionPerformed(ActionEvent e)
  {
    // Events raised while the boxes are being refilled are ignored.
    if (filling) return;
    Frame fr = (Frame)SwingUtilities.getWindowAncestor(this);
    if (e.getSource() == file_box) {
      String name = (String)file_box.getSelectedItem();
      ndio_dialog dlg = new ndio_dialog(fr, doc_base, name, 320, 128);
      dlg.pack();
      dlg.setLocationRelativeTo(fr);
      dlg.setVisible(true);
      // get_nd is read as soon as setVisible returns; on null, nd and the channel box keep the old
      // file and only the plot area shows the error.
      if (dlg.get_nd() != null) set_nd(dlg.get_nd());
      else pan.set_error_one("Could not read " + name);
    } else if (e.getSource() == chan_box) {
      set_chan((String)chan_box.getSelectedItem());
    } else if (e.getSource() == atype_box) {
      set_atype((String)atype_box.getSelectedItem());
    } else if (e.getSource() == par_btt) {
      // The values are copied before the dialog opens, so the analysis reruns only when
      // Arrays.equals finds some value changed.
      String[] old = par.get_pval_copy();
      parlist_dialog pd = new parlist_dialog(fr, par, "Parameters: " + par.get_sval("atype"));
      pd.pack();
      pd.setLocationRelativeTo(fr);
      pd.setVisible(true);
      if (!Arrays.equals(old, par.get_pval_copy())) show_analysis();
    }
  }

}
