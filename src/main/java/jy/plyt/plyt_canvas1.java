/*
 * Lays out one or more plyt plots in a Swing panel, draws them, and turns mouse and key input into
 * selection changes and plyt events. The set_p methods store the plots and set recon_flag. Each
 * paintComponent then computes the layout from the first plot's axes in reconfig, and also in
 * reconfig_raster for raster plots, draws the axes, and draws every other plot before the current
 * one so the current one is on top. A non-null error_list replaces the plots with messages. Key
 * handling calls the combo box given to set_cntrl_pname_cbox, so that call must come before any
 * key event.
 */
package jy.plyt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;

import jy.mydia.mydia_txt1;

//************************************************************
//
//     Layouts a set of 'plyt' objects and draws on a canvas.
//  The details of creating the 'plyt' objects is handled
//  elsewhere. A 'plyt' object has all of the information
//  for displaying a plot except for the location on the screen,
//  stacking, and multiple plot stuff.
//
//************************************************************


public class plyt_canvas1 extends JPanel implements MouseListener, KeyListener
{
   /**
    * Holds every registered plyt_event_listener; plyt_evlis caches the one that receives events.
    */
   protected EventListenerList listenerList = new EventListenerList();
   /**
    * Null until a listener is added; fire_plyt_event sends to this listener only.
    */
   plyt_event_listener plyt_evlis;

   private Color bg_color;
   
   /**
    * Pixel gaps between the panel edges and the plot area, for the bottom, top, left and right.
    */
   private int marg_b = 10;
   private int marg_t = 20;
   private int marg_l = 10;
   private int marg_r = 15;

   private DecimalFormat df1 = new DecimalFormat("0.0");
   private DecimalFormat df3 = new DecimalFormat("0.000");

   /**
    * True forces reconfig to rebuild the layout on the next paint even when the panel size is
    * unchanged.
    */
   private boolean recon_flag;
   /**
    * Panel size used for the last layout; reconfig compares it with the current size.
    */
   private int width;
   private int height;
   /**
    * Width in pixels of the inner plot box.
    */
   private int plot_w;
   /**
    * Heights per plot; non-raster layouts use only element 0, raster layouts set one per group.
    */
   private int[] plot_h;
   /**
    * Left pixel edge of the plot box, right of the y-axis numbers and label.
    */
   private int plot_x;
   /**
    * Bottom pixel row (baseline) of each plot; raster groups each get their own, other types use
    * element 0.
    */
   private int[] plot_y;
   /**
    * Pixels per raster row, from get_rast_ds_set_nmax; used for both drawing and mouse decoding.
    */
   private double dspk;          //  raster
   /**
    * Cap on the trials drawn per raster group, or -1 when every trial fits.
    */
   private int rast_nmax_trial;
   private int rast_nmax_group;  //  not used

   /**
    * Start points of the x and y axis labels; the y label is drawn rotated about (ylbl_x, ylbl_y).
    */
   private int xlbl_x;
   private int xlbl_y;
   private int ylbl_x;
   private int ylbl_y;
   private int ylbl_dsc;

   /**
    * Baseline of the x-axis tic numbers.
    */
   private int xnum_y;
   /**
    * Ascent of the y number font; half of it centres each y tic label on its tic.
    */
   private int ynum_asc;

   /**
    * Pixel distance of the first tic division: the axis div1 fraction times the plot size.
    */
   private double xtic_dx1;
   private double ytic_dy1;
   /**
    * Pixels per axis unit, from the plot box size divided by the axis range.
    */
   private double xf;
   private double yf;

   /**
    * Number of plots in p; 0 until set_p is called.
    */
   private int pn;
   /**
    * Plots to draw; null shows the "No plots to draw." message instead.
    */
   private plyt[] p = null;

   /**
    * Only "stack" changes the layout; any other value draws all plots in one shared box.
    */
   private String arrange;

   private String msg_str;         //  message for overlay area,
                                   //   optional and drawn as currently selected plot
                                   //  null for not in use


   private Font error_font1;
   private Font error_font2;
   private Font msg_font;
   private String[] error_list;
   private int error_flag;            //  1 for standard msg
   /**
    * With 1, paintComponent drops the error list after drawing it once, so the next paint tries
    * the layout again.
    */
   private int error_clear;           //  1 for clear after error_list

   private Color color_not_curr;
   private Color color_rast_curr;

   private int pcurri;    //  plot index of current plot
                          //      0 to one less than the number of plots or -1 for none
   private int pcurrf;     //  frame for 3dtxy, -1 for plots with no Z
   

   //  == Event

   private int select_i;       //  -1 for none selected
   private double select_t;    //  -1 for none selected, time value
   private JComboBox cboxx;   //  to remain consistant with arrow selections

   
   
   /**
    * Starts with no plots, no current plot or frame, no trial cap, and no selection.
    */
   public plyt_canvas1()
   {
      pn = 0;
      pcurri = -1;             //  current plot index
      pcurrf = -1;             //  current plot frame
      rast_nmax_trial = -1;    //  max trials per group
      msg_str = null;
      select_i = -1;
      select_t = -1.0;
      plyt_evlis = null;

      error_clear();
      // Focus is needed for key events to arrive; mousePressed also requests it.
      setFocusable(true);
      // The panel is its own mouse and key listener.
      addMouseListener(this);
      addKeyListener(this);
      error_font1 = new Font("Dialog", Font.ITALIC, 20);
      error_font2 = new Font("Dialog", Font.PLAIN, 16);
      msg_font = new Font("Dialog", Font.BOLD, 14);
      setBackground(Color.WHITE);
      color_not_curr = new Color(190,190,190);
      color_rast_curr = new Color(255,0,0);
      // Forces the first paint to compute the layout.
      recon_flag = true;
   }

