/*
 * Ordered list of plyt plots built from the "plot" children of an onode tree, with each later plot
 * given the first kept plot as its second argument. Plots whose construction reports an error are
 * dropped, and their message is recorded.
 */
package jy.plyt;

import java.util.ArrayList;

import jy.onode.onode;

public class  plyt_set {
  
  private String name;
  /**
   * Count served by get; set_n changes it without changing plist.
   */
  private int n;
  private int[] xax_group, disp_state;


  private ArrayList<plyt> plist;
  private String error_str;

  public  plyt_set() {
    n = 0;
    plist = new ArrayList<plyt>();
    error_str = null;
  }

  public plyt_set(onode pnode) {
    plist = new ArrayList<plyt>();
    plyt p0;

      // n first counts every "plot" child; after the loop it is the number of plots kept, as
      // those that failed are not added to plist.
      n = pnode.count_child_otype("plot");
      for(int i=0;i<n;i++){
        // The first plot gets null; later ones are built with the first kept plot.
        if (plist.isEmpty())p0 = new plyt( pnode.get_child_otype("plot",i), null);
        else    p0 = new plyt( pnode.get_child_otype("plot",i), plist.get(0));
        if(p0.error() != null){
          // Each failure replaces error_str, so only the last failed plot's message is kept.
          error_str = "PLYT_SET:  null plot\n";
          error_str += p0.error();
        }
        else{
          plist.add(p0);
        }
      }
      n = plist.size();
  }

//===============================================

  public String error(){
    return error_str;
  }

  public void set_name(String s){
    name = s;
  }

  public void set_n(int i){
    n = i;
  }


  public int get_n(){
    return n;
  }
  public String get_name(){
    return name;
  }
  public plyt get(int i){

    // An index outside 0 to n-1 returns null instead of throwing.
    if(i<0 || i>=n)  return null;
    return plist.get(i);
  }


}
