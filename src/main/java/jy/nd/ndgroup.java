package jy.nd;

// --------------------------------------------------------------------------

//      NDGROUP STRUCTURE
//      -----------------
//
//      n            int         Number of unique groups found (counting from 1)
//      name         String[]    Array of 'n' strings, each describing a group
//      value        String[]    Array of strings associated with each group
//      cnt          int[]       Array of 'n' integers, # trials in each group
//      tnum         int[][]     Array of 'n' int arrays, each being tnum
//                               of trials belonging to the associated group.
//      err_string   String      String describing error condition
//                               (printable)


public class ndgroup {

  private int n;
  private String[] name;     //  group description
  private String[] value;  //  Description attached to groups.
  private int[] cnt;
  private int[][] tnum;
  private String err_string;

// -------------------------------------------------------------------------
  public ndgroup() {
    ndgroup_init_null(); }

// -------------------------------------------------------------------------
  public ndgroup( ndata t_all, ndindex ndi) {
    // Groups are runs of adjacent trials in ndx order whose ndxval rows are equal, so ndx must
    // sort trials by those values. Otherwise equal settings split into several groups.
    ndgroup_init_null();
    int ntr_agg = ndi.get_ntr();
    // With no trials, n stays 0 and all arrays stay null.
    if ( ntr_agg <= 0) {
      err_string = "No trials to anlyze";
      return; }
    int n_group = 1;
    int itr = 1;
    int n_p = ndi.get_n();
    int[] ndx = ndi.get_ndx();
    int[] tnum = ndi.get_tnum();
    float[][] ndxval = ndi.get_ndxval();
    // The first pass only counts groups to size the arrays. The second pass must use the same
    // comparison, or the indices will not line up.
    while ( itr < ntr_agg) {
      int new_group = 0;
      for ( int ip=0; ip<n_p; ip++) {
        // Values are compared as floats with exact inequality.
        if ( ndxval[ndx[itr]][ip] != ndxval[ndx[itr-1]][ip]) {
          new_group = 1; }}
      n_group += new_group; 
      itr++; }
    n = n_group;
    name = new String[n];
    value = null;
    cnt = new int[ n];
    this.tnum = new int[ n][];
//  Record all the names and corresponding trial numbers.
    int ngr = 1;
    int ntr = 1;
    itr = 1;
    int itr_first = 0;
    // Each group is named after its first trial.
    String tmp_str = make_group_name( t_all, ndi, itr_first, " ");
    while ( itr < ntr_agg) {
      int new_group = 0;
      for ( int ip=0; ip<n_p; ip++) {
        if ( ndxval[ndx[itr]][ip] != ndxval[ndx[itr-1]][ip]) {
          new_group = 1; }}
      if ( new_group == 1) {
//  The group name will be the set of parameters for current group.
//  Set sizes.
        cnt[ngr-1] = ntr;
        // The ntr entries just before itr form the finished group; for example, itr=5 and ntr=3
        // take sorted positions 2, 3 and 4.
        this.tnum[ngr-1] = new int[ntr];
//  Record activity number.
        for ( int i=0; i<ntr; i++)
          this.tnum[ngr-1][i] = tnum[ndx[itr-ntr+i]];
        // The count is reset to 0, and the ntr++ below then counts the current trial as the first
        // of the new group.
        ntr = 0;
//  Move to the next group.
        name[ngr-1] = tmp_str;
        ngr++;
//  Save the more descriptive name for that new group.
        itr_first = itr;
        tmp_str = make_group_name( t_all, ndi, itr_first, " "); }
      ntr++;
      itr++; }
    // The loop closes a group only when the next trial differs, so the last run is closed here.
    cnt[ngr-1] = ntr;
    this.tnum[ngr-1] = new int[ntr];
    for ( int i=0; i<ntr; i++)
      this.tnum[ngr-1][i] = tnum[ndx[itr-ntr+i]];
    name[ngr-1] = tmp_str;
  }

// -------------------------------------------------------------------------
//  Make a string comprised of the parameter name and value
//  for each param in an index file.
//    t_all     ndata       Pointer to the ndata struct.
//    ndi       ndindex     Pointer the index struct.
//    itr       int         Index into list.
//    sep       String      Separator in group name.
 private String make_group_name( ndata t_all, ndindex ndi, int itr, String sep) {
    int[] ndx = ndi.get_ndx();
    int[] tnum = ndi.get_tnum();
    int n_p = ndi.get_n();
    String tmp_str0;
    String tmp_name = null;
    // The activity number is a trial index into t_all and must lie in 0..ntrial-1.
    int activity = tnum[ndx[itr]];
    nd_trial t_cur = t_all.get_t( activity);
    // Params ori and sf with values 90 and 2 give "ori=90 sf=2". A missing value prints as "null",
    // and with no params the result is null.
    for ( int ip=0; ip<n_p; ip++) {
      tmp_str0 = t_cur.get_var_value( ndi.get_pname(ip));
      if ( tmp_str0 == null)
        System.out.println( "ndgroup.java MAKE_GROUP_NAME Param not found: " + ndi.get_pname(ip));
      if ( ip == 0) {
        if ( ip == n_p - 1) {          //  Only one parameter.
           tmp_name = ndi.get_pname(ip) + "=" + tmp_str0; }
        else {
           tmp_name = ndi.get_pname(ip) + "=" + tmp_str0 + sep; }}
      else {
        if ( ip == n_p - 1) {
          tmp_name += ndi.get_pname(ip) + "=" + tmp_str0; }
        else {
          tmp_name += ndi.get_pname(ip) + "=" + tmp_str0 + sep; }}}
    return tmp_name; }

// -------------------------------------------------------------------------
  private void ndgroup_init_null() {
    n = 0;
    name = null;
    value = null;
    cnt = null;
    tnum = null; }

// --------------------------------------------------------------------------
    public void print() {
      System.out.println( "NDGROUP.java - print - begin");
      System.out.println( "  n Groups:  " + n);
      for ( int i=0; i<n; i++) {
        if ( value == null) {
          System.out.println( "  Name " + name[i] + " Count " + cnt[i]);}
        else {
          System.out.println( "  Name " + name[i] + " Value " + value[i] + " Count " + cnt[i]);}
        for ( int j=0; j<cnt[i]; j++)
          System.out.print( " " + tnum[i][j]);
        System.out.println(""); }
      System.out.println( "    ------------ END"); }

// --------------------------------------------------------------------------
    public int get_n() {
      return this.n; }
    public String[] get_name() {
      return this.name; }
    public String get_name( int ind) {
      return this.name[ ind]; }
    public String[] get_value() {
      return this.value; }
    public String get_value( int ind) {
      return this.value[ ind]; }
    public int[] get_cnt() {
      return this.cnt; }
    public int get_cnt( int ind) {
      // An out-of-range group index gives -1 instead of an exception.
      if (( ind < 0) || ( ind >= this.n))
        return -1;
      return this.cnt[ ind]; }
//  Find the minimum size of any group.
    public int get_cnt_min() {
      // The result is -1 when there are no groups.
      int cnt_min = -1;
      if ( n > 0) {
        cnt_min = this.cnt[ 0];
        for ( int i=1; i<n; i++)
          if ( this.cnt[ i] < cnt_min)
            cnt_min = this.cnt[ i]; }
      return cnt_min; }
    public int get_tnum( int itr, int ind) {
      // Unlike get_cnt, this has no bounds check.
      return this.tnum[ itr][ ind]; }
    public int[] get_tnum_i( int itr) {
      return this.tnum[ itr]; }

// --------------------------------------------------------------------------
  }
