/*
 * Swing panel that puts a plyt_canvas1 in the center, with margin panels around it and a top strip
 * that holds a combo box of plot titles. Each set_p variant hands plots to the canvas, refills the
 * box with their titles and keeps the current plot index across reloads. Choosing a title in the
 * box switches the canvas's current plot when more than one plot is loaded. Events from the canvas
 * are sent again with this panel as source, to the first registered listener only.
 */
package jy.plyt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.EventListenerList;

public class plyt_pan2 extends JPanel
                       implements ActionListener,  plyt_event_listener {

  /**
   * All registered listeners; plyt_evlis caches the single one that receives events.
   */
  protected EventListenerList listenerList = new EventListenerList();
  plyt_event_listener plyt_evlis;

  private JPanel pan_top, pan_bot, pan_wst, pan_est, pan_title;
  private JComboBox plot_box;
  private boolean colorflag = false;
  private plyt_canvas1 can1;
  /**
   * Number of plots last loaded; box selections are acted on only when it is above 1.
   */
  private int pn;

  private Color color_bord = Color.WHITE;
  private Color color_inbord = new Color(106,106,96);

  private Border main_border, inside_border;
  /**
   * Zero makes the side and bottom margin panels zero thickness.
   */
  private int can_marg = 0;

  public plyt_pan2(){
    setLayout(new BorderLayout());
    main_border = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
    setBorder(main_border);

    pan_est = new JPanel();
    pan_est.setPreferredSize(new Dimension(can_marg,0));
    if(colorflag){       pan_est.setBackground(Color.red);  }
    else{                pan_est.setBackground(color_bord);  }

    pan_wst = new JPanel();
    pan_wst.setPreferredSize(new Dimension(can_marg,0));
    if(colorflag){       pan_wst.setBackground(Color.blue);  }
    else{                pan_wst.setBackground(color_bord);  }

    pan_bot = new JPanel();
    pan_bot.setPreferredSize(new Dimension(0,can_marg));
    if(colorflag){       pan_bot.setBackground(Color.orange);  }
    else{                pan_bot.setBackground(color_bord);  }

    pan_top = new JPanel();
    pan_top.setLayout(new BorderLayout());
    // The top strip is fixed at 30 pixels high; the layout sets its width.
    pan_top.setPreferredSize(new Dimension(0,30));
    if(!colorflag){      pan_top.setBackground(Color.green);  }
    else{                pan_top.setBackground(color_bord);  }

    pan_title = new JPanel();
    if(colorflag){       pan_title.setBackground(Color.green);  }
    else{                pan_title.setBackground(color_bord);  }

    plot_box = new JComboBox();
    // Stays disabled until set_p loads more than one plot.
    plot_box.setEnabled(false);
    plot_box.removeAllItems();
    plot_box.addActionListener(this);
    pan_title.add(plot_box);

    pan_top.add(pan_title);


    can1 = new plyt_canvas1();
    // The canvas is given the same box, so it can change the selection itself.
    can1.set_cntrl_pname_cbox(plot_box);
    // The panel listens to its canvas so it can relay the canvas's events.
    can1.add_plyt_event_listener(this);



    add(pan_top,"North");
    add(pan_bot,"South");
    add(can1,"Center");
    add(pan_wst,"West");
    add(pan_est,"East");
  }



//----------------------------------------------------------------


//   plyt LISTENER HANDLING ************************************
  public void add_plyt_event_listener(plyt_event_listener listener) {
    // Only the first listener still added receives events. Later ones are stored, and called
    // once those before them are removed.
    listenerList.add(plyt_event_listener.class,listener);

    // The cache is only filled on the first add; later listeners wait in the list.
    if(plyt_evlis == null){
      init_plyt_event_listener();
    }
  }

  public void remove_plyt_event_listener(plyt_event_listener listener) {
    listenerList.remove(plyt_event_listener.class,listener);
    // Recomputed after removal, so the next listener in the list takes over, or none.
    init_plyt_event_listener();
  }

//=============================================================================


  private void fire_plyt_event(plyt_event evt) {
   if(plyt_evlis == null)  return;      // no listener registered
   plyt_evlis.plyt_event_occurred(evt);
  }


  // only the first registered listener receives events
  private void init_plyt_event_listener(){
    // getListenerList returns class and listener in pairs, hence the step of 2.
    Object[] listeners = listenerList.getListenerList();
    plyt_evlis = null;
    for (int i = 0; i < listeners.length; i+=2){
      if (listeners[i] == plyt_event_listener.class){
        plyt_evlis = (plyt_event_listener) listeners[i+1];
        break;
      }
    }
}


//----------------------------------------------------------------


  public void set_p(plyt p) {
    can1.set_p(p);
    // The box must hold the plot too: the canvas selects in it on every key.
    pn = 1;
    plot_box.removeAllItems();
    plot_box.addItem(p.get_title());
  }

//----------------------------------------------------------------

  public void set_p(plyt[] p, String s) {
    pn = p.length;
    int i;

    // The current plot is read before the reload so it can be restored; -1 (no plot) becomes 0.
    int i_curr = can1.get_curr_plot();
    if(i_curr==-1)  i_curr = 0;
    can1.set_p(p,s);


    plyt pg;
    plot_box.removeAllItems();
    for(i=0;i<pn;i++){
      pg = p[i];
      plot_box.addItem(pg.get_title() );
    }

    if(pn>1)  plot_box.setEnabled(true);
    else      plot_box.setEnabled(false);

    // Refilling the box can fire actionPerformed and move the canvas's current plot, so the index
    // saved earlier is set again here.
    can1.set_curr_plot(i_curr);

    // If the new set has fewer plots than the saved index, the box selection is left unchanged.
    if(i_curr>=0  &&  i_curr<pn)  plot_box.setSelectedIndex(i_curr);
  }   

//----------------------------------------------------------------

  public void set_p(plyt_set p, String error) {

    pn = p.get_n();
    int i;
    plyt pg;

    // The current plot is saved before the reload, as in the array version above.
    int i_curr = can1.get_curr_plot();
    if(i_curr==-1)  i_curr = 0;

    can1.set_p(p,error);

    plot_box.removeAllItems();
    for(i=0;i<pn;i++){
      pg = p.get(i);
      plot_box.addItem(pg.get_title() );
    }

    if(pn>1)  plot_box.setEnabled(true);
    else      plot_box.setEnabled(false);

    can1.set_curr_plot(i_curr);

    if(i_curr>=0  &&  i_curr<pn)  plot_box.setSelectedIndex(i_curr);
  }   

//----------------------------------------------------------------





  public void set_error_one(String error) {
    can1.set_error_one(error);
  }

  public void set_error_list(String[] error) {
    can1.set_error_list(error);
  }

  public plyt_canvas1 get_can1() {
    return can1;
  }


  public void actionPerformed(ActionEvent arg){
    if ( arg.getSource().equals(plot_box) ){
      // With a single plot there is nothing to switch to.
      if(pn>1){
        int i = plot_box.getSelectedIndex();
        can1.set_curr_plot(i);
      }
    }
  }


//----------------------------------------------------------------


  public void plyt_event_occurred(plyt_event evt) {    // events from plyt_canvas1
    // Only events from this panel's own canvas are relayed, rebuilt with this panel as their
    // source.
    if( evt.getSource().equals(can1) ){
      plyt_event evt2 = new plyt_event(this);
      evt2.set_element(evt.get_element() );
      evt2.set_xval(evt.get_xval() );

      fire_plyt_event(evt2);
    }
  }


//----------------------------------------------------------------

}