   //  =========== Event Listeners

   public void
   add_plyt_event_listener(plyt_event_listener listener)
   {
      // Registers under the plyt_event_listener class key so init_plyt_event_listener can find it.
      listenerList.add(plyt_event_listener.class,listener);
      // The cache is filled only when empty, so the first listener added stays the receiver.
      if( plyt_evlis == null ) init_plyt_event_listener();
   }

   public void
   remove_plyt_event_listener(plyt_event_listener listener)
   {
      // After a removal the cache is rebuilt from the listeners that are left.
      listenerList.remove(plyt_event_listener.class,listener);
      init_plyt_event_listener();
   }

   private void
   fire_plyt_event(plyt_event evt)
   {
      // Only the listener cached by init_plyt_event_listener receives events, and none before
      // one is added.
      if( plyt_evlis != null ) plyt_evlis.plyt_event_occurred(evt);
   }

   private void
   init_plyt_event_listener()
   {
      // EventListenerList stores class and listener pairs, hence the step of two. The first
      // registered listener is cached, and later additions do not replace it; a removal caches
      // the first one left.
      Object[] listeners = listenerList.getListenerList();
      plyt_evlis = null;
      for( int i = 0; i < listeners.length; i = i+2 ){
         if( listeners[i] == plyt_event_listener.class ){
            plyt_evlis = (plyt_event_listener)listeners[i+1];
            break;
         }
      }
   }
   //  ==========  Setup functions

   public void
   set_cntrl_pname_cbox( JComboBox cboxx )
   {
      // Kept in step with pcurri, so that arrow-key changes also show in the combo box.
      this.cboxx = cboxx;
   }
   
   /**
    * Shows a single plot in overlay mode and makes it the current plot.
    */
   public void
   set_p( plyt plot )
   {
      error_clear();

      arrange = "overlay";
      p = new plyt[1];
      p[0] = plot;
      pn = 1;
      recon_flag = true;

      pcurri =  0;
      // Plots with Z data (get_zn not -1) start at frame 0; otherwise pcurrf is left as it was.
      if( plot.get_zn() != -1 ) pcurrf =  0;
      // Sized to the plot count; reconfig writes element 0 and reconfig_raster writes one per
      // group.
      plot_y = new int[pn];
      plot_h = new int[pn];
   }

   /**
    * Replaces the plot set but keeps the current plot and frame where they are still valid; at
    * least one plot is expected, since p[0] is read.
    */
   public void
   set_p( plyt[] pin, String arrange )
   {
      error_clear();

      p = pin;
      pn = p.length;
      this.arrange = arrange;
      recon_flag = true;

      // An index past the new count moves back to plot 0: current 3 with 2 new plots gives 0. A
      // value of -1 (none) is kept.
      if( pcurri >= pn ) pcurri = 0;  //  adjust if past number of plots
      if( pcurri != -1 ){
         // The frame is checked against the current plot's frame count and reset to 0 when past
         // it.
         int zn = p[pcurri].get_zn();
         if( zn > -1 ){
            if( pcurrf >= zn ) pcurrf = 0;
         }
      }

      plot_y = new int[pn];
      plot_h = new int[pn];
      if( p[0].get_ptype().compareTo("raster") == 0 ){
      }
   }


   /**
    * Same as the array form, but copies the plots out of pset into a new array.
    */
   public void
   set_p( plyt_set pset, String arrange )    //  roughly duplicates set_p( plyt[] pin, String arrange )
   {
      error_clear();

      pn = pset.get_n();
      p = new plyt[pn];
      for( int i = 0; i < pn; i++ ) p[i] = pset.get(i);

      this.arrange = arrange;
      recon_flag = true;

      if( pcurri >= pn ) pcurri = 0;  //  adjust if past number of plots
      if( pcurri != -1 ){
         int zn = p[pcurri].get_zn();
         if( zn > -1 ){
            if( pcurrf >= zn ) pcurrf = 0;
         }
      }

      plot_y = new int[pn];
      plot_h = new int[pn];
   }


   //  ========================  error

   public void
   error_clear()
   {
      // Empty list, no standard header line, no clear-after-draw.
      error_list = null;
      error_flag = 0;
      error_clear = 0;
   }

   //  Set error messages, shown below the standard error line
   public void
   set_error_list( String[] msg )
   {
      // error_flag 1 makes draw_error print a standard error line above these messages.
      error_flag = 1;
      error_list = msg;
      repaint();
   }

   public void
   set_error_one( String msg )
   {
      // A single message, drawn without the standard header.
      error_flag = 0;
      error_list = new String[1];
      error_list[0] = msg;
      repaint();
   }

   //********************************************************************
   //
   //                R A S T E R
   //
   //********************************************************************
   //
   //  Count the raster rows for the groups starting at grp_beg, plus
   //  one spacer row between groups.
   //
   //  Parameters:
   //     grp_beg    index of first group
   //     grp_n      number of groups, <= 0 for all groups
   //     nlim_trial max number of trials per group, -1 for none
   //
   private int
   rast_count_limit( int grp_beg, int grp_n, int nlim_trial )
   {
      // When grp_n > 0 the range runs from grp_beg for grp_n groups and is cut at pn. Example:
      // groups of 10, 5 and 8 trials with limit 6 give 6+5+6 = 17 rows plus 2 spacers = 19.
      int grp_end;    //  ending index
      int si;
      int nrast = 0;

      if( grp_n > 0 ){
         si = grp_beg;
         grp_end = si + grp_n;
         if( grp_end > pn ) grp_end = pn;
      }
      else{
         si = 0;
         grp_end = pn;
      }

      for( int i = si; i < grp_end; i++ ){
         int rn = p[i].get_xn();
         if( nlim_trial < 0 ) nrast = nrast + rn;
         else{
            if( rn <= nlim_trial ) nrast = nrast + rn;
            else                   nrast = nrast + nlim_trial;
         }
      }
      // One spacer row between each pair of neighbouring groups, so one fewer than the number of
      // groups counted.
      nrast = nrast + (grp_end - si - 1);   //  spaces between groups
      return nrast;
   }

