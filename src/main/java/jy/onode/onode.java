package jy.onode;

import java.util.ArrayList;

/**
 * One node of a plot description: a type, named items that each hold a list of string values, and
 * child nodes. An item is kept as a node whose type is the item's name.
 */
public class onode {

  private String otype;
  private ArrayList<String> val;       // values, when this node is an item
  private ArrayList<onode> item;       // named items
  private ArrayList<onode> child;      // child nodes

//=============================================================================

  public onode(String otype){
    this.otype = otype;
    val = new ArrayList<String>();
    item = new ArrayList<onode>();
    child = new ArrayList<onode>();
  }

//=============================================================================

  public void add_item(String name, String... v){
    // Each call adds a new item, even under a name already used; lookups then find the first one.
    onode on_item = new onode(name);
    // A call with no values gives an item with an empty value list.
    for(int i=0;i<v.length;i++)
      on_item.val.add(v[i]);
    item.add(on_item);
  }

  public void add_child(onode on_child){
    child.add(on_child);
  }

//=============================================================================

  public int get_nval(){
    return val.size();
  }

  public String get_val_i(int i){
    return val.get(i);
  }

  // The first item of that name, or null.
  public onode get_child_item(String name){
    // Only items are searched here, not child nodes.
    for(int i=0;i<item.size();i++)
      if(item.get(i).otype.compareTo(name)==0)  return item.get(i);
    return null;
  }

  // The item's values joined by one space, or null when there is no such item.
  public String get_item_val(String name){
    onode on_item = get_child_item(name);
    if(on_item==null)  return null;
    // An item given no values yields an empty result rather than null.
    return String.join(" ", on_item.val);
  }

  /**
   * Counts child nodes only; items are not counted.
   */
  public int count_child_otype(String type){
    int n = 0;
    for(int i=0;i<child.size();i++)
      if(child.get(i).otype.compareTo(type)==0)  n++;
    return n;
  }

  // The i-th child of that type, counting from 0, or null.
  public onode get_child_otype(String type, int i){
    // Example: with children line, trial, trial, get_child_otype("trial",1) returns the third
    // child.
    for(int k=0;k<child.size();k++){
      if(child.get(k).otype.compareTo(type)==0){
        if(i==0)  return child.get(k);
        i--;
      }
    }
    return null;
  }

}
