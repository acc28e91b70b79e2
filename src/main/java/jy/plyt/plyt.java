/*
 * Builds one plot from a "plot" onode and holds the fields a canvas reads to draw it. The ptype
 * item chooses how data is parsed: for normal and scatter, x, y and optional z items; for raster,
 * one "trial" child per row; for 3dtxy, "frame" children filled into d3[frame][x][y]. Problems of
 * shape or type are stored in error_str rather than thrown, and a later problem overwrites an
 * earlier one, so error() reports only the last. Non-numeric values do throw from the parse calls.
 * An axis missing from the node is taken from the plyt passed as first, when there is one.
 */
package jy.plyt;

import java.awt.Color;

import javax.swing.JTextArea;

import jy.onode.onode;

/**
 * One plot, read from a "plot" node: its type, title, axes, data and colors. The placement on the
 * screen is left to plyt_canvas1.
 */
public class plyt {

  private String ptype;
  private String title;
  private plyt_axis xax, yax;

  private int xn, yn, zn;
  private double[] x, y, z;      // normal and scatter; z holds error bars
  private int ebar_flag;

  private float[][] iad;         // raster: event times of each trial
  private int[] ia_cnt;

  private float[][][] d3;        // 3dtxy: d3[frame][x][y]
  private double z0, zinc;
  private String zunit;

  private Color plot_color, plot_color_dim, bg_color;
  private float point_size;

  private String msg;
  private String error_str;

//=============================================================================

  public plyt(onode pn, plyt first){
    ptype = pn.get_item_val("ptype");
    title = pn.get_item_val("title");
    if(title==null)  title = "";

    // An axis the node lacks is the same plyt_axis object as first's, not a copy, so
    // set_vertflag(1) below also acts on first's y axis.
    onode on_ax = pn.get_child_otype("xaxis",0);
    if(on_ax!=null)         xax = new plyt_axis(on_ax);
    else if(first!=null)    xax = first.get_xax();
    else                    xax = new plyt_axis();
    on_ax = pn.get_child_otype("yaxis",0);
    if(on_ax!=null)         yax = new plyt_axis(on_ax);
    else if(first!=null)    yax = first.get_yax();
    else                    yax = new plyt_axis();
    yax.set_vertflag(1);
    // A y-axis error overwrites an x-axis error.
    if(xax.error()!=null)  error_str = xax.error();
    if(yax.error()!=null)  error_str = yax.error();

    plot_color = get_color(pn, "color", Color.black);
    // plot_color_dim stays null when its item is absent or does not hold exactly three values.
    plot_color_dim = get_color(pn, "color_dim", null);
    bg_color = get_color(pn, "bg_color", new Color(240,240,240));
    point_size = 3.0f;
    // Float.parseFloat throws NumberFormatException on a non-numeric point_size.
    if(pn.get_item_val("point_size")!=null)
      point_size = Float.parseFloat(pn.get_item_val("point_size"));

    // -1 means no frames; only the 3dtxy branch sets zn.
    zn = -1;
    if(ptype==null)
      error_str = "PLYT:  no ptype";
    else if(ptype.compareTo("normal")==0 || ptype.compareTo("scatter")==0){
      x = get_dbl(pn, "x");
      y = get_dbl(pn, "y");
      // An absent item gives an empty array, so x, y and z are never null in this branch.
      z = get_dbl(pn, "z");
      xn = x.length;
      yn = y.length;
      if(xn!=yn)  error_str = "PLYT:  x and y differ in length, " + xn + " and " + yn;
      // The presence of the z item, not its length, turns on error bars; a z item with no values
      // gives "" here, sets ebar_flag, and then fails the length check unless xn is 0.
      if(pn.get_item_val("z")!=null){
        ebar_flag = 1;
        if(z.length!=xn)  error_str = "PLYT:  z and x differ in length, " + z.length + " and " + xn;
      }
    }
    else if(ptype.compareTo("raster")==0){
      // One row per "trial" child; a trial without a t item gets zero events, and ia_cnt[i] always
      // equals iad[i].length.
      xn = pn.count_child_otype("trial");
      iad = new float[xn][];
      ia_cnt = new int[xn];
      for(int i=0;i<xn;i++){
        double[] t = get_dbl(pn.get_child_otype("trial",i), "t");
        ia_cnt[i] = t.length;
        iad[i] = new float[t.length];
        for(int j=0;j<t.length;j++)  iad[i][j] = (float)t[j];
      }
    }
    else if(ptype.compareTo("3dtxy")==0){
      // The xn, yn, z0 and zinc items must be present: parseInt throws on a null value, and [0]
      // throws on the empty array that get_dbl returns for an absent item.
      xn = Integer.parseInt(pn.get_item_val("xn"));
      yn = Integer.parseInt(pn.get_item_val("yn"));
      z0 = get_dbl(pn, "z0")[0];
      zinc = get_dbl(pn, "zinc")[0];
      zunit = pn.get_item_val("zunit");
      if(zunit==null)  zunit = "";
      zn = pn.count_child_otype("frame");
      d3 = new float[zn][xn][yn];
      for(int k=0;k<zn;k++){
        double[] v = get_dbl(pn.get_child_otype("frame",k), "val");
        // A frame holds yn rows of xn values; with xn=3 and yn=2, v[4] is j=1, i=1 and goes to
        // d3[k][1][1]. A frame of the wrong size stays all zeros and records an error.
        if(v.length!=xn*yn)  error_str = "PLYT:  frame " + k + " does not hold xn*yn values";
        else
          for(int j=0;j<yn;j++)          // row by row, x fastest
            for(int i=0;i<xn;i++)  d3[k][i][j] = (float)v[j*xn+i];
      }
    }
    else
      error_str = "PLYT:  unknown ptype " + ptype;
  }

//=============================================================================

