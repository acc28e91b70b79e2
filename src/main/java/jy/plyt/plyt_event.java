/*
 * Event that carries a plot element index (-1 when unset) and an x value, which plyt_pan2 passes
 * on from its canvas.
 */
package jy.plyt;

import java.util.EventObject;

  public class plyt_event extends EventObject {
    private int element = -1;
    private double xval = 0.;
    
    public plyt_event(Object p){
      super(p);
    }

    public void set_element(int i) {
      element = i;
    }

    public void set_xval(double dx) {
      xval = dx;
    }


    public int get_element() {
      return element;
    }

    public double get_xval() {
      return xval;
    }

  }
