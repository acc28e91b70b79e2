/*
 * Holds one plot axis's range, division spacing, mapping and tic styling, and turns them into
 * parallel arrays of tic positions, lengths and label strings. Each constructor sets defaults,
 * then applies its arguments or an onode description, and ends by calling reconfig_tic, which
 * fills tic_n, tic_val, tic_len and tic_lbl. With "log" mapping, r1 and r2 hold natural
 * logarithms, and the tics come from the user tic list plus unlabelled minor tics between its
 * entries. Most setters only store a value, so callers must call reconfig_tic afterwards to
 * rebuild the tics. Problems found while building are kept as text and read through error().
 */
package jy.plyt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DecimalFormat;

import jy.onode.onode;

public class plyt_axis {

  private String label;
  private double r1, r2;         // xbeg, xend
  /**
   * A point on the tic grid; reconfig_tic steps back from it in div_size steps to find the first
   * tic at or above r1.
   */
  private double tic_origin;
  /**
   * Spacing between labelled tics in linear mode; zero or less gives no computed tics.
   */
  private double div_size;
  private int div_minor;
  private int vertflag;          // 0-1
  private boolean drawflag;      // T-F
  private float line_width;
  private float tic_length;
  private float tic_length2;    // tic length for minor tics on log plot
  private Font font_lbl;
  private Font font_num;
  private String mapping;

  /**
   * In linear mode a non-null utic_val replaces the computed tics; in log mode these values are
   * the major tics, given in data units rather than as logarithms.
   */
  private int utic_n;           // user specified tics
  private double[] utic_val;
  /**
   * -1 means the count of decimal places is taken from div_size.
   */
  private int tic_dec;          // tic label decimal places
  /**
   * When true, get_tic_string_for_val strips trailing zeros from labels.
   */
  private boolean tic_intflag;  // integerize tic labels

  private Color acolor;

  /**
   * Computed by reconfig_tic; the three arrays are indexed together, and log minor tics have a
   * null label.
   */
  private int tic_n;
  private double[] tic_val;
  private double[] tic_len;
  private String[] tic_lbl;

  /**
   * Stays null unless a constructor finds a bad range.
   */
  private String error_str;
     
//=============================================================================

  public plyt_axis(){
    set_default();
    reconfig_tic(true);
    error_str = null;
  }  

//=============================================================================

  public plyt_axis(String orient, String s_label, float x1, float x2, float dx, int n_minor){
    set_default();
    // Any orientation text other than exactly "vertical" leaves the axis horizontal.
    if(orient.compareTo("vertical")==0)  vertflag = 1;
    label = s_label;
    r1 = x1;
    r2 = x2;
    // Starting the tic grid at x1 puts the first tic on the range start.
    tic_origin = x1;
    div_size = dx;
    div_minor = n_minor;
    // Decimal places follow the division size, so a 0.25 step gives one decimal place.
    calc_tic_dec(dx);
    reconfig_tic(true);
  }

//=============================================================================

  public plyt_axis(onode on_axis){
    // Runs the defaults and a first tic build, so every field has a value before the node
    // overrides any of them.
    this();

    label = on_axis.get_item_val("label");

    if(on_axis.get_item_val("range")!=null){
      onode on_r = on_axis.get_child_item("range");
      // The first two values of the range child are parsed as doubles; non-numeric text throws
      // NumberFormatException.
      r1 = (new Double( on_r.get_val_i(0) )).doubleValue();
      r2 = (new Double( on_r.get_val_i(1) )).doubleValue();
      tic_origin = r1;
      // The error is only recorded, and construction goes on with the reversed range.
      if(r2<r1)
        error_str = "PLYT_AXIS:  range end less than start";
    }
    String str = on_axis.get_item_val("div_size");
    // With no div_size the whole range is one division, so a range of 0 to 10 gets tics at 0 and
    // 10 only.
    if(str==null)  div_size = r2-r1;
    else           div_size = (new Double( str )).doubleValue();

    if(on_axis.get_item_val("tic_list")!=null){
      onode on_tic = on_axis.get_child_item("tic_list");
      utic_n = on_tic.get_nval();
      utic_val = new double[utic_n];
      for(int i=0;i<utic_n;i++)
        utic_val[i] = (new Double( on_tic.get_val_i(i) )).doubleValue();
    }

    str = on_axis.get_item_val("tic_decimal");
    // A non-integer tic_decimal throws NumberFormatException.
    if(str!=null)  tic_dec = (Integer.valueOf(str)).intValue();
    else           tic_dec = -1;

// log axis ...

    str = on_axis.get_item_val("mapping");
    if(str!=null){
      mapping = str;
      if( mapping.compareTo("log") == 0){
        // A logarithm needs a positive start, so a zero or negative start leaves the range linear
        // and records an error.
        if(r1>0.){
          r1 = Math.log(r1);
          r2 = Math.log(r2);
        }
        else        
          error_str = "PLYT_AXIS:  bad range value on log axis";
      }
    }

    // An explicit tic_decimal is kept; otherwise the decimal places are derived again from
    // div_size.
    if(tic_dec>-1)  reconfig_tic(false);
    else            reconfig_tic(true); 
  }  

//=============================================================================