   //   Determine space between rasters, fit to vertical height.
   //   Also set rast_nmax_trial for max trials per group.
   //
   //   Returns ds in a space-pixel per ratser-pixel.
   //
   private double
   get_rast_ds_set_nmax( int pixh )
   {
      // Total rows with every trial of every group and no cap.
      int nrast = rast_count_limit( 0, -1, -1 );

      // Caps are reset each layout, so an earlier cap never survives a resize.
      rast_nmax_trial = -1;
      rast_nmax_group = -1;
      // Rows that already fit (fewer than pixh) skip capping and get more than one pixel each.
      if( nrast >= pixh ){
         // For windows of 100 px or less the rows are squeezed to one pixel or less each; the
         // caller treats such a result as too small.
         if( pixh <= 100 ){
            //  Mode A 
            return (double)pixh / (double)nrast;
         }
         else{
            // Up to 20 groups, the trials per group are capped so all groups fit in about 90% of
            // the height. Example: pixh 500, pn 4 gives (int)(0.9*496/4) = 111, so at most 4*111+3
            // = 447 rows.
            if( pn <= 20 ){
               //  Model C::  scale to total pixels, 90% width
               int nmax_trial = (int)( 0.9*((double)pixh - pn)/(double)pn );
               nrast = rast_count_limit( 0, -1, nmax_trial );
               rast_nmax_trial = nmax_trial;
               msg_str = "Showing at most " + nmax_trial + " trials per group.";
               // Prints diagnostics only; the returned spacing still follows from the recount.
               if( nrast > pixh ) {
                  System.out.println("    nmax_trial = " + nmax_trial);
                  System.out.println("*** MARLO HERE should not happen "
                     + nrast + " nrast, pixh: " + pixh);
               }
            }
         }
      }

      // Spacing in pixels per row: 300 px for 100 rows gives 3.0. With more than 20 groups and no
      // cap, this stays at or below 1.
      double ds = (double)pixh / (double)nrast;
      // Diagnostic output only; reconfig_raster decides whether to show a message.
      if( ds < 1.0001 ){
         System.out.println("MARLO HERE - - MUST readjust\n");
         System.out.println("    nmax_trial = " + rast_nmax_trial);
         System.out.println("    nrast= " + nrast + "  pixh= " + pixh);
         System.out.println("    pn= " + pn);
      }
      return ds;
   }

   //  Stack the raster groups upward from the x-axis.
   //
   private void
   reconfig_raster( Graphics g )
   {
      // Height left for the rows after the margins and the band that get_xax_height_pix gives to
      // the x axis.
      int pixh = height - ( marg_b + marg_t + get_xax_height_pix(g,p[0].get_xax()) );
      double ds = get_rast_ds_set_nmax( pixh );
      // Less than about one pixel per row cannot be drawn. The message is shown once, and
      // error_clear makes the next paint try the layout again.
      if( ds < 1.0001 ){
         set_error_one("Please enlarge the window.");
         error_clear = 1;
      }

      // First baseline sits on top of the x-axis band; groups are stacked upward from there, group
      // 0 at the bottom.
      int yc = height - ( marg_b + get_xax_height_pix(g,p[0].get_xax()) );
      for( int i = 0; i < pn; i++ ){
         int rn = p[i].get_xn();
         // Applies the trial cap, but never more rows than the group has.
         if( rast_nmax_trial > 0 ){
            rn = rast_nmax_trial;
            if( rn > p[i].get_xn() ) rn = p[i].get_xn();
         }
         // Example: ds 2.5 and 10 trials give a group 25 px tall.
         plot_h[i] = (int)(Math.round( ds*rn ));
         plot_y[i] = yc;
         // Next baseline is above this group and one spacer row truncated to whole pixels: 25 + 2
         // px for ds 2.5.
         yc = yc - plot_h[i] - (int)ds;
      }
      // Stored for draw_plot_raster and decode_mouse_raster, which must use the same row spacing.
      dspk = ds;
   }

   //************************************************************
   //
   //                R E C O N F I G
   //
   //     Configure graph layout.
   //
   //************************************************************

