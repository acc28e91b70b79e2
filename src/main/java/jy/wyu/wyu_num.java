/*
 * Numeric helpers that work on primitive arrays. Most of them either change an array in place (add
 * a constant, scale, take logs) or reduce it to a value (min, max, index of max, mean, summary
 * statistics). array_zscore chains array_stat, array_add_const and array_scale.
 * smooth_with_gaussian builds a normalized kernel with discrete_gaussian and passes it to
 * convolve_with_mask_renorm. pearson reaches betai, which combines gammln and betacf. The only
 * shared instance state is error_str, which betai and betacf set when they return -1.
 */
package jy.wyu;

public class wyu_num {

	// vars of functions
	private static double cof_gammln[] = {76.18009172947146, -86.50532032941678,
			24.01409824083091, -1.231739572450155, 0.001208650973866179,
			-0.000005395239384953};
	/**
	 * Iteration cap for the continued fraction in betacf; hitting it sets error_str.
	 */
	private static int nr_MAXIT=100;
	/**
	 * betacf stops once a full iteration changes the fraction by a factor within this distance of
	 * 1.
	 */
	private static float nr_EPS=(float)3.0e-7;
	/**
	 * Replaces any near-zero d or c in betacf so the following reciprocal never divides by zero.
	 */
	private static float nr_FPMIN=(float)1.0e-30;
	/**
	 * Added to 1+r and 1-r in pearson so that r = ±1 gives a large finite z and t, not a log of
	 * zero or a division by zero.
	 */
	private static float nr_TINY=(float)1.0e-20;

	/**
	 * Set by betai and betacf when they return -1; the methods shown here never reset it.
	 */
	String error_str=null;

/*=========================================================*/

	public void array_add_const(int a[], int c) {
		int n=a.length;
		for(int i=0; i<n; i++) {
			a[i] += c;
		}

		return;
	}

	/*-----------------------------------------------------------*/

	public void array_add_const(float a[], float c) {
		int n=a.length;
		for(int i=0; i<n; i++) {
			a[i] += c;
		}

		return;
	}

	/*-----------------------------------------------------------*/

	public void array_add_const(double a[], double c) {
		int n=a.length;
		for(int i=0; i<n; i++) {
			a[i] += c;
		}

		return;
	}

	/*-----------------------------------------------------------*/

	public void array_add_const(float a[][][], float c) {
		int nz, ny, nx;

		nz = a.length;
		// Sizes come from a[0] and a[0][0], so the array must be rectangular, and a zero-length
		// outer array throws.
		ny = a[0].length;
		nx = a[0][0].length;

		for(int z=0; z<nz; z++) {
			for(int y=0; y<ny; y++) {
				for(int x=0; x<nx; x++) {
					a[z][y][x] += c;
				}
			}
		}

		return;
	}

	/*-----------------------------------------------------------*/