  private void set_default(){
    label = "axis-label";
    r1 = 0.;
    r2 = 1.;
    tic_origin = r1;
    div_size = 0.5;
    div_minor = 0;
    vertflag = 0; 
    drawflag = true;
    line_width = 1.0f;
    tic_length = 5.0f;
    tic_length2 = 3.0f;
    font_lbl = new Font("Dialog",Font.PLAIN, 14);
    font_num = new Font("Dialog",Font.PLAIN, 10);
    mapping = "linear";
    utic_n = 0;;
    utic_val = null;
    tic_dec = -1;
    tic_intflag = true;
    acolor = Color.black;
  }

//=============================================================================

  public void print(){
    System.out.println("  --- AXIS ---");
    System.out.println("    label      " + label);
    System.out.println("    r1         " + r1);
    System.out.println("    r2         " + r2);
    System.out.println("    div_size   " + div_size);
    System.out.println("    tic_origin " + tic_origin);
    System.out.println("    div_minor  " + div_minor);
    System.out.println("    vertflag   " + vertflag);
    System.out.println("    drawflag   " + drawflag);
    System.out.println("    line_width " + line_width);
    System.out.println("    tic_length " + tic_length);
    if(font_lbl!=null){System.out.println("    font_lbl   " + font_lbl.getFontName()); }
    if(font_num!=null){System.out.println("    font_num   " + font_num.getFontName()); }
    System.out.println("    mapping    " + mapping);
    System.out.println("    utic_n     " + utic_n);
    for(int i=0;i<utic_n;i++) 
    System.out.println("     utic " + i + ":  " + utic_val[i] );
    System.out.println("    tic_dec    " + tic_dec);
    if(acolor!=null){System.out.println("    acolor     " + acolor.toString()); }

    System.out.println("    Computed Tics  (length, value, label)");
    for(int i=0;i<tic_n;i++)
      System.out.println("      " + tic_len[i] + "   " + tic_val[i] + "   " + tic_lbl[i]);

    System.out.println("  ---  end  ---");  
  }

//=============================================================================

  public void set_label(String s){
    label = s;
  }

  public void set_r1(double d){
    r1 = d;               /* THIS CALL DOES NOT  update tics */
  }

  public void set_r2(double d){
    r2 = d;
  }

  public void set_tic_origin(double dtic){
    tic_origin = dtic;
  }

  public void set_div_size(double d){
    div_size = d;
  }

  public void set_div_minor(int n){
    div_minor = n;
  }

  public void set_vertflag(int n){
    vertflag = n;     /* THIS CALL DOES NOT  update tics */
  }

  public void set_drawflag(boolean b){
    drawflag = b;
  }

  public void set_line_width(float w){
    line_width = w;
  }

  public void set_tic_length(float f){
    tic_length = f;
  }

  public void set_font_lbl(Font fn){
    font_lbl = fn;
  }

  public void set_font_num(Font fn){
    font_num = fn;
  }

  public void set_mapping(String s){
    mapping = s;
  }

  public void set_utic_n(int n){
    // Changes only the count; the loops in reconfig_tic and print read utic_val up to this count,
    // so the array must hold at least that many values.
    utic_n = n;
  }

  public void set_utic_val(double[] dx){
    utic_val = dx;    
    utic_n = dx.length;
    reconfig_tic(true);         // ALWAYS RECALCULATE DEC PLACE
  }

  public void set_tic_dec(int n){
    // Used by the next reconfig_tic(false); reconfig_tic(true) overwrites it.
    tic_dec = n;
  }

  public void set_acolor(Color clr){
    acolor = clr;
  }


//=============================================================================

  public String get_label(){
    return label;
  }

  public double get_r1(){
    return r1;
  }

  public double get_r2(){
    return r2;
  }

  public double get_tic_origin(){
    return tic_origin;
  }

  public double get_div_size(){
    return div_size;
  }

  public int get_div_minor(){
    return div_minor;
  }

  public int get_vertflag(){
    return vertflag; 
  }

  public boolean get_drawflag(){
    return drawflag;
  }

  public float get_line_width(){
    return line_width;
  }

  public float get_tic_length(){
    return tic_length;
  }

  public Font get_font_lbl(){
    return font_lbl;
  }

  public Font get_font_num(){
    return font_num;
  }

