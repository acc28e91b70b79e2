package jy.parlist;

//------------------------------------------------------------------------
// 
//  parameter list class
//
//  internal data:   pname[i] parameter name
//                   pval[i]  parameter value
//                   punit[i] parameter unit
//                   pflag[i] parameter flag, = 1 "normal parameter", = 0 "fixed"
//
//  flag pflag = 0 parameters may be configured to be not edited
//  using the parlist dialog for them
//
//------------------------------------------------------------------------
public class parlist{
      
    private   int       n;                // number of parameters
    private   String [] pname;            // parameter name
    private   String [] pval;             // parameter value, as string
    private   String [] punit;            // parameter unit, if any
    private   int    [] pflag;            // parameter flag

//-----------------------------------------------------------------------
//   constructor of parlist
    public parlist (int nin) {
       // The size is fixed here; no method grows the list, so n must cover every parameter that
       // will later be set.
       n     = nin;
       pname = new String[n];
       pval  = new String[n];
       punit = new String[n];
       pflag = new int[n];
       // Every slot starts editable; only the four-argument set_nth_name_val can clear it. Names,
       // values and units start null.
       for (int i=0;i<n;i++) {pflag[i]=1;}     // parameter flag = 1 by default
    }
    
 //---------------------------------------------------------------------
 //   print all parameter name and values
    public void print_list () {
      for (int i=0;i<n;i++) {
        // Unset fields print as "null", so an unfilled slot is visible in this dump.
        System.out.println(pname[i]+"  "+pval[i]+" "+punit[i]+"  "+pflag[i]);
      }
    }

 //---------------------------------------------------------------------
 //   get n, the number of parameters
    public int get_n () {return n;}
     
 //---------------------------------------------------------------------
 //   get a copy of parameter names
    public String[] get_pname_copy () {
        String [] ss= new String[n];
        // Only the array is new; the String elements are shared, which is harmless since strings
        // are immutable.
        for (int i=0;i<n;i++){ss[i]=pname[i];}
        return ss;
    }
    
 //---------------------------------------------------------------------
 //   get a copy of parameter values
    public String[] get_pval_copy () {
        String [] ss= new String[n];
        for (int i=0;i<n;i++){ss[i]=pval[i];}
        return ss;
    }
    
 //---------------------------------------------------------------------
 //   find parlist index corresponding to parameter name s
 //   returns index i if parameter found
 //   returns -1 if parameter not found
 
    public int get_index_for_name (String s) {
      int i=-1;
      // No early exit, so when several entries share a name the last matching index wins; a null
      // pname entry throws here, so every slot must be named before any lookup.
      for (int k=0;k<n;k++) {if (pname[k].compareTo(s)==0) {i=k;}}
      return i;
    }

 //---------------------------------------------------------------------
 //   find if a parameter with a certain name exists
    public boolean is_par (String s) {
       if (get_index_for_name(s)==-1) {return false;} 
       else {return true;}
    }
     
 //---------------------------------------------------------------------
 //   get nth parameter name
    public String get_nth_name (int i) {
       // Out-of-range indexes print a message and return null instead of throwing, so callers must
       // check for null.
       if (i>=0&&i<n) {return pname[i];} 
       else {System.out.println("  Index error, i = "+i);
       return null;}
    }
     
 //---------------------------------------------------------------------
 //   get nth parameter value as String
    public String get_nth_val (int i) {
       if (i>=0&&i<n) {return pval[i];} 
       else {System.out.println("  Index error, i = "+i);
       return null;}
    }
 
 //---------------------------------------------------------------------
 //   get nth parameter unit as String
    public String get_nth_unit (int i) {
       if (i>=0&&i<n) {return punit[i];} 
       else {System.out.println("  Index error, i = "+i);
       return null;}
    }

 //---------------------------------------------------------------------
 //   get nth parameter flag
    public int get_nth_flag (int i) {
       // Returns -1 on a bad index, a value no valid flag takes when flags are kept at 0 or 1.
       if (i>=0&&i<n) {
           return pflag[i];
       }
       else {System.out.println("  Index error, i = "+i);return -1;}
    }    
//---------------------------------------------------------------------
//   get integer value for name
     public int get_ival(String s) {
         int i=get_index_for_name(s);
         int val=0;
         // A missing name yields 0, indistinguishable from a stored "0"; a non-numeric value
         // throws NumberFormatException rather than returning 0.
         if (i>-1) {val=Integer.parseInt(pval[i]);}
         return val;
     }

//---------------------------------------------------------------------
//   get double value for name
     public double get_dval(String s) {
         int i=get_index_for_name(s);
         double val=0;
         // A missing name yields 0.0; a value that does not parse as a double throws
         // NumberFormatException.
         if (i>-1) {val=new Double(pval[i]);}
         return val;
     }
     
//---------------------------------------------------------------------
//   get string value for name
     public String get_sval(String s) {
         int i=get_index_for_name(s);
         String val=null;
         if (i>-1) {val=pval[i];}
         return val;
     }
     
// -------------------------------------------------------------------------
//   set i-th name and value by hand
//   value, string type only
//   unit will be set to null
//
    public void set_nth_name_val (int i,String s,String v) {
       if (i>=0&&i<n) {
         pname[i] = s;
         pval[i]  = v;
         // Clears any unit set earlier for this slot, while the flag is left untouched.
         punit[i] = null;
       }
       else{System.out.println("  Index error, i = "+i);}
    }

// -------------------------------------------------------------------------
//   set i-th name and value by hand
//   value, string type only
//   unit will be set to null, flag as specified
//   flag = 1 editable
//   flag = 0 no edit
    public void set_nth_name_val (int i,String s,String v,int flag) {
       if (i>=0&&i<n) {
         pname[i] = s;
         pval[i]  = v;
         punit[i] = null;
         // Any flag other than 1 makes the dialog disable the field, not just 0.
         pflag[i] = flag;
       }
       else{System.out.println("  Index error, i = "+i);}
    }

// -------------------------------------------------------------------------
//   set i-th name, value, unit by hand
//   all three, string type only
//
    public void set_i_nvu (int i,String s,String v, String u) {
       if (i>=0&&i<n) {
         pname[i] = s;
         pval[i]  = v;
         punit[i] = u;
      }
      else{System.out.println("  Index error, i = "+i);}
    }
// -------------------------------------------------------------------------
//   set name to value by hand
//   value, string type only
//
    public void set_name_to_val (String s,String v) {
       // Only the value changes; unit and flag keep whatever was set before. The range test is
       // redundant with the -1 result but harmless.
       int i=get_index_for_name(s);
       if (i>=0&&i<n) {
         pval[i]=v;
      }
      else{System.out.println("*** SET_NAME_TO_VAL name not found: "+s);}
    }
    
}     // end of parlist