	public void array_scale(int a[], int c) {
		int n=a.length;

		for(int i=0; i<n; i++) {
			a[i] *= c;
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_scale(float a[], float c) {
		int n=a.length;

		for(int i=0; i<n; i++) {
			a[i] *= c;
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_scale(double a[], double c) {
		int n=a.length;

		for(int i=0; i<n; i++) {
			a[i] *= c;
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_scale(float a[][][], float c) {
		int nz, ny, nx;

		nz = a.length;
		ny = a[0].length;
		nx = a[0][0].length;

		for(int z=0; z<nz; z++) {
			for(int y=0; y<ny; y++) {
				for(int x=0; x<nx; x++) {
					a[z][y][x] *= c;
				}
			}
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_log(float a[]) {
		int n, i;

		n = a.length;
		for(i=0; i<n; i++) {
			// Math.log gives -Infinity for 0 and NaN for negatives, and those values are stored as
			// they are.
			a[i] = (float) Math.log(a[i]);
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_log(double a[]) {
		int n, i;

		n = a.length;
		for(i=0; i<n; i++) {
			a[i] = Math.log( a[i] );
		}
		return;
	}

	/*-----------------------------------------------------------*/

	public void array_zscore(float a[]) {
		float s[];

		// array_stat returns null for an empty array, so the empty case throws here. With one
		// element the sd is 0, so the scale is Infinity and 0*Infinity makes NaN. Example {1,3}:
		// mean 2, sd 1.414, result {-0.707, 0.707}.
		s = array_stat(a);
		array_add_const(a, -s[0]);
		array_scale(a, 1.0f/s[1]);

		return;
	}

	/*-----------------------------------------------------------*/

	public void array_zscore(double a[]) {
		double s[];

		s = array_stat(a);
		array_add_const(a, -s[0]);
		array_scale(a, 1.0/s[1]);

		return;
	}

	/*-----------------------------------------------------------*/

	public int array_min(int a[]) {
		int n, c, cmin;

		n = a.length;
		// An empty array returns 0, which cannot be told apart from a real minimum of 0.
		if(n>0) {
			cmin = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c < cmin) {
					cmin = c;
				}
			}
		}
		else {
			cmin = 0;
		}

		return cmin;
	}

	/*-----------------------------------------------------------*/

	public float array_min(float a[]) {
		int n;
		float c, cmin;

		n = a.length;
		if(n>0) {
			cmin = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c < cmin) {
					cmin = c;
				}
			}
		}
		else {
			cmin = 0.0f;
		}

		return cmin;
	}

	/*-----------------------------------------------------------*/

	public double array_min(double a[]) {
		int n;
		double c, cmin;

		n = a.length;
		if(n>0) {
			cmin = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c < cmin) {
					cmin = c;
				}
			}
		}
		else {
			cmin = 0.0;
		}

		return cmin;
	}

	/*-----------------------------------------------------------*/

	public int array_max(int a[]) {
		int n, c, cmax;

		n = a.length;
		if(n>0) {
			cmax = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c > cmax) {
					cmax = c;
				}
			}
		}
		else {
			cmax = 0;
		}

		return cmax;
	}

	/*-----------------------------------------------------------*/

	public float array_max(float a[]) {
		int n;
		float c, cmax;

		n = a.length;
		if(n>0) {
			cmax = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c > cmax) {
					cmax = c;
				}
			}
		}
		else {
			cmax = 0.0f;
		}

		return cmax;
	}

	/*-----------------------------------------------------------*/

	public double array_max(double a[]) {
		int n;
		double c, cmax;

		n = a.length;
		if(n>0) {
			cmax = a[0];
			for(int i=1; i<n; i++) {
				c = a[i];
				if(c > cmax) {
					cmax = c;
				}
			}
		}
		else {
			cmax = 0.0;
		}

		return cmax;
	}

	/*-----------------------------------------------------------*/

	public int array_max_index(int a[]) {
		int tmax, i;
		int n, max_index;

		n = a.length;

		// -1 marks an empty array. The strict > keeps the first of equal maxima, so {3,5,5} gives
		// 1.
		max_index = -1;
		if(n>0) {
			tmax = a[0];
			max_index = 0;
			for(i=1; i<n; i++) {
				if(a[i] > tmax) {
					tmax = a[i];
					max_index = i;
				}
			}
		}

		return max_index;
	}

	/*-----------------------------------------------------------*/

	public int array_max_index(float a[]) {
		float tmax;
		int i, n, max_index;

		n = a.length;

		max_index = -1;
		if(n>0) {
			tmax = a[0];
			max_index = 0;
			for(i=1; i<n; i++) {
				if(a[i] > tmax) {
					tmax = a[i];
					max_index = i;
				}
			}
		}

		return max_index;
	}

	/*-----------------------------------------------------------*/

	public int array_max_index(double a[]) {
		double tmax;
		int i, n, max_index;

		n = a.length;

		max_index = -1;
		if(n>0) {
			tmax = a[0];
			max_index = 0;
			for(i=1; i<n; i++) {
				if(a[i] > tmax) {
					tmax = a[i];
					max_index = i;
				}
			}
		}

		return max_index;
	}

	/*-----------------------------------------------------------*/

