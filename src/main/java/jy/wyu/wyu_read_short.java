package jy.wyu;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a window of 16-bit big-endian signed samples from a row-major binary resource with ncol
 * values per row, and tracks the min and max values read.
 */
public class wyu_read_short {

	private InputStream raw_in;
	private BufferedInputStream din;

	private boolean revflag = false;

	private int dmin, dmax;

	private String err_str = null;

	public wyu_read_short() {

		dmin = -1;
		dmax = -1;

		return;

	}
	/*-----------------------------------------------------------*/

	public String get_error() {
		return err_str;
	}

	/*-----------------------------------------------------------*/

	public int get_dmin() {
		return this.dmin;
	}

	/*-----------------------------------------------------------*/

	public int get_dmax() {
		return this.dmax;
	}

	/*-----------------------------------------------------------*/

	public short[][] read(URL url, int ncol, int nrow, int min_col,
			int min_row, int nread_col, int nread_row) {

		short short_2d[][] = null;

		err_str = null;
		this.open_stream(url);
		if(err_str != null) {
			return short_2d;
		}

		short_2d = this.read_work(ncol, nrow, min_col, min_row,
				nread_col, nread_row);

		this.close_stream();

		return short_2d;
	}

	/*-----------------------------------------------------------*/

	// internal function for doing the actual work of reading
	// data from a binary bytestream.

	private short[][] read_work(int ncol, int nrow, int min_col,
			int min_row, int nread_col, int nread_row) {

		long i, nskip0, nskip1;
		int ib, ic, ir, jc;
		short id2d[][];
		byte buf[];

		// skip ahead to the starting c-position of interest.

		nskip0 = (min_row * ncol + min_col) * 2;

		// skip to the next line (data sample) in files with
		// more than one sample.

		nskip1 = (ncol - nread_col)*2;

		// allocate working space needed in application code.

		id2d = new short[nread_col][nread_row];
		buf = new byte[nread_col*2];

		// read data from the file input stream.

		try {

			// Sentinels that any short value will replace. If no rows are read, dmin stays 65536
			// and dmax stays -65536.
			dmin = 65536;
			dmax = -65536;

			// skip ahead to point where data is; read to
			// end of line then skip to next line.

			if(skip_stream(nskip0) == false) {
				return null;
			}
			for(ir=0; ir<nread_row; ir++) {
				if(ir > 0) {
					if(skip_stream(nskip1) == false) {
						return null;
					}
				}
				i = din.readNBytes(buf, 0, buf.length);
				if(i != buf.length) {
					err_str = "Not enough bytes available";
					return null;
				}
				ib = 0;
				for(ic=0; ic<nread_col; ic++) {
					// Sign-extends the high byte and masks the low byte, so the bytes 0xFF 0xFE
					// decode to -2.
					jc = (((int)buf[ib]) << 8) | (((int)buf[ib+1])&255);
					id2d[ic][ir] = (short) jc;
					ib += 2;
					if(id2d[ic][ir] < dmin) {
						dmin = id2d[ic][ir];
					}
					if(id2d[ic][ir] > dmax) {
						dmax = id2d[ic][ir];
					}
				}
			}
		}
		catch(IOException e) {
			err_str = ("(wyu_read_short) READ_WORK  IOException");
			return null;
		}

		return id2d;
	}

	/*-----------------------------------------------------------*/

	private boolean skip_stream(long nskip) {

		long i, ntoskip;

		try {
			ntoskip = nskip;
			// skip() may skip fewer bytes than asked, so it is repeated until the full count is
			// consumed.
			while(ntoskip > 0) {
				i = din.skip(ntoskip);
				ntoskip -= i;
				if(i <= 0) {
					err_str = ("(wyu_read_short) SKIP_STREAM  " +
							"bad skip value: " + i);
					err_str = "Negative 'nskip' value";
					return false;
				}
			}
		}
		catch(	IOException e) {
			err_str = ("(wyu_read_short) SKIP_STREAM  " +
					"IOException");
			return false;
		}

		return true;
	}

	/*-----------------------------------------------------------*/

	private void open_stream(URL url) {

		try {
			raw_in = url.openStream();
			din = new BufferedInputStream(raw_in);
		}
		catch (IOException e) {
			err_str="Couldn't open input stream: "
					+ url.toString();
			if( raw_in != null) {
				try {
					raw_in.close();
				}
				catch( IOException closeException ) {
					err_str="Could not close stream";
				}
			}
		}

		return;
	}

	/*-----------------------------------------------------------*/

	private void close_stream() {
		try {
			din.close();
		}
		catch (IOException e) {
			err_str="Could not close input stream";
		}
	}

	/*-----------------------------------------------------------*/


}
