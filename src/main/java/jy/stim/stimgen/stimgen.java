package jy.stim.stimgen;

import jy.stim.stimd;

/**
 * A stimulus generator: its type name and its parameter list. Each parameter has a name, a value,
 * a comment and a code: "R" for a parameter that every trial must give, "D" for one whose default
 * may stand.
 */
public class stimgen {
	private String stim_type;
	private String [] pname;
	private String [] pval;
	private String [] pcom;
	private String [] pcode;

	// par holds one row {name, default value, code, comment} for each parameter. A generator made
	// with a stimd takes that stimd's values at once; one made with null keeps the defaults.
	protected stimgen(String _type, String [][] par, stimd _p) {
		stim_type=_type;
		int npar=par.length;
		pname=new String[npar];
		pval =new String[npar];
		pcode=new String[npar];
		pcom =new String[npar];
		// Row order sets the parameter index that the getters use.
		for(int ip=0;ip<npar;ip++) {
			pname[ip]=par[ip][0];
			pval [ip]=par[ip][1];
			pcode[ip]=par[ip][2];
			pcom [ip]=par[ip][3];
		}
		// This runs after the defaults are set, so a value the stimd lacks keeps its default.
		if(_p!=null) prep(_p);
	}

	// Take the stimd's current value of each parameter that it holds.
	public void prep(stimd _p) {
		for(int ip=0;ip<pname.length;ip++) {
			// A null from the stimd leaves the value as it is, so prep can be called again to
			// update only what the stimd holds.
			String v=_p.param_get_value(pname[ip]);
			if(v!=null) pval[ip]=v;
		}
	}

	public String get_stim_type()     {return stim_type;}
	public int    get_npar()          {return pname.length;}
	public String get_par_name(int i) {return pname[i];}
	public String get_par_val(int i)  {return pval[i];}
	public String get_par_com(int i)  {return pcom[i];}
	public String get_par_code(int i) {return pcode[i];}
}