	public double array_avg(double a[]) {
		double avg;
		int i, n;

		n = a.length;

		// The sum is divided by n only when n > 0, and an empty array yields 0.
		if(n>0) {
			avg = 0.0;
			for(i=0; i<n; i++) {
				avg += a[i];
			}
			avg /= n;
		}
		else {
			avg = 0.0;
		}

		return avg;
	}

	/*-----------------------------------------------------------*/

	public float[] array_stat(float y[]) {

		// Returns {mean, sample sd with divisor n-1, sd/sqrt(n), n}, summed in double and cast to
		// float, or null when y is empty. Example {2,4,6}: mean 4, squared deviations sum to 8,
		// var 4, sd 2, sem 1.155, n 3.
		int j, ndata=y.length;
		double ave, x;
		double s, var, sdev, sem;
		float ff[]=null;

		if( ndata > 0) {

			/* LOOP for keeping track of overall sum and overall number of data */

			ave = 0.0;
			for(j=0; j<ndata; j++) {
				x = y[j];

				ave += x;

			}

			/* Divide up total sum by total number of data to obtain mean. */

			ave /= ndata;

			/* Compute overall mean, standard deviation, and standard error */

			sdev = 0.0;
			// A single value leaves sd and sem at 0 and avoids dividing by n-1 = 0.
			if(ndata > 1) {
				s = 0.0;
				for (j=0;j<ndata;j++) {
					s += (y[j]-ave)*(y[j]-ave);
				}
				var=s/(ndata-1);
				sdev=Math.sqrt(var);
			}
			sem = sdev/Math.sqrt(ndata);

			ff = new float[4];
			ff[0] = (float)ave;
			ff[1] = (float)sdev;
			ff[2] = (float)sem;
			ff[3] = (float)ndata;

		}

		return ff;
	}

	/*-----------------------------------------------------------*/

	public double[] array_stat(double y[]) {

		// Same layout and rules as the float version, without the cast: null for empty input, sd
		// and sem 0 for one value.
		int j, ndata=y.length;
		double ave;
		double s, var, sdev, sem;
		double ff[]=null;

		if( ndata > 0) {

			ave = 0.0;
			for(j=0; j<ndata; j++)
				ave += y[j];
			ave /= ndata;

			sdev = 0.0;
			if(ndata > 1) {
				s = 0.0;
				for (j=0;j<ndata;j++) {
					s += (y[j]-ave)*(y[j]-ave);
				}
				var=s/(ndata-1);
				sdev=Math.sqrt(var);
			}
			sem = sdev/Math.sqrt(ndata);

			ff = new double[4];
			ff[0] = ave;
			ff[1] = sdev;
			ff[2] = sem;
			ff[3] = ndata;

		}

		return ff;
	}

	/*-----------------------------------------------------------*/

	public double[][] array_2d_stat(double a[][]) {
		// Column statistics over rows: row 0 is the mean, row 1 the sample sd and row 2 the
		// standard error of the mean, sd/sqrt(n). Returns null if either dimension is empty.
		double stats[][]=null;

		int ngene, ncond;
		int i, j;
		double avg, var;

		ngene = a.length;
		if(ngene > 0) {
			// The column count is taken from row 0, so every row must have at least that many
			// entries.
			ncond = a[0].length;
			if(ncond > 0) {
				stats = new double[3][ncond];

				for(j=0; j<ncond; j++) {
					avg = 0.0;
					for(i=0; i<ngene; i++) {
						avg += a[i][j];
					}
					avg /= (double)ngene;
					stats[0][j] = avg;
				}

				// With a single row each column's sd and sem are set to 0 rather than divided by
				// zero.
				if(ngene > 1) {
					for(j=0; j<ncond; j++) {
						avg = stats[0][j];
						var = 0.0;
						for(i=0; i<ngene; i++) {
							var += (a[i][j] - avg) * (a[i][j] - avg);
						}
						var /= (double)(ngene - 1);
						stats[1][j] = Math.sqrt(var);
						stats[2][j] = stats[1][j] / Math.sqrt((double)ngene);
					}
				}
				else {
					for(j=0; j<ncond; j++) {
						stats[1][j] = 0.0;
						stats[2][j] = 0.0;
					}
				}
			}
		}

		return stats;
	}

