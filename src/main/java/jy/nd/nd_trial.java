package jy.nd;

// --------------------------------------------------------------------------
//  One trial of the list that ndio builds: trial code, reference time,
//  the trial's parameter names and values, and its channel records.
public class nd_trial {

 private int tcode;
 private int tref;
 private int nparam;           //  Parameters given in this trial
 private String[] pname;       //  Parameter names
 private String[] pval;        //  Parameter values
 private int nrec;             //  Records in this trial
 private nd_rec[] r;           //  Records
 private nd_trial next;        //  Next trial in the list, null at the end
 private nd_trial prev;        //  Previous trial, null at the top

// ------- S E T   S E C T I O N
 public void set_tcode( int tcode_in) {
   tcode = tcode_in; }
 public void set_tref( int tref_in) {
   tref = tref_in; }
 public void set_nparam( int nparam_in) {
   nparam = nparam_in; }
 public void set_pname( String[] pname_in) {
   pname = pname_in; }
 public void set_pval( String[] pval_in) {
   pval = pval_in; }
 public void set_nrec( int nrec_in) {
   nrec = nrec_in; }
 /**
  * nrec is set apart from r; keep it within r's length, as get_rec reads r[0] to r[nrec-1].
  */
 public void set_r( nd_rec[] r_in) {
   r = r_in; }
 public void set_next( nd_trial next_in) {
   next = next_in; }
 public void set_prev( nd_trial prev_in) {
   prev = prev_in; }

// ------- G E T   S E C T I O N
 public int get_tcode() {
   return tcode; }
 public int get_tref() {
   return tref; }
 public int get_nparam() {
   return nparam; }
 public String[] get_pname() {
   return pname; }
 public String[] get_pval() {
   return pval; }
 public int get_nrec() {
   return nrec; }
 /**
  * i must be below the array length; no check is made here.
  */
 public nd_rec get_rec_i( int i) {
   return r[i]; }
 public nd_trial get_next() {
   return next; }

// --------------------------------------------------------------------------
//  The first record of channel 'name', or null when the trial has none.
 public nd_rec get_rec( String name) {
   // Names must match exactly, case included; when a channel has several records, only the first
   // is ever returned.
   for ( int i=0; i<nrec; i++) {
     if ( r[i].get_name().compareTo( name) == 0) {
       return r[i]; }}
   return null; }

// --------------------------------------------------------------------------
//  The trial's value of parameter 'name', or null when it is not given.
 public String get_var_value( String name) {
   // pname[i] pairs with pval[i]; only the first nparam pairs are searched, and the first match
   // wins.
   for ( int i=0; i<nparam; i++) {
     if ( pname[i].compareTo( name) == 0) {
       return pval[i]; }}
   return null; }

// --------------------------------------------------------------------------
}
