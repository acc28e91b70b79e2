package jy.nd;

// --------------------------------------------------------------------------
//  One channel record of a trial.  rtype 0: event times in p; 1: tn values
//  in x; 2: n (time, value) pairs in p and x; 3: n (time, code) pairs in p
//  and ec.  Times are in samples at 'sampling' Hz.
public class nd_rec {

 private int rtype;
 private String name;          //  Channel name
 private int rcode;
 private float sampling;       //  Sampling rate in Hz
 private int t0;               //  Start time, in samples
 private int tn;               //  Duration, in samples
 private int n;                //  Number of events
 /**
  * For rtype 2 and 3, p[i] pairs with x[i] or ec[i], for i below n.
  */
 private int[] p;              //  Event times
 private float[] x;            //  Values
 private int[] ec;             //  Event codes

// ------- S E T   S E C T I O N
 public void set_rtype( int rtype_in) {
   rtype = rtype_in; }
 public void set_name( String name_in) {
   name = name_in; }
 public void set_rcode( int rcode_in) {
   rcode = rcode_in; }
 /**
  * Converts sample counts to time: 82 samples at 1000 Hz is 82 ms.
  */
 public void set_sampling( float sampling_in) {
   sampling = sampling_in; }
 public void set_t0( int t0_in) {
   t0 = t0_in; }
 /**
  * For rtype 1, x holds tn values.
  */
 public void set_tn( int tn_in) {
   tn = tn_in; }
 public void set_n( int n_in) {
   n = n_in; }
 /**
  * Arrays are stored without copying, so the caller and this record share them.
  */
 public void set_p( int[] p_in) {
   p = p_in; }
 public void set_x( float[] x_in) {
   x = x_in; }
 public void set_ec( int[] ec_in) {
   ec = ec_in; }

// ------- G E T   S E C T I O N
 public int get_rtype() {
   return rtype; }
 public String get_name() {
   return name; }
 public float get_sampling() {
   return sampling; }
 public int get_t0() {
   return t0; }
 public int get_tn() {
   return tn; }
 public int get_n() {
   return n; }
 public int[] get_p() {
   return p; }
 public float[] get_x() {
   return x; }

// --------------------------------------------------------------------------
}