	/*-----------------------------------------------------------*/

	public float[] array_2d_min_max(float a[][]) {
		float comax[]=null;
		int i, j, irow, icol;
		float amin, amax;

		irow = a.length;
		if(irow > 0) {
			icol = a[0].length;
			if(icol > 0) {
				comax = new float[2];
				// Both bounds start at a[0][0]. Once seeded, a value cannot be both below amin and
				// above amax, so the else-if misses nothing. Example {{3,1},{7,2}} gives {1,7}.
				amin = amax = a[0][0];
				for(i=0; i<irow; i++) {
					for(j=0; j<icol; j++) {
						if(a[i][j] < amin) {
							amin = a[i][j];
						}
						else if(a[i][j] > amax) {
							amax = a[i][j];
						}
					}
				}
				comax[0] = amin;
				comax[1] = amax;
			}
		}

		return comax;
	}

	/*-----------------------------------------------------------*/

	public float[] smooth_with_gaussian(
			float a[], int n, float s, float severity) {
		float af[], mask[];

		// A non-positive width skips smoothing and returns a copy of the first n values.
		if(s > (float)0) {
			mask = discrete_gaussian(s, severity);
			af = convolve_with_mask_renorm(a, n, mask, mask.length);
		}
		else {
			af = new float[n];
			for(int i=0; i<n; i++) {
				af[i] = a[i];
			}
		}

		return af;
	}

	/*-----------------------------------------------------------*/

	public float[] convolve_with_mask_renorm(
			float a[], int n, float mask[], int m) {
		// Convolution with a centered mask of odd length m. Index i+mh-j walks the mask in
		// reverse. Interior points use every tap. Within mh of either end, only the in-range taps
		// are summed and the result is scaled by tmask/tm so the weights still total the full mask
		// sum.
		float af[]=new float[n];
		float tmask, tm;
		int mh;

		tmask = (float)0;
		for(int i=0; i<m; i++) {
			tmask += mask[i];
		}

		mh = (m - 1) / 2;

		for(int i=0; i<n; i++) {
			af[i] = (float)0;
			// Example: mask {0.25,0.5,0.25}, n=5, mh=1, i=0. Tap j=2 would read a[-1] and is
			// skipped, tm=0.75, so af[0]=(0.5a[0]+0.25a[1])/0.75.
			if(i < mh || i >= (n-mh)) {
				tm = (float)0;
				for(int j=0; j<m; j++) {
					if(i+mh-j >= 0 &&  i+mh-j < n) {
						af[i] += mask[j] * a[i + mh - j];
						tm += mask[j];
					}
				}
				if(tm != (float)0) {
					af[i] *= tmask/tm;
				}
			}
			else {
				for(int j=0; j<m; j++) {
					af[i] += mask[j] * a[i + mh - j];
				}
			}
		}

		return af;
	}

	/*-----------------------------------------------------------*/

	float gaussian(double s, double x) {
		float f;

		// Normal density with standard deviation s at x. Callers use only the ratios of these
		// values, so the leading factor cancels.
		f = (float)((1.0 / (Math.sqrt(2.0 * Math.PI) * s)) *
				(Math.exp(-0.5 * (x/s) * (x/s))));

		return f;
	}

	/*-----------------------------------------------------------*/

	public float[] discrete_gaussian(float s, float severity) {

		float g[], norm;
		int i, hwidth, width;

		hwidth = 0;

		if(s > (float)0) {
			norm = gaussian(s, (double)0);

			// The half-width grows until the ratio exp(-0.5(h/s)^2) falls to severity or below.
			// Example s=1, severity 0.1: ratios 1, 0.607, 0.135, 0.011, so hwidth=3 and width=7. A
			// severity of 1 or more gives width 1.
			while(gaussian(s, (float)hwidth)/norm > severity) {
				hwidth++;
			}
		}

		width = hwidth * 2 + 1;
		g = new float[width];

		if(s > (float)0) {
			for(i=0; i<width; i++) {
				g[i] = gaussian(s, (float)(i-hwidth));
			}
		}
		else {
			g[0] = (float)1;
		}

		// Normalizing the weights to sum 1 keeps smoothed values on the input's scale; for s <= 0
		// the mask is {1}.
		norm = (float)0;
		for(i=0; i<width; i++) {
			norm += g[i];
		}
		for(i=0; i<width; i++) {
			g[i] /= norm;
		}

		return g;
	}

