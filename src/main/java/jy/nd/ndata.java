package jy.nd;

import java.util.ArrayList;

// --------------------------------------------------------------------------
public class ndata {

 /**
  * Counts start at -1 to mean not yet set. The arrays are stored and handed out by reference, so
  * changes made by a caller show up here.
  */
 private String filename;
 private String ndtype;

 /**
  * While nconst is -1 or 0, get_const_val finds no name at all. While nvar is 0 or less,
  * get_var_index returns -1 without reading vname.
  */
 private int nconst = -1;      //  Constant parameters
 private int nvar = -1;        //  Variable parameters
 private String[] cname;       //  Constant names
 private char[] ctype;         //  Constant types
 private String[] cval;        //  Constant values
 private String[] vname;       //  Variable names
 private char[] vtype;         //  Variable types

 private int ntable = -1;      //  n of ect table entries
 private nd_ect[] table;       //  ect table entries

 private int ntrial = -1;
 private nd_trial t;           //  Trial list TOP
 private ArrayList<String> chan_list; //  Unique channel names in chain of trials

 private String err_str;

// ------- C L E A R   E R R O R
 public void clear_error() {
   err_str = null; }

// ------- S E T   S E C T I O N
 public void set_filename( String filename_in) {
   filename = filename_in; }
 public void set_ndtype( String ndtype_in) {
   ndtype = ndtype_in; }
 public void set_nconst( int nconst_in) {
   nconst = nconst_in; }
 public void set_nvar( int nvar_in) {
   nvar = nvar_in; }
 public void set_cname( String[] cname_in) {
   cname = cname_in; }
 public void set_ctype( char[] ctype_in) {
   ctype = ctype_in; }
 public void set_cval( String[] cval_in) {
   cval = cval_in; }
 public void set_vname( String[] vname_in) {
   vname = vname_in; }
 public void set_vtype( char[] vtype_in) {
   vtype = vtype_in; }
 public void set_ntable( int ntable_in) {
   ntable = ntable_in; }
 public void set_table( nd_ect[] table_in) {
   table = table_in; }
 public void set_ntrial( int ntrial_in) {
   ntrial = ntrial_in; }
 public void set_t( nd_trial t_in) {
   t = t_in; }

// ------- G E T   S E C T I O N
 public String get_error() {
   return err_str; }
 public String get_filename() {
   return filename; }
 public String get_ndtype() {
   return ndtype; }
 public int get_nconst() {
   return nconst; }
 public int get_nvar() {
   return nvar; }
 public String[] get_cname() {
   return cname; }
 public char[] get_ctype() {
   return ctype; }
 public String[] get_cval() {
   return cval; }
 public String[] get_vname() {
   return vname; }
 public String get_vname( int ivar) {
   return vname[ivar]; }
 public char[] get_vtype() {
   return vtype; }
 public char get_vtype( int ivar) {
   return vtype[ivar]; }
 public char get_vtype( String varname) {
   // An unknown variable name returns the char 0, not an exception.
   int ivar = get_var_index( varname);
   if ( ivar == -1) {
     return 0; }
   else {
     return vtype[ivar]; }}
 public int get_ntable() {
   return ntable; }
 public nd_ect[] get_table() {
   return table; }
// get_t -- Return first trial in the list.
 public int get_ntrial() {
   return ntrial; }
 public nd_trial get_t() {
   return t; }
// get_t -- Return ith trial in list, start counting at 0.
 public nd_trial get_t( int itrial) {
   nd_trial t_tmp = null;
   // The bound is ntrial, not the real list length, so ntrial must match the list. A list shorter
   // than ntrial also gives null.
   if (( itrial < 0) || ( itrial >= ntrial)) {
     return t_tmp; }
   t_tmp = t;
   // This walks from the top each time, so a loop over get_t(i) costs work in proportion to the
   // square of the trial count.
   for ( int i=0; i<itrial; i++) {
     t_tmp = t_tmp.get_next();
     if ( t_tmp == null) {
       return t_tmp; }}
   return t_tmp; }

// --------------------------------------------------------------------------
 public void print_var_values() {
   int itrial = 0;
   // Each trial's pname and pval must hold at least get_nparam entries.
   nd_trial t_tmp = t;
   while ( t_tmp != null) {
     String[] pval = t_tmp.get_pval();
     String[] pname = t_tmp.get_pname();
     int n = t_tmp.get_nparam();
     System.out.print( "Trial " + itrial + "    ");
     System.out.print( "  tref " + t_tmp.get_tref() + "    ");
     System.out.print( "  tcode " + t_tmp.get_tcode() + "    ");
     for ( int ip=0; ip<n; ip++) {
       System.out.print( pname[ip] + " ");
       System.out.print( pval[ip]  + " "); }
     System.out.println("");
     t_tmp = t_tmp.get_next();
     itrial++; }
 }

// --------------------------------------------------------------------------
 public void compute_chan_list() {
   // This list is rebuilt from scratch on every call. get_chan_list returns null until this has
   // run once.
   chan_list = new ArrayList<String>();
   nd_trial t_tmp = t;
   while ( t_tmp != null) {
     String s;
     for ( int i=0; i<t_tmp.get_nrec(); i++) {
       s = ( t_tmp.get_rec_i( i)).get_name();
       // The linear check keeps names in order of first appearance, with no duplicates.
       if ( chan_list.indexOf( s) == -1) {
         chan_list.add( s); }}
     t_tmp = t_tmp.get_next(); }
 }

// --------------------------------------------------------------------------
 public ArrayList<String> get_chan_list() {
   return chan_list; }

// --------------------------------------------------------------------------
 public ArrayList<String> get_unique_var_values( String varname) {
   // Values are kept in order of first appearance. With no trials the list is empty, not null.
   ArrayList<String> val = new ArrayList<String>();
   nd_trial t_tmp = t;
   String v;
   while ( t_tmp != null) {
     v = t_tmp.get_var_value( varname);
     // If any trial lacks the variable, the whole result is null and the values found so far are
     // dropped.
     if ( v == null) {
       return null; }
     else {
       if ( val.indexOf( v) == -1) {
         val.add( v); }}
     t_tmp = t_tmp.get_next(); }
   return val; }

// --------------------------------------------------------------------------
//   Given that the trials in <ndgroup> have been determined from the
//   overall trial set of this ndata structure, test how many trials
//   in a specific ndgroup contain a specific channel.
 public int count_chan_in_group( ndgroup grp, int grpnum, String chan_str) {
   int count = 0;
   nd_trial t_tmp;
   // Every trial number in the group must lie in 0..ntrial-1, or get_t gives null. A grpnum out of
   // range makes get_cnt return -1, so the count is 0.
   for ( int itrial=0; itrial<grp.get_cnt(grpnum); itrial++) {
     t_tmp = get_t( grp.get_tnum( grpnum, itrial));
     if ( t_tmp.get_rec( chan_str) != null) {
       count++; }}
   return count; }

// --------------------------------------------------------------------------
 public int get_chan_type( String name) {
   int result;
   // The first trial that holds the channel gives its type; a channel in no trial gives -1.
   nd_rec r = get_first_chan_rec( name);
   if ( r != null) {
     result = r.get_rtype(); }
   else {
     result = -1; }
   return result; }

// --------------------------------------------------------------------------
 public double get_chan_sampling( String name) {
   double s;
   // Like get_chan_type, this reads the first trial that holds the channel; -1.0 means not found.
   nd_rec r = get_first_chan_rec( name);
   if ( r != null) {
     s = r.get_sampling(); }
   else {
     s = -1.0; }
   return s; }

// --------------------------------------------------------------------------
 public int get_chan_tn_max( String name) {
   // The result is -1 when no trial records the channel.
   int tn_max = -1;
   nd_rec r;
   int tn;
   for ( int i=0; i<ntrial; i++) {
     r = get_t( i).get_rec( name);
     if ( r != null) {
       tn = r.get_tn();
       if ( tn > tn_max) {
         tn_max = tn; }}}
   return tn_max; }

// --------------------------------------------------------------------------
 public int get_chan_tfin_max( String name) {
   int tfin_max = -1;
   nd_rec r;
   int tfin;
   for ( int i=0; i<ntrial; i++) {
     r = get_t( i).get_rec( name);
     if ( r != null) {
       // The last sample index is t0 + tn - 1; for example, t0=100 and tn=50 give 149.
       tfin = (( r.get_t0()) + ( r.get_tn())) -1;
       if ( tfin > tfin_max) {
         tfin_max = tfin; }}}
   return tfin_max; }

// --------------------------------------------------------------------------
 public int get_chan_t0_min( String name) {
   // The result is 0 with no trials or no trial holding the channel. Otherwise it is the
   // smallest t0 among the trials that hold it.
   int t0_min = 0;
   nd_rec r;
   int t0;
   if ( ntrial > 0) {
     r = get_first_chan_rec( name);
     if ( r != null) {
       t0_min = r.get_t0(); }
     for ( int i=1; i<ntrial; i++) {
       r = get_t( i).get_rec( name);
       if ( r != null) {
         t0 = r.get_t0();
         if ( t0 < t0_min) {
           t0_min = t0; }}}}
   return t0_min; }

// --------------------------------------------------------------------------
 private nd_rec get_first_chan_rec( String name) {
   // The record of the first trial that holds the channel, or null if none does.
   nd_rec r = null;
   for ( int i=0; i<ntrial && r == null; i++) {
     r = get_t( i).get_rec( name); }
   return r; }

// ------- G E T   P A R A M E T E R   I N   C O N S T  
 public String get_const_val( String cname_in) {
   // This is an exact, case-sensitive name match, and the first match wins on duplicates.
   int i = 0;
   String sval = null;
   String return_val = null;
   boolean done = false;
   while ( done == false) {
     if ( i >= nconst) {
       done = true; }
     else if ( cname[i].compareTo( cname_in) == 0) {
       done = true;
       sval = cval[i]; }
     else {
       i++; }}
   if ( sval != null) {
     // With a '#', only the text before the first space is returned, and only if that space comes
     // after index 0 and before the '#'. "20 # ms" gives "20", while "20#ms" and " 20 #" give
     // null.
     int ind = sval.indexOf( '#');
     if ( ind >= 0) {
       int iprev_whitespace = sval.indexOf( ' ');
       if (( iprev_whitespace < ind) &&
           ( iprev_whitespace >= 1)) {
         return_val = sval.substring( 0, iprev_whitespace); }}
     else {
       // Without a '#', the stored value is returned whole, inner spaces included.
       return_val = sval; }}
   return return_val; }
// --------------------------------------------------------------------------
 public int get_const_int( String name) {
   int result;
   // Here -1 means both "missing" and a stored -1. err_str is set only on a miss and never cleared
   // on success, so call clear_error first. Text that is not an integer makes parseInt throw
   // NumberFormatException.
   String sval = get_const_val( name);
   if ( sval == null) {
     err_str = "GET_CONST_INT  Could not find param  " + name;
     result = -1; }
   else {
     result = Integer.parseInt( sval); }
   return result; }
// --------------------------------------------------------------------------
 public float get_const_flt( String name) {
   float result;
   String sval = get_const_val( name);
   if ( sval == null) {
     err_str = "GET_CONST_FLT  Could not find param  " + name;
     result = -1.0f; }
   else {
     result = ( Float.parseFloat( sval)); }
   return result; }
// --------------------------------------------------------------------------
 public double get_const_dbl( String name) {
   double result;
   String sval = get_const_val( name);
   if ( sval == null) {
     err_str = "GET_CONST_DBL  Could not find param  " + name;
     result = -1.0; }
   else {
     result = ( Double.parseDouble( sval)); }
   return result; }

// --------------------------------------------------------------------------
 public int get_var_index( String varname) {
   // The result is the index of the first exact match, or -1 when there is no match or nvar is 0
   // or less.
   int ret = 0;
   boolean done = false;
   if ( nvar <= 0) {
     done = true;
     ret = -1; }
   while ( done == false) {
     if ( vname[ret].compareTo( varname) == 0) {
       done = true; }
     else {
       ret++;
       if ( ret >= nvar) {
         ret = -1;
         done = true; }}}
 return ret; }

//   Given a trial index, (0 to ntrial-1), return
//   the value associated with varname.
// --------------------------------------------------------------------------
 public String get_var_val_trial( String varname, int itrial) {
   String val = null;
   // An out-of-range itrial gives null rather than an exception.
   nd_trial t_tmp = get_t( itrial);
   if ( t_tmp != null) {
     val = t_tmp.get_var_value( varname); }
   return val; }

// --------------------------------------------------------------------------
//  First check in the constant list, then check the
//  variable list, as a particular trial.
 public String get_vc_val_trial( String varname, int itrial) {
   // A constant hides a per-trial variable of the same name.
   String val = get_const_val( varname);
   if ( val == null) {
     nd_trial t_tmp = get_t( itrial);
     if ( t_tmp != null) {
       val = t_tmp.get_var_value( varname); }}
   return val; }

 public int getpar_vc_trial_int( String name, int itrial) {
   int result;
   String sval = get_vc_val_trial( name, itrial);
   if ( sval == null) {
     // The same -1 ambiguity and sticky err_str as get_const_int apply here.
     err_str = "GETPAR_VC_TRIAL_INT  Could not find param  " + name;
     result = -1; }
   else {
     result = Integer.parseInt( sval); }
   return result; }
// --------------------------------------------------------------------------
 public float getpar_vc_trial_flt( String name, int itrial) {
   float result;
   String sval = get_vc_val_trial( name, itrial);
   if ( sval == null) {
     err_str = "GETPAR_VC_TRIAL_FLT  Could not find param  " + name;
     result = -1.0f; }
   else {
     result = ( Float.parseFloat( sval)); }
   return result; }
// --------------------------------------------------------------------------

}
