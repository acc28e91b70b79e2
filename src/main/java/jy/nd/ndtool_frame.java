package jy.nd;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ndtool_frame extends JFrame {

  private URL doc_base;

  private ndtool nd_pan;

  private String title_str = "nData Viewer " + " 1.0.13";



  //----------------------- CONSTRUCTORS


  //----------------------- ndtool_frame() - constructor 1

  public ndtool_frame(ndata nd, URL tdoc_base, String[] fn, int w, int h)
  {
    nd_pan = new ndtool(nd, tdoc_base, fn);
    nd_pan.setPreferredSize(new Dimension (w, h));
    setTitle(title_str);

    add(nd_pan);
  }


  //----------------------- ndtool_frame() - constructor 2

  public ndtool_frame(ndata nd, URL tdoc_base)
  {
    // No file list, and an 800 by 700 viewer.
    this(nd, tdoc_base, null, 800, 700);
  }



  //----------------------- set_chan()

  public void set_chan(String ch_name)
  {
    nd_pan.set_chan(ch_name);
  }



  //----------------------- get_nd_pan()

  public ndtool get_nd_pan()
  {
    return nd_pan;
  }



  //----------------------- main() - the program's start
  //
  //  With no argument: a window with the file chooser.  With file names
  //  (relative to the current directory): the first is read, then the
  //  viewer opens with a choice among them.  Closing the window ends the
  //  program, and so does a read that is cancelled or fails.

  public static void main(String[] args) throws MalformedURLException
  {
    // As a directory URI this ends in a slash, so file names resolve inside the current directory.
    URL doc_base = new File(".").getAbsoluteFile().toURI().toURL();
    // All Swing work runs on the event thread.
    SwingUtilities.invokeLater(() -> {
      JFrame fr;
      if (args.length == 0) {
        fr = new JFrame("nData Viewer");
        fr.add(new ndchoose(doc_base));
      } else {
        ndio_dialog dlg = new ndio_dialog(null, doc_base, args[0], 320, 128);
        dlg.pack();
        dlg.setLocationRelativeTo(null);
        // Blocks until the dialog is hidden; a modal dialog keeps handling events, so the worker's
        // updates still arrive.
        dlg.setVisible(true);
        ndata nd = dlg.get_nd();
        if (nd == null) System.exit(0);
        fr = new ndtool_frame(nd, doc_base, args, 800, 700);
      }
      fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      fr.pack();
      fr.setVisible(true);
    });
  }


} // end of ndtool_frame.java