   private void
   reconfig( Graphics g, plyt p )
   {
      int xdi;
      int ydi;

      // The layout is cached and rebuilt only when flagged or when the panel size has changed
      // since the last layout.
      int w = getWidth();
      int h = getHeight();
      if( recon_flag || w != width || h != height ){

         width = w;
         height = h;
         plyt_axis px = p.get_xax();
         plyt_axis py = p.get_yax();

         // The x-axis band below the box is axis line plus tic length, then the number line, then
         // the label line.
         int tic_h = (int)(px.get_line_width() + px.get_tic_length());
         int num_h = g.getFontMetrics( px.get_font_num() ).getHeight();
         int lbl_h = g.getFontMetrics( px.get_font_lbl() ).getHeight();

         // Example: height 400, margins 30 and band 50 give a 320 px box whose bottom is at 340.
         plot_h[0] = height - ( marg_b + marg_t + tic_h + num_h + lbl_h );
         plot_y[0] = plot_h[0] + marg_t;
         // In stack mode each plot gets an equal strip, and plot_y[0] stays at the bottom of strip
         // 0: 320 px over 4 plots gives 80 px each.
         if( arrange.compareTo("stack") == 0 ){
            plot_h[0] = plot_h[0]/pn;
         }

         String ylbl_str = py.get_label();
         int w_ylbl = g.getFontMetrics( py.get_font_lbl() ).stringWidth( ylbl_str );
         
         if( arrange.compareTo("stack") == 0 ){
            // The label is drawn rotated so that it runs upward from ylbl_y; half its width below
            // the centre makes it centred on the bottom strip.
            ylbl_y = plot_y[0] - plot_h[0]/2 + w_ylbl/2;
         }
         else{
            ylbl_y = marg_t + plot_h[0]/2 + w_ylbl/2;
         }

         // xdi is the y-axis line and tic width; ydi is the widest tic label plus half a tic
         // length of padding.
         xdi = (int)(py.get_line_width() + py.get_tic_length());
         ydi = py.get_max_width_tic_string( g ) + (int)(py.get_tic_length()/2.0);
         ynum_asc = g.getFontMetrics( py.get_font_num() ).getAscent();

         int ylbl_h = g.getFontMetrics( py.get_font_lbl() ).getHeight();
         ylbl_dsc = g.getFontMetrics( py.get_font_lbl() ).getDescent();

         // Width left after the margins, the y-axis tics, the numbers and the rotated label
         // column.
         plot_w = width - ( marg_l + marg_r + xdi + ydi + ylbl_h );
         plot_x = marg_l + xdi + ydi + ylbl_h;

         xtic_dx1 = px.get_div1_frac()*plot_w;
         ytic_dy1 = py.get_div1_frac()*plot_h[0];

         // Baseline of the rotated label, placed so its descent stays inside the label column.
         ylbl_x = marg_l + ylbl_h - ylbl_dsc;
   
         String xlbl_str = px.get_label();
         // A null label is shown as "all", matching draw_axes.
         if( xlbl_str == null ) xlbl_str = "all";
         int w_xlbl = g.getFontMetrics( px.get_font_lbl() ).stringWidth( xlbl_str );
         xlbl_x = plot_x + plot_w/2 - w_xlbl/2;
         xlbl_y = height - marg_l;
         // Tic numbers sit just above the label line.
         xnum_y = height - marg_b - lbl_h;

         // Example: a 400 px box over an axis range of 2000 gives 0.2 px per unit.
         xf = plot_w / p.get_xax().get_range();
         yf = plot_h[0] / p.get_yax().get_range();

         recon_flag = false;
      }
   }

   //  Return height in pixels needed below the plot for the x axis
   private int
   get_xax_height_pix( Graphics g, plyt_axis px )
   {
      // Same sum as the band computed in reconfig, so raster layouts leave the same room for the x
      // axis.
      return (int)(px.get_line_width() + px.get_tic_length())
         + g.getFontMetrics( px.get_font_num() ).getHeight()
         + g.getFontMetrics( px.get_font_lbl() ).getHeight();
   }

   private void
   reconfig_arrange( int pi )
   {
      // Puts the baseline at the bottom of strip pi, counting strips from the top: plot_h 80 and
      // pi 1 give 160 plus marg_t.
      plot_y[0] = plot_h[0]*(pi+1) + marg_t;
      System.out.println("plot_h = " + plot_h[0] + " plot_y " + plot_y[0]);
   }


   //**********************************************************
   //
   //              D R A W   A X I S
   //
   //  Draw all of the axes for plot 'p'.
   //
   //**********************************************************