  // The item's values as numbers, none when it is absent.
  private double[] get_dbl(onode pn, String name){
    onode on_item = pn.get_child_item(name);
    if(on_item==null)  return new double[0];
    double[] d = new double[on_item.get_nval()];
    // Each value goes through Double.parseDouble, which throws NumberFormatException on text that
    // is not a number.
    for(int i=0;i<d.length;i++)  d[i] = Double.parseDouble(on_item.get_val_i(i));
    return d;
  }

  // A color from three values 0-255 (red green blue), or def when absent.
  private Color get_color(onode pn, String name, Color def){
    double[] c = get_dbl(pn, name);
    // Any count other than three gives def; the values are truncated to int, and Color throws
    // IllegalArgumentException for a part outside 0-255.
    if(c.length!=3)  return def;
    return new Color((int)c[0], (int)c[1], (int)c[2]);
  }

//=============================================================================

  public String error(){           // return NULL if OK, otherwise string
    return error_str;
  }

  public void set_msg(String s){
    msg = s;
  }

  public String get_msg(){
    return msg;
  }

  public String get_ptype(){
    return ptype;
  }

  public String get_title(){
    return title;
  }

  public plyt_axis get_xax(){
    return xax;
  }

  public plyt_axis get_yax(){
    return yax;
  }

  public int get_xn(){
    return xn;
  }

  public int get_yn(){
    return yn;
  }

  public int get_zn(){
    return zn;
  }

  public double[] get_x(){
    return x;
  }

  public double[] get_y(){
    return y;
  }

  public double[] get_z(){
    return z;
  }

  public int get_ebar_flag(){
    return ebar_flag;
  }

  public float[][] get_iad(){
    return iad;
  }

  public int[] get_ia_cnt(){
    return ia_cnt;
  }

  public float[][] get_d3_i(int i){
    return d3[i];
  }

  public double get_z0(){
    return z0;
  }

  public double get_zinc(){
    return zinc;
  }

  public String get_zunit(){
    return zunit;
  }

  public Color get_plot_color(){
    return plot_color;
  }

  public Color get_plot_color_dim(){
    return plot_color_dim;
  }

  public Color get_bg_color(){
    return bg_color;
  }

  public float get_point_size(){
    return point_size;
  }

//=============================================================================

  // The plot's data as text: one line a point, a trial, or a row of a frame.
  public void txt_append_data(JTextArea ta){
    // ptype must be non-null here; the data is written in the same shapes the constructor filled.
    if(ptype.compareTo("raster")==0){
      for(int i=0;i<xn;i++){
        ta.append("Trial " + i + ":");
        for(int j=0;j<ia_cnt[i];j++)  ta.append(" " + iad[i][j]);
        ta.append("\n");
      }
    }
    else if(ptype.compareTo("3dtxy")==0){
      for(int k=0;k<zn;k++){
        // The frame's z value is z0 + k*zinc; with z0=0, zinc=0.5 and k=2 the header shows 1.0.
        ta.append("Frame " + k + "  " + (z0 + k*zinc) + " " + zunit + "\n");
        for(int j=0;j<yn;j++){
          for(int i=0;i<xn;i++)  ta.append(" " + d3[k][i][j]);
          ta.append("\n");
        }
      }
    }
    else{
      for(int i=0;i<xn;i++){
        ta.append(x[i] + "  " + y[i]);
        // Error values are appended only when the z item was present.
        if(ebar_flag==1)  ta.append("  " + z[i]);
        ta.append("\n");
      }
    }
  }

}
