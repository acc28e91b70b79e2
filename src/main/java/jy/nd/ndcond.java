/*
 * Keeps an ordered list of trial-selection conditions, each a whitespace-separated string whose
 * first word names its kind. add checks only the word count for that kind and stores the string if
 * it fits. get_flag later applies every stored condition to an ndata and returns one flag per
 * trial, 1 for kept and 0 for dropped. Each test can only clear flags, so a trial survives only if
 * it meets all the conditions. Trials are numbered by their position in the linked list, counting
 * from 0.
 */
package jy.nd;

import java.util.ArrayList;

// --------------------------------------------------------------------------


public class ndcond {

   /**
    * The condition strings exactly as passed to add, kept in the order they were added.
    */
   private ArrayList<String> c;
   /**
    * Holds the latest error message; each new problem overwrites the one before.
    */
   private String err_string;

  public ndcond() {
    c = new ArrayList<String>();
    err_string = null; }

// --------------------------------------------------------------------------
  public int[] get_flag( ndata t_all) {
    int ntot = t_all.get_ntrial();
    // The flag array has one slot per trial, sized from get_ntrial, while the tests below walk the
    // linked list of trials.
    int[] flag = new int[ ntot];
//  Before testing any conditions, flag each trial as ok (1).
    for ( int i=0; i<ntot; i++)
      flag[i] = 1;
//  Test an ordered list of conditions.
    String[] tokens;
    int nc = c.size();
    for ( int i=0; i<nc; i++) {
      // The tokens are split again here because only the raw strings are stored; the position of
      // each keyword matches its place in add.
      tokens = c.get( i).split("\\s+");
      if ( tokens[0].compareTo( "param_val") == 0)
        test_nd_param_val( t_all, tokens, flag);
      else if ( tokens[0].compareTo( "param_range") == 0)
        test_nd_param_range( t_all, tokens, flag);
      else if ( tokens[0].compareTo( "param_list") == 0)
        test_nd_param_list( t_all, tokens, flag);
      else if ( tokens[0].compareTo( "trial_range") == 0)
        test_nd_trial_range( t_all, tokens, flag);
      else if ( tokens[0].compareTo( "trial_number") == 0)
        test_nd_trial_number( t_all, tokens, flag);
      else if ( tokens[0].compareTo( "trial_type") == 0)
        test_nd_trial_type( t_all, tokens, flag);
      else
        err_string = "Condition not impl'd/known: " + tokens[0]; }
    return flag; }

// --------------------------------------------------------------------------
  public void test_nd_param_val( ndata t_all, String[] tokens, int[] flag) {
    String varname = tokens[1];
    String val = tokens[2];
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    while ( t_cur != null) {
      // This is an exact string match, so "param_val stim 3" clears a trial whose stim value is
      // "3.0".
      if ( t_cur.get_var_value( varname).compareTo( val) != 0)
        flag[itrial] = 0;
      t_cur = t_cur.get_next();
      itrial++; }
    return; }

// --------------------------------------------------------------------------
  public void test_nd_param_range( ndata t_all, String[] tokens, int[] flag) {
    // Keeps the trials whose value of varname, as a number, lies from low to high inclusive.
    String varname = tokens[1];
    // Numbers are first parsed here, not in add, so a non-numeric bound passes add and makes
    // get_flag throw NumberFormatException.
    double low = Double.parseDouble( tokens[2]);
    double high = Double.parseDouble( tokens[3]);
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    while ( t_cur != null) {
      double v = Double.parseDouble( t_cur.get_var_value( varname));
      // Both ends are kept: for low 2 and high 5, a value of 5 stays flagged and 5.5 is cleared.
      if (( v < low) || ( v > high))
        flag[itrial] = 0;
      t_cur = t_cur.get_next();
      itrial++; }
    return; }

// --------------------------------------------------------------------------
  public void test_nd_param_list( ndata t_all, String[] tokens, int[] flag) {
    // Keeps the trials whose value of varname equals one of the listed values, compared as
    // strings like param_val.
    String varname = tokens[1];
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    while ( t_cur != null) {
      String v = t_cur.get_var_value( varname);
      boolean found = false;
      // Every token after the name is a candidate value, so "param_list stim 1 4" keeps trials
      // whose stim value is "1" or "4".
      for ( int k=2; k<tokens.length; k++)
        if ( v.compareTo( tokens[k]) == 0)
          found = true;
      if ( !found)
        flag[itrial] = 0;
      t_cur = t_cur.get_next();
      itrial++; }
    return; }

// --------------------------------------------------------------------------
  public void test_nd_trial_type( ndata t_all, String[] tokens, int[] flag) {
    String type = tokens[1];
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    int n;
    // "even" keeps positions 0, 2, 4 and so on; "odd" keeps 1, 3, 5 and so on.
    if ( type.compareTo( "even") == 0) {
      while ( t_cur != null) {
        if ( (itrial % 2) == 1)
          flag[itrial] = 0;
        t_cur = t_cur.get_next();
        itrial++; }}
    else if ( type.compareTo( "odd") == 0) {
      while ( t_cur != null) {
        if ( (itrial % 2) == 0)
          flag[itrial] = 0;
        t_cur = t_cur.get_next();
        itrial++; }}
    else if ( type.compareTo( "last") == 0) {
      // "last" keeps only position flag.length-1, the final slot of the array sized from
      // get_ntrial.
      n = flag.length;
      while ( t_cur != null) {
        if ( itrial != (n-1))
          flag[itrial] = 0;
        t_cur = t_cur.get_next();
        itrial++; }}
    else
      return; }

// --------------------------------------------------------------------------
  public void test_nd_trial_range( ndata t_all, String[] tokens, int[] flag) {
    int low = Integer.parseInt( tokens[1]);
    int high = Integer.parseInt( tokens[2]);
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    while ( t_cur != null) {
      // Both bounds are inclusive and count from 0, so "trial_range 2 4" keeps positions 2, 3 and
      // 4.
      if (( itrial < low) || ( itrial > high))
        flag[itrial] = 0;
      t_cur = t_cur.get_next();
      itrial++; }
    return; }

// --------------------------------------------------------------------------
  public void test_nd_trial_number( ndata t_all, String[] tokens, int[] flag) {
    int ref = Integer.parseInt( tokens[1]);
    int itrial = 0;
    nd_trial t_cur = t_all.get_t();
    while ( t_cur != null) {
      // Keeps exactly one position; a number outside 0 to ntrial-1 clears every trial.
      if ( itrial != ref)
        flag[itrial] = 0;
      t_cur = t_cur.get_next();
      itrial++; }
    return; }

// --------------------------------------------------------------------------
  public void print() {
    int size = c.size();
    for ( int i=0; i<size; i++) {
      System.out.println( c.get(i));  }}

// --------------------------------------------------------------------------
  public void add( String condition_string) {
    String[] tokens;
    if ( condition_string == null)
      err_string = "Condition string was null";
    else {
//  Get condition tokens, varname, etc.  Separated by whitespace.
      tokens = condition_string.split("\\s+");
      int n = tokens.length;
      if ( n == 0)
        err_string = "Condition string was empty";
      else {
//  Test accordingly, based on first token.
        int pass = 0;
        if ( tokens[0].compareTo( "param_val") == 0)
          pass = check_format_param_val( tokens, n);
        else if ( tokens[0].compareTo( "param_range") == 0)
          pass = check_format_param_range( tokens, n);
        else if ( tokens[0].compareTo( "param_list") == 0)
          pass = check_format_param_list( tokens, n);
        else if ( tokens[0].compareTo( "trial_range") == 0)
          pass = check_format_trial_range( tokens, n);
        else if ( tokens[0].compareTo( "trial_number") == 0)
          pass = check_format_trial_number( tokens, n);
        else if ( tokens[0].compareTo( "trial_type") == 0)
          pass = check_format_trial_type( tokens, n);
        else
          err_string = "Unknown condition type: " + tokens[0];
        // An unknown keyword leaves pass at 0, so the string is dropped and only the error message
        // is recorded.
        if ( pass == 1) {
          c.add( condition_string); }}}
    return; }

// -------------------------------------------------------------------------
  public int check_format_param_val( String[] tokens, int n) {
    int pass = 1;
    // param_val needs exactly three tokens: keyword, parameter name and value. Each check also
    // tests the keyword again, which the caller has already matched.
    if ( n != 3)
      pass = 0;
    if ( tokens[0].compareTo( "param_val") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
  public int check_format_param_range( String[] tokens, int n) {
    int pass = 1;
    // param_range needs four tokens: keyword, name, low and high.
    if ( n != 4)
      pass = 0;
    if ( tokens[0].compareTo( "param_range") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
  public int check_format_trial_range( String[] tokens, int n) {
    int pass = 1;
    // trial_range needs three tokens: keyword, low and high.
    if ( n != 3)
      pass = 0;
    if ( tokens[0].compareTo( "trial_range") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
  public int check_format_trial_number( String[] tokens, int n) {
    int pass = 1;
    // trial_number needs two tokens: keyword and position.
    if ( n != 2)
      pass = 0;
    if ( tokens[0].compareTo( "trial_number") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
  public int check_format_trial_type( String[] tokens, int n) {
    int pass = 1;
    // trial_type needs two tokens: keyword and the word even, odd or last.
    if ( n != 2)
      pass = 0;
    if ( tokens[0].compareTo( "trial_type") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
  public int check_format_param_list( String[] tokens, int n) {
    int pass = 1;
    // param_list needs at least a name and one value after the keyword, and it accepts any number
    // of further values.
    if ( n < 3)
      pass = 0;
    if ( tokens[0].compareTo( "param_list") != 0)
      pass = 0;
    return pass; }

// -------------------------------------------------------------------------
}