   private void
   draw_axes( Graphics g, plyt p )
   {
      boolean do_axis;
      plyt_axis px;
      plyt_axis py;
      Graphics2D g2 = (Graphics2D)g;

      // The x axis is skipped when it is absent, switched off, or the box is under 35 px wide.
      do_axis = true;
      px = p.get_xax();
      if( px == null ) do_axis = false;
      else{
         if( ! px.get_drawflag() ) do_axis = false;   //  skip lines, labels, and num.
         else{
            if( plot_w < 35 ) do_axis = false;        //  width is too small
         }
      }
if( do_axis ){

   String lbl_str = px.get_label();
   if( lbl_str == null ) lbl_str = "all";
   int w_lbl_str = g.getFontMetrics( px.get_font_lbl() ).stringWidth( lbl_str );

   //  Draw line for x-axis
   //  -------------------------------------------------------------
   g2.setColor( px.get_acolor() );
   // Drawn on the bottom baseline; in stack mode this is plot 0's strip.
   g.drawLine( plot_x, plot_y[0], plot_x+plot_w, plot_y[0] );

   //  Draw tic labels for x-axis
   //  -------------------------------------------------------------

   int x1;
   g2.setFont( px.get_font_num() );
   int ntic_x = px.get_tic_n();
   double[] x = px.get_tic_val();
   String[] sx = px.get_tic_lbl();
   double[] dx = px.get_tic_len();
   Font ffx = px.get_font_num();
   
   for( int i = 0; i < ntic_x; i++ ){
      // Offset from the axis start r1 scaled to pixels: r1 -100, tic 0 and xf 0.2 put the tic 20
      // px right of plot_x.
      x1 = (int)( xf*(x[i]-px.get_r1()) ) + plot_x;
      // Each tic has its own length and hangs below the axis.
      g.drawLine( x1, plot_y[0], x1, plot_y[0] + (int)dx[i] );
      // A null label leaves the tic unlabelled; other labels are centred under the tic.
      if( sx[i] != null ){
         int w_xtic_lbl_px = g2.getFontMetrics( ffx ).stringWidth( sx[i] );
         g2.drawString( sx[i], x1 - w_xtic_lbl_px/2, xnum_y );
      }
   }

   g2.setFont( px.get_font_lbl() );

   g.drawString( lbl_str, xlbl_x, xlbl_y );
}


   //  Draw y-axis
   //  =============================================================
   do_axis = true;
   py = p.get_yax();
   if( py == null ) do_axis = false;
   else{
      if( ! py.get_drawflag() ) do_axis = false;   //  skip lines, labels, and num.
      else{
         // The y axis is skipped when the box is under 35 px tall.
         if( plot_h[0] < 35 ) do_axis = false;        //  height is too small
      }
   }
if( do_axis ){

   String ylbl_str = py.get_label();


   //  Draw line for y-axis
   //  -------------------------------------------------------------

   g2.setColor( py.get_acolor() );
   // Spans only plot_h[0], so in stack mode the axis covers only the bottom strip.
   g.drawLine( plot_x, plot_y[0], plot_x, plot_y[0] - plot_h[0] );

   //  Draw label and tic labels for y-axis
   //  -------------------------------------------------------------

   int y1;
   g2.setFont( py.get_font_lbl() );
   // Rotating -90 degrees about the label point makes the string run upward. The matching rotate
   // afterwards must follow, or all later drawing would stay rotated.
   g2.rotate( -Math.PI/2, ylbl_x, ylbl_y );
   g2.drawString( ylbl_str, ylbl_x, ylbl_y );
   g2.rotate( Math.PI/2, ylbl_x, ylbl_y );

   g2.setFont( py.get_font_num() );
   int ntic_y = py.get_tic_n();
   double[] y = py.get_tic_val();
   String[] sy = py.get_tic_lbl();
   double[] dy = py.get_tic_len();

   Font ffy = py.get_font_num();

   for( int i = 0; i < ntic_y; i++ ){
      // Measured up from the baseline, then flipped because screen y grows downward.
      y1 = (int)(yf*(y[i] - py.get_r1()));
      y1 = plot_y[0]-y1;
      int tic_len_px = (int)dy[i];
      // Tics point left, out of the box.
      g.drawLine( plot_x - tic_len_px, y1, plot_x, y1 );
      if( sy[i] != null ){
         int w_ytic_lbl_px = g2.getFontMetrics( ffy ).stringWidth( sy[i] );
         int y_str_off = tic_len_px/2;
         // Right-aligned to the tic with a gap of half its length, and lowered by half the ascent
         // so the text is centred on the tic.
         g2.drawString( sy[i], plot_x-tic_len_px-w_ytic_lbl_px-y_str_off, y1+ynum_asc/2 );
      }
   }
}}

   //  *******************************************************************
   //
   //                   N O R M A L   L I N E   P L O T
   //
   //  idx - plot index
   //
   //  *******************************************************************

