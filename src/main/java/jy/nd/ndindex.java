package jy.nd;

import java.util.ArrayList;

/**
 * Sorted index over the trials a condition selects, keyed on one or more variables. After
 * make_index, ndx lists row positions in ascending key order, compared variable by variable in
 * pname order; tnum maps a row back to its trial number.
 */
public class ndindex {

  private int ntr;                // number of trials
  private int n;                  // number of independent variables

  private String [] pname;        // name of each independent var
  private char [] ptype;          // Intended type of each independent var

  private int [] nuval;           // number of unique values each independent var
  private String [][] uval;       // unique values for each independent var

  private float [][] ndxval;      // independent var values for each trial
  private int [] tnum;            // trial numbers selected for this index
  private int [] ndx;             // index number of particular trial

  private String err_string;      // error message


  /* ----- ndindex() */
  public ndindex()
  {
    ndindex_init_null();
  }


  /* ----- ndindex(data, cond, name, type) */
  public ndindex(ndata data, ndcond cond, String name, char type)
  {
    int k, nt;
    int [] ok;

    // Start from all-null fields, so an index that stops part-way still has defined values, and a
    // null err_string means success.
    ndindex_init_null();

//------ Get independent variable

    n = 1;
    pname = new String [1];
    pname[0] = name;
    ptype = new char[1];
    ptype[0] = type;

//------ Get trials list

    nt = data.get_ntrial();
    // Only a flag of exactly 1 selects a trial; this count sizes every per-row array built in
    // make_index.
    ok = cond.get_flag(data);
    ntr = 0;
    for (k = 0; k < nt; k ++) {
      if (ok[k] == 1) ntr++;
    }

//------ Make the index

    make_index(data, ok);
  }


  /* ----- ndindex(data, cond, names, types) */
  public ndindex(ndata data, ndcond cond, ArrayList <String> sal, char [] type)
  {
    int k, nt;
    int [] ok;

    ndindex_init_null();

//------ Get independent variable

    n = sal.size();
    pname = new String [n];
    ptype = new char[n];
    for (k = 0; k < n; k ++) {
      pname[k] = sal.get(k);
      ptype[k] = type[k];
    }
    
//------ Get trials list

    nt = data.get_ntrial();
    ok = cond.get_flag(data);
    ntr = 0;
    for (k = 0; k < nt; k ++) {
      if (ok[k] == 1) ntr++;
    }

//------ Make the index

    make_index(data, ok);
  }


  /* ----- make_index() */
  private void make_index(ndata data, int [] ok)
  {
    // On any error this sets err_string and returns at once, leaving later arrays null or partly
    // filled; callers must check get_err_string before use.
    int j, k, m, iss, iss_dum, n_ok, nuv, ndx1_dum;
    String sval;

//------ Get the unique values of each independent variable

    nuval = new int[n];
    uval = new String[n][];
    for (k = 0; k < n; k ++) {
      ArrayList <String> sal = data.get_unique_var_values(pname[k]);
      if (sal == null) {
        err_string = "Parameter value not found";
        return;
      }
      nuv = sal.size();
      nuval[k] = nuv;
      uval[k] = new String [nuv];
      for (m = 0; m < nuv; m ++) {
        uval[k][m] = sal.get(m);
      }
    }

//------ Get space for index arrays

    tnum = new int[ntr];
    ndx = new int[ntr];
    ndxval = new float[ntr][n];
    
//------ Make index array

    nd_trial tp = data.get_t();
    iss = 0;
    k = 0;
    // k follows the position in the trial list, so ok must hold one flag per trial in list order.
    while (tp != null) {
      if (ok[k] == 1) {
        ndx[iss] = iss;
        tnum[iss] = k;
        for (m = 0; m < n; m ++) {
          sval = tp.get_var_value(pname[m]);
          if (sval == null) {
            err_string = "Parameter value not found";
            return;
          } else if ((ptype[m] == 'f') || (ptype[m] == 'i')) {
            // Numeric types are kept as float, so integers beyond 2^24 may round; text that is not
            // a number throws NumberFormatException.
            ndxval[iss][m] = Float.valueOf(sval.trim()).floatValue(); 
          } else if (ptype[m] == 'c') {
            // Categorical values sort by their position in the unique-value list; a value not in
            // the list gets -1 and sorts first. With unique values L, R, a trial with R stores
            // 1.0.
            ndxval[iss][m] = uval_index(m, sval);
          } else {
            err_string = "Unknown parameter type";
            return;
          }
        }
        iss ++;
      }
      k ++;
      tp = tp.get_next();
    }

//------ Sort

    iss_dum = ntr - 1;
    n_ok = 0;
    while (n_ok == 0) {
      n_ok = 1;
      for (j = 0; j < iss_dum; j  ++) {
        k = 0;
        m = 0;
        // Rows are compared key by key and the first differing variable decides: (1, 2) and (1, 1)
        // tie on the first key and swap on the second.
        while ((k < n) && (m == 0)) {
          if (ndxval[ndx[j]][k] > ndxval[ndx[j+1]][k]) m = 1;
          if (ndxval[ndx[j]][k] == ndxval[ndx[j+1]][k]) {
            k ++;
          } else {
            k = n;
          }
        } // End of while
      
        if (m == 1) {
          n_ok = 0;
          ndx1_dum = ndx[j];
          ndx[j] = ndx[j+1];
          ndx[j+1] = ndx1_dum;
        }
      } // end of for
      iss_dum --;
    } // end of outer while

  } // end of make_index()