  public String get_mapping(){
    return mapping;
  }

  public int get_utic_n(){
    return utic_n;
  }

  public double[] get_utic_val(){
    return utic_val;
  }

  public int get_tic_n(){
    return tic_n;
  }

  public double[] get_tic_val(){
    return tic_val;
  }

  public double[] get_tic_len(){
    return tic_len;
  }

  public String[] get_tic_lbl(){
    return tic_lbl;
  }

  public int get_tic_dec(){
    return tic_dec;
  }

  public Color get_acolor(){
    return acolor;
  }

  public double get_div1_frac(){
    // Share of the axis span covered by one division, e.g. 0.5 over a range of 0 to 2 gives 0.25.
    return (div_size/(r2-r1));
  }

  public double get_range(){
    return (r2-r1);
  }

//-----------------------------------------------------------------------------

  public String error(){           // return NULL if OK, otherwise string
    return error_str;
  }


//=============================================================================

  public void calc_tic_dec(float f){
// number of decimal places for tic labels, from the division size (0: integers)
    if( f < 9.999e-05    )  tic_dec = 5;
    else if( f < 0.0009999    )  tic_dec = 4;
    else if( f < 0.009999    )  tic_dec = 3;
    else if( f < 0.09999    )  tic_dec = 2;
    else if( f < 0.9999    )  tic_dec = 1;
    else     tic_dec = 0;
  }

//-------------------------------------------------------------------------------

  public void reconfig_tic(boolean recalc_dec){    // compute new tics
    int n1;

    if(recalc_dec){
      // The cast is needed because calc_tic_dec takes a float.
      calc_tic_dec( (float)div_size );
    }

//-------------------------------------------------------------------------------

    if( mapping.compareTo("linear") == 0){      // ---------- LINEAR

        // The user list is used whenever the array exists, even with a count of zero.
        if(utic_val!=null){   // user specified tics

          tic_n = utic_n;
          tic_val = new double[tic_n];
          tic_len = new double[tic_n];
          tic_lbl = new String[tic_n];
          for(int i=0;i<tic_n;i++){
            tic_val[i] = utic_val[i];
            tic_len[i] = tic_length;
            tic_lbl[i] = get_tic_string_for_val(tic_val[i] );
          }
        
        }

        else{       // not user specified tics
          double sxx;
          double tic1;
          sxx = tic_origin;
          while( div_size>0. && (sxx -div_size) >= r1)   sxx = sxx-div_size;
          // An origin below r1 is clamped, so origin -1 with r1 0 puts the first tic at 0, not on
          // the origin's grid.
          if(sxx<r1)  sxx = r1;
          tic1 = sxx;
          // The 1.00001 factor keeps an end tic that rounding would drop; e.g. tic1 0.3, r2 2,
          // step 0.5 gives 1 + (int)3.4 = 4 tics: 0.3, 0.8, 1.3, 1.8.
          if(div_size>0.)   tic_n = 1 + (int)(1.00001*(r2-tic1)/div_size );
          else              tic_n = 0;
          tic_val = new double[tic_n];
          tic_len = new double[tic_n];
          tic_lbl = new String[tic_n];

          double value = tic1;
          for(int i=0;i<tic_n;i++){
            // Values build up by repeated addition, so labels go through get_tic_string to hide
            // small rounding errors.
            tic_lbl[i] = get_tic_string(value );
            tic_val[i] = value;
            tic_len[i] = tic_length;
            value += div_size;
          }
        }



    }

//-------------------------------------------------------------------------------

    else if( mapping.compareTo("log") == 0){     // ---------- LOG AXIS


      // In log mode r1 and r2 are logarithms; exp brings them back to data units to compare with
      // the user tics.
      double rx1 = Math.exp(r1);
      double rx2 = Math.exp(r2);

      // A first pass only counts tics so the arrays can be sized; the fill pass below must repeat
      // exactly the same loops.
      n1 = 0;

      for(int i=0;i<utic_n;i++){
        if(utic_val[i]>=rx1  &&  utic_val[i]<=rx2){
          n1++;
          double xend = 1.0001*rx2;
          // Minor tics step by the user tic value itself and stop just below the next user tic, or
          // for the last user tic just above the range end. With user tics 1 and 10 on a range
          // from 1 to 100, tic 1 gets minors 2 to 9 and tic 10 gets minors 20 to 100, 19 tics in
          // all.
          if(i<(utic_n-1))  xend = 0.9999*utic_val[i+1];
          for(double xi=2*utic_val[i];xi<=xend;xi += utic_val[i]){
            n1++;
          }
        }
      }

      tic_n = n1;
      tic_val = new double[tic_n];
      tic_len = new double[tic_n];
      tic_lbl = new String[tic_n];

      n1 = 0;
      for(int i=0;i<utic_n;i++){
        if(utic_val[i]>=rx1  &&  utic_val[i]<=rx2){
          // Positions are stored as logarithms to match r1 and r2, but the label uses the data
          // value.
          tic_val[n1] = Math.log(utic_val[i]);
          tic_len[n1] = tic_length;
          tic_lbl[n1] = get_tic_string_for_val(utic_val[i] );
          n1++;
          double xend = 1.0001*rx2;
          if(i<(utic_n-1))  xend = 0.9999*utic_val[i+1];
          for(double xi=2*utic_val[i];xi<=xend;xi += utic_val[i]){
            tic_val[n1] = Math.log(xi);
            // Minor tics use the shorter length and have no label.
            tic_len[n1] = tic_length2;
            tic_lbl[n1] = null;
            n1++;
          }
        }
      }

    }
  }  

//-------------------------------------------------------------------------------

//This gets *all* tic labels

