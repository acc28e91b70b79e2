/*
 * Holds one stimulus description as parallel arrays of parameter names, string values and
 * comments, filled from a text file, from a stimulus generator or from one trial of an ndata
 * record. Parameters bound to VAR_ lists or to a VARLINK_ group vary across stimuli. Unless frame
 * sets are listed, nstim is the product of every VAR_ list length and the link group's length.
 * set_curr_stim turns a stimulus index into one value per varying parameter and writes it into
 * spval. Reserved keys such as stim_type and the frame sizes live in their own fields behind the
 * get_special_ and set_special_ methods, and stim_type chooses the generator built by
 * set_stim_gen.
 */
package jy.stim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jy.nd.ndata;
import jy.stim.stimgen.stimgen;
import jy.stim.stimgen.stimgen_bar;
import jy.stim.stimgen.stimgen_bar2ran;
import jy.stim.stimgen.stimgen_barnoise;
import jy.stim.stimgen.stimgen_barpatmo;
import jy.stim.stimgen.stimgen_barray;
import jy.stim.stimgen.stimgen_dirmod;
import jy.stim.stimgen.stimgen_dots;
import jy.stim.stimgen.stimgen_frameset;
import jy.stim.stimgen.stimgen_gp;
import jy.stim.stimgen.stimgen_noise;
import jy.stim.stimgen.stimgen_pasushape;
import jy.stim.stimgen.stimgen_sine;

public class stimd {
	private URL doc_base=null;
	private stimgen sgen=null;
	private String stim_type=null;
	private String stim_form="3d";
	private String stim_monoc="both";	
	private double stim_samp=1000.0;
	private double stim_smooth=0.0;
	private int  stim_mean_zero=0;
	private int  stim_nrpt=1;
	private int  stim_fst_n=0;
	private ArrayList<String> fstlist=null;
	
	/**
	 * param_add accepts entries only while npar is below npmax-1, so it stores at most 127
	 * parameters.
	 */
	private int npmax=128; // max number of parameters

	private int npar; // number of parameters
	private String [] spname=new String[npmax];
	private String [] spval =new String[npmax];
	private String [] spcom =new String[npmax];
	
	private int [] sptype=new int[npmax]; // sptype=1: simple param; 2: VAR_; 3: VARLINK
	private int [] spvind=new int[npmax]; // index to link or var
	/**
	 * Starts true; param_update, param_update_i and set_curr_stim set it, and only
	 * set_param_changed can clear it.
	 */
	private boolean param_changed = true;
	
	private int var_n;
	private String   [] var_name=new String  [npmax];
	private int      []  var_cnt=new int     [npmax];
	/**
	 * var_val[k] holds the values of the k-th VAR_ line, and var_cnt[k] is its length, one digit
	 * size of the mixed-radix stimulus index.
	 */
	private String [][]  var_val=new String[npmax][];
	
	private int link_n;
	private String   [] link_name=new String   [npmax];
	/**
	 * Taken from the first VARLINK_ line; all linked parameters step together, so the group adds a
	 * single factor of link_nval to nstim.
	 */
	private int link_nval;
	private String [][]  link_val=new String[npmax][];
	
	private int nstim;
	/**
	 * -1 means no stimulus is selected yet, which lets the first set_curr_stim(0) always take
	 * effect.
	 */
	private int csi=-1;
	private String filename;
	private String err_str;
	private int xn=64, yn=64, tn=64;
	private double sscale=0.05f, tscale=0.002f;

	// Make a blank object
	public stimd() {
		err_str=null;
		npar=0;
		filename=null;
		var_n=0;
		link_n=0;
		// nstim stays 0, and nothing else here changes it, so set_curr_stim ignores every index on
		// this object.
		nstim=0;
	}
	
	// Make from an existing stimgen_ object
	public stimd(stimgen _sd) {
		sgen=_sd;
		err_str=null;
		int npar=sgen.get_npar();
		for(int ip=0;ip<npar;ip++)
			if(!param_add(sgen.get_par_name(ip),sgen.get_par_val(ip),sgen.get_par_com(ip))) {
				System.out.println("  *** Too many param values.");
				System.exit(0);
			}
		stim_type=sgen.get_stim_type();
		filename=null;
		var_n=0;
		link_n=0;
		// Only plain parameters exist here, so there is exactly one stimulus; csi stays -1 because
		// set_curr_stim is not called.
		nstim=1;
	}
	