  /* ----- ndindex_init_null() */
  private void ndindex_init_null()
  {
    ntr = 0;
    n = 0;
    pname = null;
    ptype = null;
    nuval = null;
    uval = null;
    ndxval = null;
    tnum = null;
    ndx = null;
    err_string = null;
  }


  /* ----- print() */
  public void print()
  {
    // Expects a complete index; after an error these arrays may be null.
    int i, j;

    System.out.println("NDINDEX.JAVA - print - begin");

    System.out.println("  ntr  " + ntr);
    System.out.println("  n    " + n);
    for (i = 0; i < n; i ++) {
      System.out.println("  pname["+i+"] " + 
          pname[i] + "  type " + ptype[i] + "   has " + nuval[i] + " unique values");
    }

    System.out.println("  Values:");
    for (i = 0; i < n; i ++) {
      System.out.print("    " + pname[i]);
      for (j = 0; j < nuval[i]; j ++) {
        System.out.print(" " + uval[i][j]);
      }
      System.out.println("");
    }

    System.out.println("  Indices:");
    for (i = 0; i < ntr; i ++) {
      System.out.print("    " + i + "  ndxval:");
      for (j = 0; j < n; j ++) {
        System.out.print(" " + ndxval[i][j]);
      }
      System.out.println("");
      System.out.println("        tnum " + tnum[i] + "  ndx " + ndx[i]);
    }

    System.out.println("    ------------ END");
    return;
  }



  /* ----- uval_index() */
  private int uval_index(int id, String val)
  {
    // Linear exact-match search of one variable's unique values; returns -1 when not found.
    int k, nuv, done, ind;
    String [] tuv;

    nuv = nuval[id];
    tuv = uval[id];
    ind = -1;
    done = 0;
    k = 0;
    while (done == 0) {
      if (k >= nuv) {
        done = 1;
      } else {
        if (tuv[k].compareTo(val) == 0) {
          done = 1;
          ind = k;
        } else {
          k ++;
        }
      }
    } // End of while
    return ind;
  }


  /* ----- get_ntr() */
  public int get_ntr()
  {
    return ntr;
  }


  /* ----- get_n() */
  public int get_n()
  {
    return n;
  }


  /* ----- get_pname() */
  public String [] get_pname()
  {
    // Array getters return the internal arrays themselves, so changes made by a caller alter this
    // index.
    return pname;
  }


  /* ----- get_pname() */
  public String get_pname(int id)
  {
    return pname[id];
  }


  /* ----- get_ptype() */
  public char [] get_ptype()
  {
    return ptype;
  }


  /* ----- get_ptype() */
  public char get_ptype(int id)
  {
    return ptype[id];
  }


  /* ----- get_nuval() */
  public int [] get_nuval()
  {
    return nuval;
  }


  /* ----- get_nuval() */
  public int get_nuval(int id)
  {
    return nuval[id];
  }


  /* ----- get_uval() */
  public String [][] get_uval()
  {
    return uval;
  }


  /* ----- get_ndxval() */
  public float [][] get_ndxval()
  {
    return ndxval;
  }


  /* ----- get_tnum() */
  public int [] get_tnum()
  {
    return tnum;
  }


  /* ----- get_ndx() */
  public int [] get_ndx()
  {
    return ndx;
  }


  /* ----- get_err_string() */
  public String get_err_string()
  {
    return err_string;
  }


} // End of ndindex.java
