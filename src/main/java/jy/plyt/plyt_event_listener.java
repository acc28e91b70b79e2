/*
 * Single-method callback through which plyt_pan2 and its listeners receive plyt_event objects.
 */
package jy.plyt;

import java.util.EventListener;

public interface plyt_event_listener extends EventListener { 
  public void plyt_event_occurred(plyt_event evt);
}