	// Make from ndata object (stim_type should be a constant)
	public stimd(ndata _nd, int ctr) {
		// Each failure sets err_str and returns early, leaving the object partly built, so
		// get_error must be checked.
		if(_nd==null) {err_str="The 'nd' object is null"; return;}
		if(ctr<0 || ctr>=_nd.get_ntrial()) {err_str="Trial index is out of bounds"; return;}
		stim_type=_nd.get_const_val("stim_type");
		if(stim_type==null) {err_str="Cannot get 'stim_type' from ndata object"; return;}
		// Needs sgen's parameter list, so stim_type must be known first. Passing null builds the
		// generator without reading parameters from this object.
		this.set_stim_gen(null); // npar needs to have this assigned
		if(sgen==null) {if(err_str==null) err_str="No stimulus generator for type: " + stim_type; return;}
		// npar comes from the generator: each generator parameter is looked up in the trial, and a
		// missing one falls back to the generator default unless its code is R, which makes it
		// required.
		npar=sgen.get_npar();
		for(int ip=0;ip<npar;ip++) {
			String pkey=sgen.get_par_name(ip);			
			String strval=_nd.get_vc_val_trial(pkey, ctr);
			if(strval==null) {
				if(sgen.get_par_code(ip).compareTo("R")==0) {err_str="Cannot get value for " + pkey; return;}
				strval=sgen.get_par_val(ip);
			}
			spname[ip]=pkey;
			spval[ip] =strval;
			spcom[ip] =null;
			sptype[ip]=1;
			spvind[ip]=-1;  
		}
		var_n=0;
		link_n=0;
		nstim=1;
		tscale=_nd.get_const_dbl("MOO_tscale");
		sscale=_nd.get_const_dbl("MOO_sscale");
		tn=_nd.get_const_int("MOO_tn");
		stim_samp=_nd.get_const_dbl("stim_samp");
		// The MOO_ and stim_samp constants are read without separate checks; this single get_error
		// test afterwards reports any failure among them.
		if(_nd.get_error()!=null) {err_str="(stimd.java) Set special values, " + _nd.get_error(); return;}
		// prep runs only after every parameter and scale is set; set_curr_stim(0) then marks the
		// parameters as changed.
		sgen.prep(this);
		set_curr_stim(0);
	}
	