  public int get_max_width_tic_string(Graphics g){
    int x, maxx;
    maxx = 0;
    // Sizes the widest label in font_num, for example to reserve room beside a vertical axis.
    int n1 = tic_n;
    for(int i=0;i<n1;i++){
      if(tic_lbl[i]==null)  continue;      // unlabelled minor tic
      x = g.getFontMetrics(font_num).stringWidth( tic_lbl[i] );
      if(x>maxx) maxx = x;
    }  
    return maxx;
  }

//-------------------------------------------------------------------------------

  public String get_tic_string(double x){    // formats with tic_dec decimal places
  
    // tic_dec 0 rounds to an integer; 1 to 4 use that many fixed digits; any other value,
    // including -1, uses five.
    DecimalFormat decformat1 = new DecimalFormat("0.0");
    DecimalFormat decformat2 = new DecimalFormat("0.00");
    DecimalFormat decformat3 = new DecimalFormat("0.000");
    DecimalFormat decformat4 = new DecimalFormat("0.0000");
    DecimalFormat decformat5 = new DecimalFormat("0.00000");


    String  ss;

    if(tic_dec==0)                ss = Integer.toString( (int)Math.round(x) );
    else if(tic_dec==1){           ss = decformat1.format(x);
     // DecimalFormat writes small negatives as "-0.0", so both signed forms of zero are shown as
     // "0".
     if(ss.compareTo("0.0")==0 || ss.compareTo("-0.0")==0)  ss = "0";}
    else if(tic_dec==2)                   {ss = decformat2.format(x);
      if(ss.compareTo("0.00")==0 || ss.compareTo("-0.00")==0)  ss = "0";   }
    else if(tic_dec==3)            {ss = decformat3.format(x);
     if(ss.compareTo("0.000")==0 || ss.compareTo("-0.000")==0)  ss = "0";   }
    else if(tic_dec==4)            {ss = decformat4.format(x);
    if(ss.compareTo("0.0000")==0 || ss.compareTo("-0.0000")==0)  ss = "0";   }
    else                     {ss = decformat5.format(x);
     if(ss.compareTo("0.00000")==0 || ss.compareTo("-0.00000")==0)  ss = "0";   }

    return ss;
  }



  public String get_tic_string_for_val(double x){
  
    DecimalFormat decformat1 = new DecimalFormat("#0.0");
    DecimalFormat decformat2 = new DecimalFormat("#0.00");
    DecimalFormat decformat3 = new DecimalFormat("#0.000");
    DecimalFormat decformat4 = new DecimalFormat("#0.0000");
    DecimalFormat decformat5 = new DecimalFormat("#0.00000");


    boolean int_flag = false;
    // Whole values such as 10.0 are printed as integers whatever tic_dec is.
    if( (int)x == x )  int_flag = true;

    String  ss;

    // e.g. tic_dec 3 and x 2.5 give "2.500", which the stripping below turns into "2.5".
    if(tic_dec==0 || int_flag )   ss = Integer.toString( (int)Math.round(x) );
    else if(tic_dec==1)    ss = decformat1.format(x);
    else if(tic_dec==2)    ss = decformat2.format(x);
    else if(tic_dec==3)    ss = decformat3.format(x);
    else if(tic_dec==4)    ss = decformat4.format(x);
    else                   ss = decformat5.format(x);

// strip trailing zeros and a trailing decimal point
    if(tic_intflag  &&  ss.indexOf(".")>=0){
      // Only runs when a decimal point is present, so zeros in integer labels such as "100" are
      // kept.
      while(ss.charAt(ss.length()-1)=='0')
        ss = ss.substring(0,ss.length()-1);
      if(ss.charAt(ss.length()-1)=='.')
        ss = ss.substring(0,ss.length()-1);
    }
    return ss;
  }  

//-------------------------------------------------------------------------------

}
