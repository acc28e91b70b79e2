/*
 * Reads a binary nData file from a URL into an ndata object: a header with type name, constants
 * and variables, then event code tables, then a count of trials linked into a two-way list, each
 * trial holding named parameters and typed records. The first int of the stream fixes the byte
 * order, which is little-endian by default and big-endian once revflag is set. Low-level reads
 * report failure only through flag and err_string, so callers check flag after their reads;
 * read_nd sets flag to 1, and from then on it is only ever set to negative codes.
 */
package jy.nd;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ndio {

  private BufferedInputStream din;      // Buffered data input stream
  /**
   * Kept so the raw stream can still be closed from the catch block when an IOException comes
   * after openStream has returned.
   */
  private InputStream raw_in;

  /**
   * Each buffer is reused by every read of its width, so its bytes are overwritten by the next
   * read.
   */
  private byte [] bbuf4 = new byte[4];  // Byte buffer for int/float read
  private byte [] bbuf2 = new byte[2];  // Byte buffer for short read
  private byte [] bbuf1 = new byte[1];  // Byte buffer for char read

  private int b1, b2, b3, b4;           // Temp storage for reading ints

  /**
   * False reads ints with the first byte least significant; open_stream sets it to true when the
   * file turns out to be big-endian.
   */
  private boolean revflag = false;      // For reverse byte reading

  private String err_string;
  /**
   * 0 before any read, 1 while a read_nd call has met no error, negative on failure: -1 I/O error,
   * -3 short read, -4 negative count, -50 unknown record type, -97 to -101 open or close problems.
   */
  private int flag;

  //----- Constructor

  public ndio()
  {
    flag = 0;
    err_string = null;
  }


  //----- get_status() : Returns status flag

  public int get_status()
  {
    return flag;
  }


  //----- get_err_string() : Returns error string

  public String get_err_string()
  {
    return err_string;
  }


  //----- read_nd(url) : Read data from a URL location

  public ndata read_nd (URL url)
  {

    // Reset on each call so a failure code from an earlier call does not stop this read at once.
    flag = 1;
    open_stream (url);
    if (flag < 0) {
      return null;
    } else {
      ndata nd = read_work ();
      // The early returns in read_work leave the stream open, so it is closed here; on success
      // read_work has already closed it.
      if (flag < 0) close_stream ();
      return nd;
    }
  }


  //----- read_work() : Does the actual reading

  private ndata read_work ()
  {
    int i, j;
    nd_trial tp_curr = null, tp_top = null, tp_next;
    nd_ect [] tpc_ect = null;


//----- Read ndata parameters

    ndata tpc_nd = new ndata ();

    // Header order is fixed: type string, constant count, then name, one-byte type and value
    // string for each constant, then variable count with name and type for each variable.
    tpc_nd.set_ndtype(read_str());
    if (flag < 0) return null;

    tpc_nd.set_nconst(read_int());
    if (flag < 0) return null;

    int nc = tpc_nd.get_nconst();
    // A negative count would make the array allocation below throw; bad_count turns it into flag
    // -4 instead.
    if (bad_count(nc)) return null;
    String [] cnam = new String[nc];
    String [] cval = new String[nc];
    char [] ctyp = new char[nc];

    for (i = 0; i < nc; i ++) {
      cnam[i] = read_str();
      if (flag < 0) return null;
      ctyp[i] = read_chr ();
      if (flag < 0) return null;
      cval[i] = read_str();
      if (flag < 0) return null;
    }

    tpc_nd.set_cname (cnam);
    tpc_nd.set_cval (cval);
    tpc_nd.set_ctype (ctyp);


    tpc_nd.set_nvar(read_int());
    if (flag < 0) return null;

    int nv = tpc_nd.get_nvar();
    if (bad_count(nv)) return null;
    String [] vnam = new String[nv];
    char [] vtyp = new char[nv];
    for (i = 0; i < nv; i ++) {
      vnam[i] = read_str();
      if (flag < 0) return null;
      vtyp[i] = read_chr ();
      if (flag < 0) return null;
    }

    tpc_nd.set_vname (vnam);
    tpc_nd.set_vtype (vtyp);


//----- Event code tables (ECTs)

    tpc_nd.set_ntable(read_int());
    if (flag < 0) return null;

    int ntable = tpc_nd.get_ntable();
    // With zero tables, set_table receives null rather than an empty array.
    if (ntable > 0) {
      tpc_ect = new nd_ect[ntable];
      for (i = 0; i < ntable; i ++) {
        tpc_ect[i] = new nd_ect();

        tpc_ect[i].set_tname(read_str());
        if (flag < 0) return null;

        j = read_int();
        if (flag < 0) return null;
        if (bad_count(j)) return null;
        tpc_ect[i].set_n(j);
        // Each table's number is its position in file order.
        tpc_ect[i].set_tnum(i);

        String [] ev_name = new String[j];
        int [] ev_num = new int [j];

        for (int k = 0; k < j; k ++) {
          ev_name[k] = read_str();
          if (flag < 0) return null;
          ev_num[k] = read_int();
          if (flag < 0) return null;
        }
        tpc_ect[i].set_ev_num(ev_num);
        tpc_ect[i].set_ev_name(ev_name);
      }
    }  // end of if (ntable > 0)
    tpc_nd.set_table(tpc_ect);


//----- Trials, linked into a list

    tpc_nd.set_ntrial(read_int());
    if(flag < 0) return null;

    int ntrials = tpc_nd.get_ntrial();

    // The first trial becomes the list head; each later trial is linked both ways to the one
    // before it, so tp_curr is always the tail.
    for (i = 0; i < ntrials; i ++) {
      if (i == 0) {
        tp_curr = read_trial();
        tp_top = tp_curr;
      } else {
        tp_next = read_trial();
        // Checked before linking because a failed read_trial returns null and set_prev on it would
        // throw; the first trial is checked after the if/else instead.
        if (flag < 0) return null;
        tp_next.set_prev(tp_curr);
        tp_curr.set_next(tp_next);
        tp_curr = tp_curr.get_next();
      }
      if (flag < 0) return null;
    }
    tpc_nd.set_t (tp_top);
    // On success the stream is closed here, and compute_chan_list is then called on the finished
    // object.
    close_stream();
    
    tpc_nd.compute_chan_list();
    
    return tpc_nd;
  }   // End of read_work


  //----- open_stream() : Open a stream to read data from

  private void open_stream (URL url)
  {
    // Reset so big-endian mode from a previous call does not carry over.
    revflag = false;
    try {
      raw_in = url.openStream();
      din = new BufferedInputStream (raw_in);
      // A file must start with the int 1. Bytes 01 00 00 00 give 1 read little-endian, while a
      // big-endian file's 00 00 00 01 gives 16777216, so the URL is opened again from its start
      // and read with revflag set; failing both ways gives flag -98.
      if (read_int() != 1) {
        din.close();
        revflag = true;
        raw_in = url.openStream();
        din = new BufferedInputStream (raw_in);
        if (read_int() != 1) {
          flag = (-98);
          err_string = "Could not establish endian.";
          din.close();
        }
      }
    } catch (IOException e) {
      flag = (-99);
      err_string = "Could not open input stream.";

      if(raw_in != null) {
        try {
          raw_in.close();
        } catch (IOException e1) {
          flag = (-101);
          err_string = "Could not close stream.";
        }
      }
    }
  }


  //----- close_stream()

  private void close_stream ()
  {
    try {
      this.din.close();
    } catch (IOException e) {
      flag = (-97);
      err_string = "Could not close input stream.";
    }
    return;
  }


  //----- read_trial()

  private nd_trial read_trial ()
  {
    int i;
    nd_trial tpc = new nd_trial ();

    // Three ints are read before one flag check; since flag never goes back up, that check covers
    // all three.
    tpc.set_tcode (read_int());
    tpc.set_tref(read_int());
    tpc.set_nparam(read_int());
    if (flag < 0) return null;

    int npar = tpc.get_nparam();
    if (bad_count(npar)) return null;
    String [] tn = new String [npar];
    String [] tv = new String [npar];

    // Name and value strings alternate; a failure here is caught by the flag check after nrec is
    // read.
    for (i = 0; i < npar; i ++) {
      tn[i] = read_str ();
      tv[i] = read_str ();
    }

    tpc.set_pname(tn);
    tpc.set_pval(tv);
    tpc.set_nrec(read_int());

    int nrec = tpc.get_nrec();
    if (flag < 0) return null;
    if (bad_count(nrec)) return null;
    nd_rec [] tp = new nd_rec[nrec];

    for (i = 0; i < nrec; i ++) {
      tp[i] = read_rec();
      if (flag < 0) return null;
    }

    tpc.set_r(tp);
    return tpc;
  }


  //----- read_rec()

  private nd_rec read_rec ()
  {
    int i, j;
    nd_rec tpc = new nd_rec ();

    // Seven header fields in fixed order; rtype then selects the payload layout.
    tpc.set_rtype(read_int());
    tpc.set_name(read_str());
    tpc.set_rcode(read_int());
    tpc.set_sampling(read_flt());
    tpc.set_t0(read_int());
    tpc.set_tn(read_int());
    tpc.set_n(read_int());
    if (flag < 0) return null;

    j = tpc.get_rtype();
    // Type 0 is n ints, type 1 is tn floats, type 2 is n int/float pairs, and type 3 is one int
    // read and dropped followed by n int pairs stored as p and ec. The payload loops do not check
    // flag; read_trial checks it after each record.
    if (j == 0) {

      i = tpc.get_n();
      if (bad_count(i)) return null;
      int [] tp = new int[i];
      for (j = 0; j < i; j ++) {
        tp[j] = read_int();
      }
      tpc.set_p(tp);

    } else if (j == 1) {

      i = tpc.get_tn();
      if (bad_count(i)) return null;
      float [] fp = new float[i];
      for (j = 0; j < i; j ++) {
        fp[j] = read_flt();
      }
      tpc.set_x(fp);

    } else if (j == 2) {

      i = tpc.get_n();
      if (bad_count(i)) return null;
      int [] tp = new int[i];
      float [] xp = new float[i];
      for (j = 0; j < i; j ++) {
        tp[j] = read_int();
        xp[j] = read_flt();
      }
      tpc.set_p(tp);
      tpc.set_x(xp);

    } else if (j == 3) {

      read_int();
      i = tpc.get_n();
      if (bad_count(i)) return null;
      int [] tp = new int[i];
      int [] ec = new int[i];
      for (j = 0; j < i; j ++) {
        tp[j] = read_int();
        ec[j] = read_int();
      }
      tpc.set_p(tp);
      tpc.set_ec(ec);

    } else {
      // Any other type ends the read, since the payload length cannot be known.
      flag = -50;
      err_string = "Unknown record type.";
      return null;
    }

    return tpc;
  }


  //----- bad_count() : Flags a negative count or length

  private boolean bad_count (int n)
  {
    if (n < 0) {
      flag = -4;
      err_string = "Invalid count or length.";
      return true;
    }
    return false;
  }


  //----- read_short() : No arguments

  private int read_short ()
  {
    int i;

    try {

      if(din.readNBytes(bbuf2, 0, bbuf2.length) != 2) {
        flag = -3;
        err_string = "Not enough bytes available.";
      }

      // Convert to unsigned byte

      b1 = bbuf2[0] & 0xff;
      b2 = bbuf2[1] & 0xff;

      if (revflag) {
        i = (b1 << 8) | b2;
      } else {
        i = (b2 << 8) | b1;
      }

    } catch (IOException e) {
      i = 0;
      err_string = "IOException.";
      flag = -1;
    }

    return i;
  }


  //----- read_int() : No arguments

  private int read_int ()
  {
    int i;

    try {

      // readNBytes blocks until 4 bytes arrive or the stream ends; fewer than 4 sets flag -3, but
      // a value is still assembled and returned.
      if(din.readNBytes(bbuf4, 0, bbuf4.length) != 4) {
        flag = -3;
        err_string = "Not enough bytes available.";
      }

      // Convert to unsigned byte

      b1 = bbuf4[0] & 0xff;
      b2 = bbuf4[1] & 0xff;
      b3 = bbuf4[2] & 0xff;
      b4 = bbuf4[3] & 0xff;

      if (revflag) {
        i = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
      } else {
        // For bytes 01 02 03 04 this gives 0x04030201; the branch above gives 0x01020304.
        i = (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
      }

    } catch (IOException e) {
      i = 0;
      err_string = "IOException.";
      flag = -1;
    }

    return i;
  }


  //----- read_flt() : No arguments

  private float read_flt ()
  {
    int i;
    float f;

    try {

      if(din.readNBytes(bbuf4, 0, bbuf4.length) != 4) {
        flag = -3;
        err_string = "Not enough bytes available.";
      }

      // Convert to unsigned byte

      b1 = bbuf4[0] & 0xff;
      b2 = bbuf4[1] & 0xff;
      b3 = bbuf4[2] & 0xff;
      b4 = bbuf4[3] & 0xff;

      if (revflag) {
        i = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
      } else {
        i = (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
      }

    } catch (IOException e) {
      i = 0;
      err_string = "IOException.";
      flag = -1;
    }

    // The assembled bits are reinterpreted as an IEEE 754 float, not converted numerically.
    f = Float.intBitsToFloat(i);

    return f;
  }


  //----- read_chr() : No arguments

  private char read_chr ()
  {
    char c;

    try {

      if(din.readNBytes(bbuf1, 0, bbuf1.length) != 1) {
        flag = -3;
        err_string = "Not enough bytes available.";
      }
      c = (char)bbuf1[0];

    } catch (IOException e) {
      err_string = "IOException.";
      flag = -1;
      c = '0';
    }

    return c;
  }


  //----- read_str() : No args

  private String read_str ()
  {
    int i;
    String str;

    i = read_int ();
    // A failed length read or a negative length returns null without consuming any string bytes.
    if (flag < 0 || bad_count(i)) return null;
    byte [] bbuf_str;

    try {

      bbuf_str = new byte [i];
      if(din.readNBytes(bbuf_str, 0, bbuf_str.length) != i) {
        flag = -3;
        err_string = "Not enough bytes available.";
      }

      // Decoded with the platform default charset.
      str = new String (bbuf_str);

    } catch (IOException e) {
      err_string = "IOException.";
      flag = -1;
      str = null;
    }

    return str;
  }



} // end of class
