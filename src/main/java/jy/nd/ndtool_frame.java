package jy.nd;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.JFrame;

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


} // end of ndtool_frame.java
