package jy.nd;

import java.net.URL;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

//  Reads an nData file in the background for ndio_dialog.  The result is
//  the ndata, or null when ndio fails; the label tells what is being done.

public class ndio_worker extends SwingWorker<ndata, String> {

  private URL turl;             // URL for file to read
  private JLabel lab;           // Progress label
  /**
   * Filled on the worker thread, so the count is complete only once the worker is done.
   */
  private int tot_spikes;       // Events in all spike records of all trials


  //------------------ CONSTRUCTOR -----------------------//

  public ndio_worker (URL turl, JLabel lab)
  {
    this.turl = turl;
    this.lab = lab;
    tot_spikes = 0;
  }


  //----------- doInBackground()

  protected ndata doInBackground ()
  {
    publish("Reading " + turl.getFile());
    ndio nd_io = new ndio();
    ndata nd = nd_io.read_nd(turl);
    if (nd == null) {
      // The reason goes only to standard output; the caller sees just the null result.
      System.out.println("ndio_worker.java:  " + nd_io.get_err_string());
      return null;
    }

    publish("Counting spikes");
    nd_trial t = nd.get_t();
    while (t != null) {
      for (int i = 0; i < t.get_nrec(); i ++) {
        nd_rec r = t.get_rec_i(i);
        // Only rtype 0 records hold spike events, and n is their count.
        if (r.get_rtype() == 0) tot_spikes += r.get_n();
      }
      t = t.get_next();
    }
    return nd;
  }


  //----------- process() : Shows the latest message, on the event thread,
  //                         unless the dialog already shows the outcome

  protected void process (List<String> msg)
  {
    // Several published messages can arrive in one call; only the last is kept.
    if (!isDone()) lab.setText(msg.get(msg.size() - 1));
  }


  //----------- get_tot_spikes()

  public int get_tot_spikes ()
  {
    return tot_spikes;
  }

}
