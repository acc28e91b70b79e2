package jy.nd;

// --------------------------------------------------------------------------
//  One event-code table: its name, its index among the file's tables, and
//  n pairs of event name and event number.
public class nd_ect {

 private String tname;
 private int tnum;
 private int n;
 /**
  * ev_name[i] and ev_num[i] form one pair; n is set apart from them and should match both lengths.
  */
 private String[] ev_name;
 private int[] ev_num;

// ------- S E T   S E C T I O N
 public void set_tname( String tname_in) {
   tname = tname_in; }
 public void set_tnum( int tnum_in) {
   tnum = tnum_in; }
 public void set_n( int n_in) {
   n = n_in; }
 /**
  * The arrays are kept as given, not copied, and the getters hand out these same arrays.
  */
 public void set_ev_name( String[] ev_name_in) {
   ev_name = ev_name_in; }
 public void set_ev_num( int[] ev_num_in) {
   ev_num = ev_num_in; }

// ------- G E T   S E C T I O N
 public String get_tname() {
   return tname; }
 public int get_tnum() {
   return tnum; }
 public int get_n() {
   return n; }
 public String[] get_ev_name() {
   return ev_name; }
 public int[] get_ev_num() {
   return ev_num; }

// --------------------------------------------------------------------------
}
