package jy.wyu;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a text resource into one String per line. On failure, get_error() is non-null and
 * get_list() may return null.
 */
public class wyu_read_list {

	/** exported read-only data variables **/
	String sdata[] = null;
	int nsel;

	private InputStream raw_in;
	private BufferedInputStream din;

	private String err_str = null;

	/**
	 * infile is resolved relative to doc_base, so it may be a relative path or a full URL.
	 */
	public wyu_read_list(URL doc_base, String infile) {

		URL url;

		try {
			url = new URL(doc_base, infile);
			this.init_from_url(url);
			if(err_str != null) {
				return;
			}
		}
		catch(MalformedURLException e) {
			System.out.println("*** infile:  " + infile);
			System.out.println("*** doc_base:  " + doc_base);
			System.out.println("wyu_read_list.java:" +
					"  Bad URL");
			err_str = "MalformedURLException";
			return;
		}

		return;
	}

	/*-----------------------------------------------------------*/

	public String get_error() {
		return err_str;
	}

	/*-----------------------------------------------------------*/

	public String[] get_list() {
		return sdata;
	}

	/*-----------------------------------------------------------*/

	private void init_from_url(URL url) {

		BufferedReader in_stream;
		int i, n;

		try {

			n = 0;
			// The resource is opened twice: the first pass counts lines to size sdata and the
			// second fills it, up to that count. Both passes read to the end of the stream, so
			// the same content gives the same lines.
			in_stream = new BufferedReader( new
					InputStreamReader( url.openStream()));
			while(in_stream.readLine() != null) {
				n++;
			}
			if (in_stream != null) {
				in_stream.close();
			}
			sdata = new String[n];
			nsel = n;

			i = 0;
			in_stream = new BufferedReader( new
					InputStreamReader( url.openStream()));
			while(i < n && (sdata[i] = in_stream.readLine()) != null) {
				i++;
			}
			if (in_stream != null) {
				in_stream.close();
			}


		}
		catch( IOException e) {
			nsel = -1;
			err_str="Could not open input stream";
		}

		return;
	}
	/*-----------------------------------------------------------*/


}