	/*-----------------------------------------------------------*/

	public float[] pearson(float x[], float y[], int ndata) {

		int j;
		float xt, yt;
		float r;
		float df, t, prob, z;
		float ax, ay, sxx, sxy, syy;
		float result[]=new float[3];

		/** START: Compute Pearson's r **/

		ax = (float) 0;
		ay = (float) 0;
		// Means first, then centered sums of squares and cross-products, in float over the first
		// ndata entries.
		for (j=0;j<ndata;j++) {
			ax += x[j];
			ay += y[j];
		}
		ax /= ndata;
		ay /= ndata;
		sxx=0;
		sxy=0;
		syy=0;
		for (j=0;j<ndata;j++) {
			xt = x[j]-ax;
			yt = y[j]-ay;
			sxx += xt*xt;
			syy += yt*yt;
			sxy += xt*yt;
		}
		// If either input is constant, sxx or syy is 0 and r becomes NaN.
		r = sxy / (float)Math.sqrt(sxx*syy);

		/** END: Compute Pearson's r **/

		/** START: Compute the Z-value from a Pearson's r. **/

		z = (float).5*
				(float) Math.log((1.0+r+nr_TINY)/(1.0-r+nr_TINY));

		/** END: Compute the Z-value from a Pearson's r. **/

		/** START: Compute t value **/

		df = ndata-2;
		// t = r*sqrt(df/((1-r)(1+r))) with df = ndata-2. Example r=0.5, ndata=6: df 4, t =
		// 0.5*sqrt(4/0.75) = 1.155.
		t = r*(float)Math.sqrt(df/((1.0-r+nr_TINY)*(1.0+r+nr_TINY)));

		/** END: Compute t value **/

		/** START: Compute the associated p-value from a t-value. **/

		prob = betai((float)(0.5*df), (float) 0.5, (float)(df/(df+t*t)));

		/** END: Compute the associated p-value from a t-value. **/

		result[0] = r;
		// Result is {r, two-tailed p, Fisher z}. p is the regularized incomplete beta at (df/2,
		// 1/2, df/(df+t^2)); if betai fails, p is -1.
		result[1] = prob;
		result[2] = z;

		return result;
	}

	/*-----------------------------------------------------------*/

	private double gammln(double xx) {

		double x,y,tmp,ser;
		double temp;
		int j;

		// ln Gamma(xx) by the Lanczos series, for xx > 0. The division by x and the series fold
		// the shift from x to x+1 back in.
		y=x=xx;
		tmp=x+5.5;
		tmp -= (x+0.5)*Math.log(tmp);
		ser=1.000000000190015;
		// y is incremented before each division, so the terms are cof[j]/(x+1) through
		// cof[j]/(x+6).
		for (j=0;j<=5;j++) ser += cof_gammln[j]/++y;

		temp = -tmp+Math.log(2.5066282746310007*ser/x);

		return temp;
	}

	/*-----------------------------------------------------------*/

	private float betacf(float a, float b, float x) {

		int m, m2;
		float aa,c,d,del,h,qab,qam,qap;
		float temp;

		// Evaluates the incomplete-beta continued fraction by the modified Lentz method. Each pass
		// applies the even term, then the odd term, and updates h by the ratio d*c.
		qab=a+b;
		qap=a+1.0F;
		qam=a-1.0F;
		c=1.0F;
		d=1.0F-qab*x/qap;
		if (Math.abs(d) < nr_FPMIN) d=nr_FPMIN;
		d=1.0F/d;
		h=d;
		for (m=1;m<=nr_MAXIT;m++) {
			m2=2*m;
			aa=m*(b-m)*x/((qam+m2)*(a+m2));
			d=1.0F+aa*d;
			if (Math.abs(d) < nr_FPMIN) d=nr_FPMIN;
			c=1.0F+aa/c;
			if (Math.abs(c) < nr_FPMIN) c=nr_FPMIN;
			d=1.0F/d;
			h *= d*c;
			aa = -(a+m)*(qab+m)*x/((a+m2)*(qap+m2));
			d=1.0F+aa*d;
			if (Math.abs(d) < nr_FPMIN) d=nr_FPMIN;
			c=1.0F+aa/c;
			if (Math.abs(c) < nr_FPMIN) c=nr_FPMIN;
			d=1.0F/d;
			del=d*c;
			h *= del;
			if (Math.abs(del-1.0F) < nr_EPS) break;
		}
		// m passes nr_MAXIT only when the loop ends without the convergence break.
		if (m > nr_MAXIT) {
			error_str="BETACF:  a or b too big, or MAXIT too small";
			return -1.0F;
		}

		temp = h;

		return temp;
	}