   private void
   draw_data( Graphics g, plyt p, int idx )
   {
      Graphics2D g2 = (Graphics2D)g;
      // Antialiasing is turned on for the lines and off again at the end, so later drawing on the
      // same Graphics is not affected.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      int xn = p.get_xn();

      double[] dxa = p.get_x();      //  x
      double[] dya = p.get_y();      //  y
      double[] dza = p.get_z();      //  z
      double x_r1 = p.get_xax().get_r1();
      double y_r1 = p.get_yax().get_r1();

      int x1i;
      int y1i;

      // The current plot uses its full colour; the others use their dim colour if set, else a
      // light gray.
      if( idx == pcurri ) g.setColor( p.get_plot_color() );
      else{
         Color color_dim = p.get_plot_color_dim();
         if( color_dim != null ) g.setColor( color_dim );        //  color may be already dimmed
         else                    g.setColor( color_not_curr );
      }
      g2.setStroke(new BasicStroke(2));

      //  Draw standard errors
      //
      if( p.get_ebar_flag() == 1 && dza != null ){
         int sdy;
         for( int i = 0; i < xn; i++ ){
            x1i = (int)Math.round( xf*(dxa[i]-x_r1) );
            y1i = (int)Math.round( yf*(dya[i]-y_r1) );
            // Points outside the x range get no bar; y is not clipped.
            if( x1i < 0 || x1i > plot_w ) continue;
             
            // Example: y at 100 px and sdy 10 draw a bar from 90 to 110 px above the baseline.
            sdy = (int)Math.round( yf*dza[i] );
            y1i = y1i - sdy;
            g.drawLine( x1i + plot_x, plot_y[0] - y1i, x1i + plot_x, plot_y[0] - y1i - 2*sdy );
         }
      }

      //  Draw data line
      //
      int x0i = 0;
      int y0i = 0;
      // Stays false until the first point inside the x range, so that point starts the line
      // without a segment leading into it.
      boolean do_draw = false;
  
      for( int i = 0; i < xn; i++ ){
         x1i = (int)Math.round( xf*(dxa[i]-x_r1) );
         y1i = (int)Math.round( yf*(dya[i]-y_r1) );
         if( x1i >= 0 && x1i <= plot_w ){
            x1i = x1i + plot_x;
            y1i = plot_y[0] - y1i;
            if( do_draw == true ) g.drawLine( x0i, y0i, x1i, y1i );
            do_draw = true;
         }
         x0i = x1i;
         y0i = y1i;
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
   }

   //  *******************************************************************
   //
   //                   S C A T T E R    P L O T
   //
   //  idx - plot index
   //  *******************************************************************

   private void
   draw_plot_scatter( Graphics g, plyt p, int idx )
   {
      Graphics2D g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      int xn = p.get_xn();
      double[] dxa = p.get_x();  //  x
      double[] dya = p.get_y();  //  y
      int pt_size = (int)p.get_point_size();
      // Odd diameter centres the circle on the point: size 3 gives a 7 px circle starting 3 px
      // left and up.
      int pt_size2 = pt_size*2+1;

      double x_r1 = p.get_xax().get_r1();
      double y_r1 = p.get_yax().get_r1();

      int x1i;
      int y1i;

      if( idx == pcurri ) g.setColor( p.get_plot_color() );
      else                g.setColor( color_not_curr );  
      g2.setStroke(new BasicStroke(2));

      for( int i = 0; i < xn; i++ ){

         x1i = (int)Math.round( xf*(dxa[i]-x_r1) );
         y1i = (int)Math.round( yf*(dya[i]-y_r1) );
         // Scatter points are clipped in both directions, unlike the line plot.
         if( x1i < 0 || x1i > plot_w || y1i < 0 || y1i > plot_h[0] ) continue; 
         g.drawOval( x1i+plot_x-pt_size, plot_y[0]-y1i-pt_size, pt_size2, pt_size2 );
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
   }


   //  *******************************************************************
   //
   //                R A S T E R    P L O T
   //
   //  *******************************************************************

   private void
   draw_plot_raster( Graphics g, plyt p, int idx )
   {
      Graphics2D g2 = (Graphics2D)g;

      // Trials drawn, capped by rast_nmax_trial but never more than the group has.
      int xn = 0;      //  number of trials
      if( rast_nmax_trial > 0 ){      //  rast_nmax_trial <= 0 for no limit
        xn = rast_nmax_trial;
        if( xn > p.get_xn() ) xn = p.get_xn();
      }
      else xn = p.get_xn();


      // Spike times per trial in x-axis units; iad_n holds the count for each trial.
      float[][] iad = p.get_iad();
      int[] iad_n = p.get_ia_cnt();

      double x_r1 = p.get_xax().get_r1();

      //  background for this group
      if( pn > 1 ){
         g.setColor( p.get_bg_color() );
         g.fillRect( plot_x+1, plot_y[idx]-plot_h[idx], plot_w, plot_h[idx] );
      }

      // The current group is drawn in red only when there is more than one group.
      if( idx == pcurri && pn > 1 ) g.setColor( color_rast_curr );
      else{
         g.setColor( p.get_plot_color() );
      }
      g2.setStroke(new BasicStroke(1));

      int x1i;
      double yf_bot;
      // Shortens ticks to leave a gap between rows: 90% of rows 20 px or more, 80% of rows 4 px or
      // more, full height below that. Example: a 5 px row gives 4 px ticks.
      double dspk_offset = dspk;
      if( dspk >= 20 ) dspk_offset = dspk*0.90;
      else{
         if( dspk >= 4.0 ) dspk_offset = dspk*0.8;
      }

      {
         // Trial 0 starts one pixel above the baseline; each later trial is one row higher.
         yf_bot = (double)(plot_y[idx] - 1);
         //
         //  Draw trial lines
         //
         for( int t1 = 0; t1 < xn; t1++ ){
            for( int i = 0; i < iad_n[t1]; i++ ){
               x1i = (int)Math.round( xf*(iad[t1][i]-x_r1) );
               // Spike times outside the visible x range are skipped.
               if( x1i < 0 || x1i > plot_w ) {
                  continue;
               }
               x1i = x1i + plot_x;
               g.drawLine( x1i, (int)Math.round(yf_bot),
                  x1i, (int)Math.round(yf_bot - dspk_offset) );
            }
            yf_bot = yf_bot - dspk;
         }
      }

      // Group title in gray at the top left inside the group box.
      if( pn > 1 ){
         g.setColor( Color.gray );
         g.setFont( p.get_xax().get_font_lbl() );
         g.drawString( p.get_title(), plot_x+2, plot_y[idx]-2 );
      }
   }



   //  *******************************************************************
   //
   //                3 D   T I M E - X - Y   P L O T
   //
   //   Draws frame 'pcurrf' as a grid of gray cells.
   //
   //**************************************************************************

   private void
   draw_plot_3dtxy( Graphics g, plyt p, int idx )
   {
      Graphics2D g2 = (Graphics2D)g;
   g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

   // A frame of -1 (none) is drawn as frame 0.
   if( pcurrf < 0 ) pcurrf = 0;
   // Cell values become gray levels through Color(float,float,float), which accepts only 0.0 to
   // 1.0.
   float[][] d3i = p.get_d3_i( pcurrf );

   double dd;
   int xdim = p.get_xn();
   int ydim = p.get_yn();
   int zdim = p.get_zn();

   // Cell size in pixels, fractional, for a grid that fills the whole plot box.
   double dh3_x = (double)plot_w/(double)xdim;
   double dh3_y = (double)plot_h[0]/(double)ydim;

   if( idx == pcurri ) g.setColor( p.get_plot_color() );
   else                g.setColor( color_not_curr );  

   double x0 = plot_x;
   double y0 = plot_y[0] - ydim*dh3_y;    //  top of box

   int x0i = (int)x0;
   int y0i;
   int x1i;
   int y1i;
   int rect_w;
   int rect_h;
   for( int i = 0; i < xdim; i++ ){
      // Edges come from the running position, not from summed widths, so rounding never builds up:
      // 100 px over 3 cells gives widths 33, 33 and 34.
      x1i = (int)(x0 + dh3_x*(i+1));
      rect_w = x1i - x0i;
      y0i = (int)y0;
      for( int j = 0; j < ydim; j++ ){
         y1i = (int)(y0 + dh3_y*(j+1));
         rect_h = y1i - y0i;
         // The y index is flipped so that index 0 is at the bottom row.
         dd = d3i[i][ydim-1-j];    // j dim flipped
         g.setColor( new Color( (float)dd, (float)dd, (float)dd ) );
         g.fillRect( x0i, y0i, rect_w, rect_h );
         y0i = y1i;
      }
      x0i = x1i;
   }

   // Frame time is z0 plus frame times zinc: z0 0, zinc 50 and frame 3 give "150" followed by the
   // unit.
   double tt = p.get_z0() + pcurrf*p.get_zinc();
   String str_t = (int)Math.round(tt) + " " + p.get_zunit();

   // The frame number is added only when there is more than one frame.
   if( zdim > 1 ) msg_str = str_t + "  (Frame " + pcurrf + ")";
   else           msg_str = str_t;

   g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
   }


   private void
   draw_error( Graphics g )
   {
      // Line spacing comes from the font heights; each line moves down 1.5 heights.
      int font1_h = g.getFontMetrics( error_font1 ).getHeight();
      int font2_h = g.getFontMetrics( error_font2 ).getHeight();

      g.setColor( new Color(150,0,0) );

      g.setFont( error_font1 );
      int xi = 40;
      int yi = 2*font1_h;
      // error_flag 1 adds the standard line first and indents the messages that follow by 10 px.
      if( error_flag == 1 ){
         g.drawString( "Sorry, there has been an error accessing the result.", xi, yi );
         yi = (int)(yi + 1.5*font1_h);
         xi = xi + 10;
      }

      g.setColor( Color.black );
      g.setFont( error_font2 );
      for( int i = 0; i < error_list.length; i++ ){
         g.drawString( error_list[i], xi, yi );
         yi = (int)(yi + 1.5*font2_h);
      }
   }


   private void
   draw_msg( Graphics g, String msg_str )
   {
      // Null means no message.
      if( msg_str == null ){
         return;
      }
      int font_h = g.getFontMetrics( msg_font ).getHeight();
      g.setColor( new Color(180,0,0) );
      g.setFont( msg_font );
      // Drawn at the top, above the plot box and lined up with its left edge.
      g.drawString( msg_str, plot_x, font_h - 3 );
   }


   //  Draw all plots; the layout is based on the first plot,
   //  and the current plot is drawn last, on top.
   //
   public void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      // Cleared each paint so only messages set during this paint are shown; mouse selections
      // survive because they are stored on the plot with set_msg.
      msg_str = null;

      // While errors are set only they are drawn. With error_clear 1 they are dropped after this
      // paint, so the next paint tries the layout again.
      if( error_list != null ){
         draw_error(g);
         if( error_clear == 1 ) error_clear();
      }
      else if( p == null ){
         // set_error_one repaints, so the message appears on the next paint.
         set_error_one("No plots to draw.");
      }
      else{
         // All plots share the layout and axes of plot 0.
         reconfig( g, p[0] );        //  NOT the current plot
         if( p[0].get_ptype().compareTo("raster") == 0 ) reconfig_raster( g );

         // reconfig_raster may have set an error; the repaint shows it in place of the plots.
         if( error_list != null ){
            repaint();
         }
         else if( plot_w < 31 || ( plot_h[0] <= 12 &&
            ! ( p[0].get_ptype().compareTo("raster") == 0 && plot_h[0] > 7 )) ){
            set_error_one("Please enlarge the window.");
            error_clear = 1;
         }
         else{
            draw_axes( g, p[0] );
            if( msg_str != null ) draw_msg( g, msg_str );
            // Non-current plots go first so the current plot, drawn last, lies on top.
            for( int i = 0; i < pn; i++ ){
               if( i != pcurri ) draw_plot_data( g, i );
            }
            if( pcurri >= 0 && pcurri < pn ){
               draw_plot_data( g, pcurri );
               // Without a canvas message, the current plot's own message is shown, such as a
               // raster selection.
               if( msg_str == null ) draw_msg( g, p[pcurri].get_msg() );
               else                  draw_msg( g, msg_str );
            }
         }
      }
   }

   private void
   draw_plot_data( Graphics g, int idx )
   {
         plyt p1 = p[idx];
         // Stacked plots take their own strip, plot 0 at the bottom by the axes. Rasters place
         // their groups in plot_y themselves.
         int y0 = plot_y[0];
         if( arrange.compareTo("stack") == 0 && p1.get_ptype().compareTo("raster") != 0 )
            plot_y[0] = y0 - idx*plot_h[0];
         if( p1.get_ptype().compareTo("normal") == 0 ) draw_data( g, p1, idx );
         else if( p1.get_ptype().compareTo("raster") == 0 ) draw_plot_raster( g, p1, idx );
         else if( p1.get_ptype().compareTo("scatter") == 0 ) draw_plot_scatter( g, p1, idx );
         else if( p1.get_ptype().compareTo("3dtxy") == 0 ) draw_plot_3dtxy( g, p1, idx );
         // Restored so the next plot and the mouse code see the bottom strip again.
         plot_y[0] = y0;
   }

   public void
   set_curr_plot( int pc )
   {
      // Only -1 to pn-1 is accepted; other values leave the current plot unchanged but still
      // repaint.
      if( pc >= -1 && pc < pn ) pcurri = pc;
      repaint();
   }

   public int
   get_curr_plot()
   {
      return pcurri;
   }

   private void
   decode_mouse_raster( MouseEvent e )
   {
      int mx = e.getX();
      int my = e.getY();
      // Time is in x-axis units, r1 at the left plot edge. The trial is the row above the
      // baseline, as drawn from one pixel above it: rows of dspk = 4 px, so a click 10 px up is
      // trial 2.
      double r1 = p[0].get_xax().get_r1();
      double t = (mx-plot_x)/xf + r1;      //  from mouse press position
      int xdim = p[0].get_xn();
      int x = (int)( (plot_y[0] - 1 - my)/ dspk );  //  from mouse press position
      // Rows outside the trial count, or times before the axis start, clear the selection.
      if( x < 0 || x >=xdim || t < r1 ){
         select_i = -1;
         select_t = -1.0;
         msg_str = null;
      }
      else{
         select_i = x;
         select_t = t;
         msg_str = "Trial " + select_i + "  Time " + (int)Math.round(select_t);
      }
      // Stored on plot 0 so it survives the reset of msg_str at the start of paintComponent.
      p[0].set_msg( msg_str );
      repaint();
   }

   private void
   create_and_fire_trial_event()
   {
      // Carries the selected trial and time, both -1 when nothing is selected.
      plyt_event evt = new plyt_event(this);
      evt.set_element(select_i);
      evt.set_xval(select_t);
      fire_plyt_event(evt);
   }

   public void
   mousePressed( MouseEvent e )
   {
      // Takes focus so the arrow keys work after a click.
      requestFocusInWindow();
      if( p != null ){
         if( p[0].get_ptype().compareTo("raster") == 0 ){
            decode_mouse_raster( e );
            // Fires on every press on a raster, including ones that clear the selection.
            create_and_fire_trial_event();
         }
      }
   }

   public void
   keyPressed( KeyEvent e )
   {
      // Left: for rasters, moves the selected time one x unit earlier, not below 0, and only while
      // it is positive. For other types, steps back one frame, wrapping to the last.
      if( e.getKeyCode() == KeyEvent.VK_LEFT ){
         if( pcurri >= 0 ){
            if( p[0].get_ptype().compareTo("raster") == 0 ){
               if( select_t > 0.0 ){ 
                  select_t = select_t - 1;
                  if( select_t < 0.0 ) select_t = 0.0;
                  p[0].set_msg( "Time " + (int)Math.round(select_t) );
                  create_and_fire_trial_event();
               }
            }
            else{
               pcurrf--;
               if( pcurrf < 0 ) pcurrf = p[pcurri].get_zn() - 1;
            }
         }
      }
      else if( e.getKeyCode() == KeyEvent.VK_RIGHT ){
         if( pcurri >= 0 ){
            if( p[0].get_ptype().compareTo("raster") == 0 ){
               // Right: for rasters, moves a selected time one unit later with no upper bound. For
               // other types, steps to the next frame, wrapping to 0.
               if( select_t >= 0.0 ){ 
                  select_t = select_t + 1;
                  p[0].set_msg( "Time " + (int)Math.round(select_t) );
                  create_and_fire_trial_event();
               }
            }
            else{
               pcurrf++;
               if( pcurrf >= p[pcurri].get_zn() ) pcurrf = 0;
            }
         }
      }
      else if( e.getKeyCode() == KeyEvent.VK_UP ){
         // Up and Down cycle the current plot, wrapping at both ends.
         pcurri++;
         if( pcurri >= pn ) pcurri = 0;
      }
      else if( e.getKeyCode() == KeyEvent.VK_DOWN ){
         pcurri--;
         if( pcurri < 0 ) pcurri = pn-1;
      }
      else if( e.getKeyCode() == KeyEvent.VK_T || e.getKeyCode() == KeyEvent.VK_F5 ){
         // T or F5 opens a read-only text dialog with the current plot's title and data. Its owner
         // frame is disposed when the dialog closes.
         if( pcurri >= 0 ){
            JFrame fr_main = new JFrame("FrameForPlotData");
            JTextArea text = new JTextArea();
            text.setEditable(false);
            text.setMargin(new Insets(5,5,5,5));
            text.setFont(new Font("Dialog",Font.PLAIN,13));
            text.append( p[pcurri].get_title() + "\n" );
            p[pcurri].txt_append_data( text );

            mydia_txt1 dia_txt = new mydia_txt1(fr_main,text,"Current Plot Data",500,500);
            dia_txt.pack();
            dia_txt.setLocationRelativeTo( fr_main );
            dia_txt.addWindowListener(new WindowAdapter(){
               public void windowClosed(WindowEvent we){ fr_main.dispose(); }
            });
            dia_txt.setVisible(true);
         }
      }

      // Runs for every key, so the combo box must have been set before any key event.
      cboxx.setSelectedIndex( pcurri );

      // Escape leaves no current plot, so all plots are drawn dimmed and none on top.
      if( e.getKeyCode() == KeyEvent.VK_ESCAPE ) pcurri = -1;
      repaint();
   }

   /**
    * Required by the listener interfaces; these events are not used.
    */
   public void mouseClicked( MouseEvent e ) { }
   public void mouseReleased( MouseEvent e ) { }
   public void mouseEntered( MouseEvent e ) { }
   public void mouseExited( MouseEvent e ) { }
   public void keyTyped( KeyEvent e ) { }
   public void keyReleased( KeyEvent e ) { }
}