	// Read from a file
	public stimd(URL _doc_base) {
		String line;
		err_str=null;
		doc_base=_doc_base;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(doc_base.openStream()))) {
			link_nval=0;
			npar=0;
			var_n=0;
			link_n=0;
			// Parsing stops at the end of the stream. Order matters: VARLINK_ is tested before
			// VAR_ because every VARLINK_ line also starts with "VAR".
			while ((line=in.readLine())!=null) {
				if(!is_line_comment(line) && !is_line_blank(line)) {
					if(is_line_varlink(line)) {
						// substring(8) drops the VARLINK_ prefix, leaving the name of the linked
						// parameter.
						String [] lstr = line.split("\\s+",1024);
						link_name[link_n]=lstr[0].substring(8);
						link_val[link_n]=get_value_list_before_comment(line);
						// The first VARLINK_ line fixes link_nval; a later line of a different
						// length only prints a warning and keeps its own array.
						if(link_n==0)
							link_nval=link_val[link_n].length;
						else {
							if(link_val[link_n].length!=link_nval) {
								System.out.println("*** Mismatch VARLINK values");
							}
						}
						link_n++;
					}
					else if(is_line_var(line)) {
						String [] lstr = line.split("\\s+",1024);
						// substring(4) drops the VAR_ prefix; for example, VAR_ori 0 45 90 gives
						// the name ori with var_cnt 3.
						var_name[var_n]=lstr[0].substring(4);
						var_val[var_n]=get_value_list_before_comment(line);
						var_cnt[var_n]=var_val[var_n].length;
						var_n++;
					}
					else if(is_line_param(line)) {
						// A limit of 3 splits the line into name, first value and the rest, so
						// only the first token after the name becomes the value.
						String [] lstr = line.split("\\s+",3);
						// Reserved keys are stored into fields by is_special_param and skipped
						// here, so they never become entries in spname.
						if(is_special_param(lstr)) {
							// Frame set
							if(is_line_fst(lstr[0])) {
								if(fstlist==null)fstlist=new ArrayList<String>();
								get_fst_num(lstr[0]);
								fstlist.add(lstr[1]);
								stim_fst_n++;
							}
							continue;
						}
						spname[npar]=lstr[0];
						spval[npar] =lstr[1];
						sptype[npar]=1;
						spvind[npar]=-1;
						// The stored comment keeps everything from the first '#', the '#'
						// included.
						if(line.indexOf('#')>=0)
							spcom[npar]=line.substring(line.indexOf('#'));
						npar++;
					}
				}
			}
			
			// With two or more frame sets, nstim is the number of frame sets and a synthetic
			// stim_num parameter cycles through 0 to stim_fst_n-1; VAR_ and VARLINK_ names are
			// then not bound to any parameter.
			if(stim_fst_n>1) {
				var_name[var_n]="stim";
				var_val[var_n]=new String[stim_fst_n];
				for(int iv=0;iv<stim_fst_n;iv++) var_val[var_n][iv]=Integer.toString(iv);
				var_cnt[var_n]=stim_fst_n;
				var_n++;
				spname[npar]="stim_num";
				spval[npar]="0";
				sptype[npar]=2;
				// "stim" is the var just added, after any VAR_ lines.
				spvind[npar]=var_n-1;
				spcom[npar]="# Stimulus number";
				npar++;
				nstim=stim_fst_n;
			}
			else {
				// Each VAR_ or VARLINK_ name is bound to the first parameter of the same name; an
				// unmatched name is only reported.
				for(int iv=0;iv<var_n;iv++) {
					int ip=search_string_list(var_name[iv],spname,0);
					if(ip<0) {
						System.out.print("  *** VAR_" + var_name[iv] + " NOT FOUND.\n");
					}
					else {
						sptype[ip]=2;
						spvind[ip]=iv;
					}
				}
				for(int il=0;il<link_n;il++) {
					int ip=search_string_list(link_name[il],spname,0);
					if(ip<0) {
						System.out.print("  *** VARLINK_" + link_name[il] + " NOT FOUND.\n");
					}
					else {
						sptype[ip]=3;
						spvind[ip]=il;
					}
				}
				// Example: one VARLINK_ group of 2 values and VAR_ lists of 3 and 4 values give
				// nstim = 2*3*4 = 24.
				nstim=1;
				if(link_nval>0) nstim=link_nval;
				for(int iv=0;iv<var_n;iv++)
					nstim*=var_cnt[iv];
			}
			// Comes after parsing, because stim_type picks the generator and this fully parsed
			// object is what gets passed to it.
			set_stim_gen(this);
			set_curr_stim(0);	

		} catch (IOException e) {
			err_str="Failed to read stimulus file";
			// npar of -1 marks the failed read alongside err_str.
			npar=-1;
		}
	}
	/**
	 * Unknown types set err_str and leave sgen as it was. The types "sine1d" and "pulse1d"
	 * deliberately get no generator (null).
	 */
	private void set_stim_gen(stimd _p) {
		if(stim_type.compareTo("barnoise")==0)
			sgen=new stimgen_barnoise(_p);
		else if(stim_type.compareTo("barpatmo")==0)
			sgen=new stimgen_barpatmo(_p);
		else if(stim_type.compareTo("bar")==0)
			sgen=new stimgen_bar(_p);
		else if(stim_type.compareTo("barray")==0)
			sgen=new stimgen_barray(_p);
		else if(stim_type.compareTo("bar2ran")==0)
			sgen=new stimgen_bar2ran(_p);
		else if(stim_type.compareTo("dirmod")==0)
			sgen=new stimgen_dirmod(_p);
		else if(stim_type.compareTo("frameset")==0)
			sgen=new stimgen_frameset(_p);
		else if(stim_type.compareTo("noise")==0)
			sgen=new stimgen_noise(_p);
		else if(stim_type.compareTo("pasushape")==0)
			sgen=new stimgen_pasushape(_p);
		else if(stim_type.compareTo("sine")==0)
			sgen=new stimgen_sine();
		else if(stim_type.compareTo("gp")==0)
			sgen=new stimgen_gp(_p);
		else if(stim_type.compareTo("dots")==0)
			sgen=new stimgen_dots(_p);
		else if(stim_type.compareTo("sine1d")==0 || stim_type.compareTo("pulse1d")==0) {
			sgen=null;
		} else {err_str="Unknown stimulus type: " + stim_type;}
	}
	public void set_doc_base(URL _u) {doc_base=_u;}
	public URL get_doc_base(){return doc_base;}
	
	/**
	 * Linear scan of the first npar names; with duplicate names the first one wins, and -1 means
	 * absent.
	 */
	public int param_get_index(String key) {
		int ipar;
		boolean found=false;
		for(ipar=0;ipar<npar;ipar++) {
			if(key.compareTo(spname[ipar])==0)
				{found=true;break;}
		}
		if(found)
			return ipar;
		else
			return -1;
	}
	public boolean param_add(String key, String val, String com) {
		if(npar>=npmax-1) return false;
		spname[npar]=key;
		spval [npar]=val;
		spcom [npar]=com;
		sptype[npar]=1; // simple
		spvind[npar]=-1;
		npar++;
		return true;
	}
	/**
	 * For a VAR_ or VARLINK_ parameter, the next change of stimulus overwrites the value set here.
	 */
	public boolean param_update(String key, String val) {
		int i=param_get_index(key);
		if(i<0)return false;
		spval[i]=val;
		param_changed=true;
		return true;
	}
	public boolean param_update_i(int i, String val) {
		if(i<0 || i>=npar)return false;
		spval[i]=val;
		param_changed=true;
		return true;
	}
	public String param_get_value(String key) {
		int i=param_get_index(key);
		if(i<0) return null;
		return spval[i];
	}
	public String param_def_chr(String key,String def_val) {
		int i=param_get_index(key);
		if(i<0) return def_val;
		return spval[i];
	}
	/**
	 * A missing key ends the process, and a value that is not an integer makes parseInt throw.
	 */
	public int param_get_int(String key) {
		String cval= param_get_value(key);
		if(cval==null) {System.out.println("  *** PARAM_GET_VALUE " + key+ "not found");System.exit(0);}
		return Integer.parseInt(cval);
	}
	/**
	 * The default applies only when the key is absent; a present but malformed value still throws.
	 */
	public int param_def_int(String key,int def) {
		String cval= param_get_value(key);
		if(cval==null) return def;
		return Integer.parseInt(cval);
	}
	public double param_get_dbl(String key) {
		String cval= param_get_value(key);
		if(cval==null) {System.out.println("  *** PARAM_GET_VALUE " + key+ " not found.");System.exit(0);}
		return new Double(cval);
	}
	public double param_def_dbl(String key,double def) {
		String cval= param_get_value(key);
		if(cval==null) return def;
		return new Double(cval);
	}
	public double param_3diff_def_dbl(String key, String key0, String key1, int mode, double def) {
			// mode = 1: either 'key' or 'key0-key1'
			//        2: either 'key0' or 'key+key1'
			//        3: either 'key1' or 'key0-key' 
		double rval=def;
		// Example: mode 1 with key absent, key0 = 10 and key1 = 4 gives 6; mode 3 with key1
		// absent, key0 = 10 and key = 6 gives 4; when neither way works, def is returned.
		if(mode==1) {
			if(param_get_value(key)!=null)
				rval=param_get_dbl(key);
			else if(param_get_value(key0)!=null && param_get_value(key1)!=null)
				rval=param_get_dbl(key0)-param_get_dbl(key1);
		} else if(mode==2) {
			if(param_get_value(key0)!=null)
				rval=param_get_dbl(key0);
			else if(param_get_value(key)!=null && param_get_value(key1)!=null)
				rval=param_get_dbl(key)+param_get_dbl(key1);
		} else if(mode==3) { 
			if(param_get_value(key1)!=null)
				rval=param_get_dbl(key1);
			else if(param_get_value(key)!=null && param_get_value(key0)!=null)
				rval=param_get_dbl(key0)-param_get_dbl(key);			
		}
		return rval;
	}
	/**
	 * Returns {stage, first value, second value}, or -1 with zero values when neither key nor
	 * s1_key exists.
	 */
	public int[] param_s2_int(String key) {
		int[] rval=new int[3];
		// No stage: key; stage=0
		if(param_get_value(key)!=null) {
			// A plain key fills both values at stage 0.
			rval[0]=0;
			rval[1]=Integer.parseInt(param_get_value(key));
			rval[2]=Integer.parseInt(param_get_value(key));
		} else if(param_get_value("s1_"+key)!=null) {
			// With only s1_ present, the stage is 1 and the second value stays 0 unless s2_
			// supplies it.
			rval[1]=Integer.parseInt(param_get_value("s1_"+key));
			rval[0]=1;
		} else {rval[0]=-1; return rval;}
		if(rval[0]!=-1) { // a stage-2 value overrides the second entry
			// This also runs after a plain key, so key = 3 together with s2_key = 5 gives {2, 3,
			// 5}.
			if(param_get_value("s2_"+key)!=null) {
				rval[2]=Integer.parseInt(param_get_value("s2_"+key));
				rval[0]=2;
			}
		}
		return rval;
	}
	/**
	 * Same rules as param_s2_int, with the stage stored as a double.
	 */
	public double[] param_s2_dbl(String key) {
		double[] rval=new double [3];
		if(param_get_value(key)!=null) {
			rval[0]=0.0;
			rval[1]=new Double(param_get_value(key));
			rval[2]=new Double(param_get_value(key));
		} else if(param_get_value("s1_"+key)!=null) {
			rval[1]=new Double(param_get_value("s1_"+key));
			rval[0]=1.0;
		} else {rval[0]=-1.0;return rval;}
			
		if(rval[0]!=-1.0) {
			if(param_get_value("s2_"+key)!=null) {
				rval[2]=new Double(param_get_value("s2_"+key));
				rval[0]=2.0;
			}
		}
		return rval;
	}
	
	public String get_fname()        {return filename;}
	public int    get_npar()         {return npar;}
	public int    get_nstim()        {return nstim;}
	public String get_name_i(int i)  {return spname[i];}
	public String get_val_i(int i)   {return spval[i];}
	public String get_com_i(int i)   {return spcom[i];}
	public String get_err_string()   {return err_str;}
	public String get_error()        {return err_str;}
	public int get_csi()             {return csi;}
	public String get_frameset_name(int i) {
		// fstlist is created only when a stim_fst_ line is read; an index outside it gives null.
		if(i<0 || i>=fstlist.size())return null;
		return fstlist.get(i);
	}
	public stimgen get_sgen() {return sgen;}
	public int get_xn() {return xn;}
	public int get_yn() {return yn;}
	public int get_tn() {return tn;}
	/**
	 * Unknown keys return -1, the same as a stored -1.
	 */
	public int   get_special_int(String key) {
		int ret=-1;
		if     (key.compareTo("stim_frame_xn")==0)
			ret=xn;
		else if (key.compareTo("stim_frame_yn")==0)
			ret= yn;
		else if (key.compareTo("stim_frame_tn")==0)
			ret= tn;
		else if (key.compareTo("stim_mean_zero")==0)
			ret= stim_mean_zero;
		else if (key.compareTo("stim_nrpt")==0)
			ret= stim_nrpt;
		return ret;
	}
	/**
	 * Unknown keys are ignored without any error.
	 */
	public void  set_special_int(String key, int val) {
		if     (key.compareTo("stim_frame_xn")==0)
			xn=val;
		else if (key.compareTo("stim_frame_yn")==0)
			yn=val;
		else if (key.compareTo("stim_frame_tn")==0)
			tn=val;
		else if (key.compareTo("stim_mean_zero")==0)
			stim_mean_zero=val;
		else if (key.compareTo("stim_nrpt")==0)
			stim_nrpt=val;
	}
	public double get_special_dbl(String key) {
		double ret=-1;
		if     (key.compareTo("stim_frame_sscale")==0)
			ret= sscale;
		else if (key.compareTo("stim_frame_tscale")==0)
			ret= tscale;
		else if (key.compareTo("stim_samp")==0)
			ret= stim_samp;
		else if (key.compareTo("stim_smooth")==0)
			ret= stim_smooth;
		return ret;
	}
	public int get_tsamp() {
		// Samples per time bin. Example: tscale=0.002 and stim_samp=1000 gives 2. Any result that
		// rounds to 0 or below is clamped to 1.
		int tsamp=(int) Math.round(tscale * stim_samp);
		if(tsamp<=0)tsamp=1;
		return tsamp;
	}
	public String get_special_str(String key) {
		String ret=null;
		if(key.compareTo("stim_type")==0)
			ret= stim_type;
		else if(key.compareTo("stim_form")==0)
			ret= stim_form;
		else if(key.compareTo("stim_monocular")==0)
			ret= stim_monoc;
		return ret;
	}
	public boolean get_param_changed(){return param_changed;}
	public void   set_param_changed(boolean tf){param_changed=tf;}
	public void    set_special_str(String key,String val) {
		if(key.compareTo("stim_type")==0)
			stim_type=val;
		else if (key.compareTo("stim_form")==0)
			stim_form=val;
		else if (key.compareTo("stim_monocular")==0)
			stim_monoc=val;
	}
	public void set_xn_yn(int _xn, int _yn) {xn=_xn;yn=_yn;}

	/**
	 * Treats the stimulus index as a mixed-radix number: digit 0 is the VARLINK_ group (size
	 * link_nval) when one exists, followed by one digit per VAR_ list in file order (size
	 * var_cnt). Each digit is (i / product of the lower sizes) % its own size. Example with sizes
	 * 2, 3, 4 and i = 17: a linked parameter gets 17 % 2 = 1, the first var gets (17/2) % 3 = 2,
	 * and the second gets (17/6) % 4 = 2. Returns -1 when there are no lists.
	 */
	public int get_var_val_index_for_stim(int ip, int i) {
		int ret=-1;
		// Get max for each var
		int drg_n=(link_n>0 ? 1:0) + var_n;
		if(drg_n>0) {
			int [] drg_max=new int[drg_n];
			int kls=0;
			if(link_n>0) {drg_max[0]=link_nval; kls=1;}
			for(int iv=0;iv<var_n;iv++) {
				drg_max[iv+kls]=var_cnt[iv];
			}
			// Get index range for each of these vars.
			int irg_p=(sptype[ip]==3 ? 0 : (link_n>0 ? 1:0) + spvind[ip]);
			int drg_iter=1; // frame iterator
			for(int j=0;j<irg_p;j++) {
				drg_iter*=drg_max[j];
			}
			int j=irg_p;
			int iter=(i/drg_iter) % drg_max[j];
			ret=iter;
		}
		return ret;
	}
	public String get_val_var_i(int ip, int i) {
		String val=null;
		int ival=get_var_val_index_for_stim(ip,i);
		// sptype picks var_val or link_val; spvind is -1 for plain parameters, which is why
		// set_curr_stim guards this call with is_par_var.
		if(sptype[ip]==2) {
			val=var_val[spvind[ip]][ival];
		} else {
			val=link_val[spvind[ip]][ival];
		}
		return val;
	}
	public boolean is_par_var(int ip) {
		boolean ret=false;
		if(ip>=0 && ip<npar && (sptype[ip]==2 || sptype[ip]==3)) ret=true;
		return ret;
	}
	public void set_curr_stim(int _csi) {
		// Unchanged or out-of-range indices are ignored; otherwise every varying parameter is
		// rewritten for the new index.
		if(csi!=_csi && _csi>=0 && _csi<nstim) {
			csi=_csi;
			for(int ip=0;ip<npar;ip++) {
				if(is_par_var(ip)) 
					spval[ip]=get_val_var_i(ip,csi);
			}
			param_changed=true;
		}
	}
	private boolean is_special_param(String [] lstr) {
		// Returns true for reserved keys after storing their value in a field, and for stim_fst_N
		// keys, which the caller handles; numbers are parsed here, so a malformed value throws.
		boolean is_sp_param=true;
		if     (lstr[0].compareTo("stim_frame_xn")==0) xn = Integer.parseInt(lstr[1]);
		else if(lstr[0].compareTo("stim_frame_yn")==0) yn = Integer.parseInt(lstr[1]);
		else if(lstr[0].compareTo("stim_frame_tn")==0) tn = Integer.parseInt(lstr[1]);
		else if(lstr[0].compareTo("stim_frame_sscale")==0) sscale=new Double(lstr[1]);
		else if(lstr[0].compareTo("stim_frame_tscale")==0) tscale=new Double(lstr[1]);
		else if(lstr[0].compareTo("stim_samp")==0) stim_samp=new Double(lstr[1]);
		else if(lstr[0].compareTo("stim_type")==0) stim_type=lstr[1];
		else if(lstr[0].compareTo("stim_form")==0) stim_form=lstr[1];
		else if(lstr[0].compareTo("stim_monocular")==0) stim_monoc=lstr[1];		
		else if(lstr[0].compareTo("stim_smooth")==0) stim_smooth=new Double(lstr[1]);		
		else if(lstr[0].compareTo("stim_mean_zero")==0) stim_mean_zero=Integer.parseInt(lstr[1]);		
		else if(lstr[0].compareTo("stim_nrpt")==0) stim_nrpt=Integer.parseInt(lstr[1]);		
		else if(is_line_fst(lstr[0])) {} // Do at parent level
		else is_sp_param=false;
		return is_sp_param;
	}
	private boolean is_line_fst(String line) {
		boolean tf=false;
		// Needs the 9-character prefix stim_fst_ followed only by digits, so stim_fst_12 matches
		// while stim_fst_ and stim_fst_a do not.
		if(line.length()>9 && line.substring(0,9).compareTo("stim_fst_")==0) {
			String rest=line.substring(9);
			if(rest.matches("\\d+")){ tf=true;}
		}
		return tf;
	}
	private boolean is_line_comment(String line) {
		// The ^ anchor allows at most one match, so the find loop only tests whether the line
		// starts with # after optional whitespace.
		Pattern p0= Pattern.compile("^\\s*#");
		Matcher m0= p0.matcher( line);
		boolean tf0=false;
		while (m0.find())tf0= true;
		return tf0;
	}
	private boolean is_line_varlink(String line) {
		Pattern p0= Pattern.compile("^\\s*VARLINK_");
		Matcher m0= p0.matcher( line);
		boolean tf0=false;
		while (m0.find())tf0= true;
		return tf0;
	}
	private boolean is_line_var(String line) {		
		Pattern p0= Pattern.compile("^\\s*VAR_");
		Matcher m0= p0.matcher( line);
		boolean tf0=false;
		while (m0.find())tf0= true;
		return tf0;
	}
	private boolean is_line_blank(String line) {		
		// True for empty lines and for lines of whitespace only.
		Pattern p0= Pattern.compile("^\\s*$");
		Matcher m0= p0.matcher( line);
		boolean tf0=false;
		while (m0.find())tf0= true;
		return tf0;
	}
	private boolean is_line_param(String line) {

		// In effect, the line must begin with a word character after optional whitespace and
		// contain whitespace somewhere after it, so a lone name with nothing following fails.
		Pattern p0= Pattern.compile("(^\\s*)(\\w[\\S[^#]]*)(\\s+)([.[^#]]*)");
		Matcher m0= p0.matcher( line);
		boolean tf0=false;
		while (m0.find())tf0= true;

		return tf0;
	}
	private int get_fst_num(String in) {
		int ret=-1;
		if(is_line_fst(in)) {
			// Example: stim_fst_3 gives 3; a key that is not a frame-set key gives -1.
			ret=Integer.parseInt(in.substring(9));
		}
		 return ret;
	}
	
	/**
	 * Values are the tokens after the first one, up to the first token starting with '#' or the
	 * empty token that trailing whitespace leaves. This assumes no leading whitespace, which would
	 * make an empty first token.
	 */
	private String [] get_value_list_before_comment(String line) {
		// Example: VAR_ori 0 45 90 # angles gives {0, 45, 90}.
		String [] lstr = line.split("\\s+",1024);
		int grpn=0,i=1,nval=0;
		while(grpn==0) {
			if(i>=lstr.length) {
				grpn=1;
			} else if(lstr[i].isEmpty() || lstr[i].charAt(0)=='#') {
				grpn=1;
			} else {
				nval++;
				i++;
			}
		}
		String [] val=new String[nval];
		for(int il=0;il<nval;il++)
			val[il]=lstr[il+1];
		return val;
	}
	/**
	 * Scans the whole array, skipping null slots, and returns the index of the first equal entry
	 * or -1.
	 */
	private int search_string_list(String str,String[] list, int nc) {
		int lcnt=list.length;
		int grpn=0,i=0;
		int result=-1;
		while(grpn==0) {
			if(i>=lcnt) {
				grpn=1;
			} else if(list[i]!=null && str.compareTo(list[i])==0) {
				grpn=1;
				result=i;
			} else {
				i++;
			}
		}
		return result;
	}
}