	/*-----------------------------------------------------------*/

	float betai(float a, float b, float x) {

		float bt;
		float temp;

		// x outside [0,1] returns -1 and records the reason in error_str.
		if ((x < 0.0) || (x > 1.0)) {
			error_str = "BETAI:  Bad x";
			return -1.0F;
		}
		// bt is x^a (1-x)^b / B(a,b), built from logs to avoid overflow; at either endpoint it is
		// 0.
		if ((x == 0.0) || (x ==1.0))
			bt=0.0F;
		else
			bt=(float)Math.exp(gammln(a+b)-gammln(a)-
					gammln(b)+a*(float)Math.log(x)+b*
					(float)Math.log(1.0-x));
		// The continued fraction converges fast only below (a+1)/(a+b+2), so above it the symmetry
		// I_x(a,b) = 1 - I_{1-x}(b,a) is used. Example a=2, b=0.5, x=0.8: the threshold is 0.667,
		// so the second branch runs.
		if (x < (a+1.0)/(a+b+2.0)) {

			temp = (bt*betacf(a,b,x)/a);
			return temp;

		}
		else {

			temp = (1.0F-bt*betacf(b,a,1.0F-x)/b);
			return temp;

		}

	}

	/*-----------------------------------------------------------*/

	public void sort2(float ra[], int rb[])
	{
		int l,j,ir,i;
		float rra;
		int rrb;

		// Heapsort, ascending on ra, with every move mirrored in rb so pairs stay together. rb
		// must be at least as long as ra. Indices are 1-based, hence the -1s. Equal keys may come
		// out in any order.
		int n = ra.length;
		if (n < 2) return;		// already sorted

		// While l > 1 the heap is being built. After that, each pass moves the largest remaining
		// value to position ir and shrinks the heap.
		l=(n >> 1)+1;
		ir=n;
		for (;;) {
			if (l > 1) {
				rra=ra[--l-1];
				rrb=rb[l-1];
			} else {
				rra=ra[ir-1];
				rrb=rb[ir-1];
				ra[ir-1]=ra[0];
				rb[ir-1]=rb[0];
				if (--ir == 1) {
					ra[0]=rra;
					rb[0]=rrb;
					return;
				}
			}
			i=l;
			j=l << 1;
			// Sift-down: follow the larger child while it exceeds rra, then place rra in the hole
			// left behind.
			while (j <= ir) {
				if (j < ir && ra[j-1] < ra[j]) ++j;
				if (rra < ra[j-1]) {
					ra[i-1]=ra[j-1];
					rb[i-1]=rb[j-1];
					i=j;
					j <<= 1;
				} else break;
			}
			ra[i-1]=rra;
			rb[i-1]=rrb;
		}
	}


	/*-----------------------------------------------------------*/

	public int[] array_sort_index(float a[]) {

		int i, n;
		int idx[];
		float al[];

		// idx[k] becomes the original position of the k-th smallest value. Example {3,1,2} gives
		// {1,2,0}.
		n = a.length;

		idx = new int[n];
		al = new float[n];
		for(i=0; i<n; i++) {
			al[i] = a[i];
			idx[i] = i;
		}

		// sort the copy so the caller's array is left untouched
		sort2(al, idx);

		return idx;
	}

	/*-----------------------------------------------------------*/

}
