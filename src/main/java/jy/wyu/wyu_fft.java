/*
 * Filters a 2D real grid in the frequency domain by scaling its spectrum by |f|^power, then
 * rescales the result to a chosen range. apply_power_law_2d copies the grid into a one-slice 3D
 * array and swaps its quadrants. It runs the forward real transform rlft3, which calls the complex
 * transform fourn. It then multiplies by weights from get_power_law_fft through
 * three_d_fft_prod_ow, transforms back, swaps again and normalises. The spectrum is split between
 * complex pairs packed along the last axis of p and a per-slice side array, and errors are
 * reported only through err_str.
 */
package jy.wyu;

public class wyu_fft
{
	/**
	 * Holds the message from the most recent failed quadrant swap or unknown rescale option;
	 * nothing in this class clears it, so a stale message can remain after later successful calls.
	 */
	String err_str	= null;

	wyu_num wynum		= new wyu_num();


	/**
	 * Filters p in place, then rescales it according to the rescale string; an unrecognised option
	 * leaves p filtered but unscaled.
	 */
	public void power_law_2d_transform(float[][] p, int nx, int ny, float power, String rescale) {
		apply_power_law_2d(p, nx, ny, power);
		// The result is read as min at index 0 and max at index 1. For example, with min -4 and
		// max 2 the scale is 4, so -4 maps to 0 and 2 maps to 0.75.
		float[] min_max = wynum.array_2d_min_max(p);
		float max_scale;
		// The larger absolute extreme is used so values divided by it stay within -1 to 1; "1 max
		// 0.5 mid" then maps that extreme to 1 and 0 to 0.5.
		if(-min_max[0] > min_max[1]) {
			max_scale = -min_max[0];
		} else {
			max_scale = min_max[1];
		}
		float dyna = min_max[1] - min_max[0];
		if(rescale.compareTo("1 max 0.5 mid") == 0) {
			for(int ix=0; ix<nx; ++ix) {
				for(int iy=0; iy<ny; ++iy) {
					p[ix][iy] = 0.5f + 0.5f * p[ix][iy] / max_scale;
				}
			}
		} else if(rescale.compareTo("0 to 1") == 0) {
			for(int ix=0; ix<nx; ++ix) {
				for(int iy=0; iy<ny; ++iy) {
					float temp = p[ix][iy] - min_max[0];
					p[ix][iy] = temp / dyna;
				}
			}
		} else if(rescale.compareTo("-1 to 1") == 0) {
			for(int ix=0; ix<nx; ++ix) {
				for(int iy=0; iy<ny; ++iy) {
					float temp = p[ix][iy] - min_max[0];
					p[ix][iy] = -1.0f + 2.0f * temp / dyna;
				}
			}
		} else {
			err_str = "POWER_LAW_2D_TRANSFORM  Unknown 'rescale' option";
		}
	}

	/**
	 * Both nx and ny must be even for the quadrant swaps, and powers of two for the radix-2 passes
	 * in fourn. The result overwrites q in place.
	 */
	public void apply_power_law_2d(float[][] q, int nx, int ny, float power) {
		int nz = 1;
		float[][][] p	= new float[nz][nx][ny];
		for(int ix=0; ix<nx; ++ix) {
			for(int iy=0; iy<ny; ++iy) {
				p[0][ix][iy] = q[ix][iy];
			}
		}
		// Swapping quadrants moves the grid centre to index 0 before the forward transform; the
		// same swap after the inverse transform undoes it, so both calls must stay paired.
		contort_real_3d_farray(p, 0,0,0, nz,nx,ny);
		// Receives the ny/2 frequency column of each slice from the forward transform, which the
		// product and the inverse transform then need.
		float[][] data	= new float[nz][2*nx];
		rlft3(p, data, nz,nx,ny, 1);
		float[][][] power_law_3d	= new float[nz][nx][ny];
		float[][] temp_spec			= new float[nz][2*nx];
		get_power_law_fft(power, nz,nx,ny, power_law_3d, temp_spec);
		three_d_fft_prod_ow(p, data, power_law_3d, temp_spec, nz,nx,ny);
		power_law_3d	= null;
		temp_spec		= null;
		rlft3(p, data, nz,nx,ny, -1);
		data			= null;
		contort_real_3d_farray(p, 0,0,0, nz,nx,ny);
		// Neither transform divides by the length, so a round trip multiplies each value by the
		// complex count nz*nx*ny/2; this factor undoes that.
		float fft_scale_fac = 2.0f / (nz*nx*ny);
		for(int ix=0; ix<nx; ++ix) {
			for(int iy=0; iy<ny; ++iy) {
				q[ix][iy] = fft_scale_fac * p[0][ix][iy];
			}
		}
		p = null;
	}

	/**
	 * Builds the weights in the same packed layout rlft3 produces: real |f|^power with a zero
	 * imaginary part, so the later product only scales each frequency. The zero frequency gets
	 * weight 1, since raising 0 to a negative power would give infinity. For example, power -1 at
	 * fx=3, fy=4 gives rad 5 and weight 0.2.
	 */
	private void get_power_law_fft(float power,int nz,int nx,int ny,float[][][] p,float[][] d) {
		//--- get power law in frequency domain
		for(int iz=0; iz<nz; ++iz) {
			float fz;
			// Indices above half the length stand for negative frequencies; folding gives
			// |f|, e.g. nx=8, ix=6 gives fx=2.
			if(iz <= nz/2) {
				fz = iz;
			} else {
				fz = nz - iz;
			}
			for(int ix=0; ix<nx; ++ix) {
				float fx;
				if(ix < nx/2) {
					fx = ix;
				} else {
					fx = nx - ix;
				}
				//--- d holds the ny / 2 frequency element of each slice
				float fy = ny / 2;
				float rad = (float)Math.sqrt(fz*fz + fx*fx + fy*fy);
				if(rad > 0) {
					d[iz][2*ix] = (float)Math.pow(rad, power);
				} else {
					d[iz][2*ix] = 1;
				}
				d[iz][2*ix+1] = 0;
				for(int iy=0; iy<ny/2; ++iy) {
					float fy2 = iy;
					rad = (float)Math.sqrt(fz*fz + fx*fx + fy2*fy2);
					if(rad > 0) {
						p[iz][ix][2*iy] = (float)Math.pow(rad, power);
					} else {
						p[iz][ix][2*iy] = 1;
					}
					p[iz][ix][2*iy+1] = 0;
				}
			}
		}
	}

	/**
	 * Multiplies each packed complex pair of p and d by the matching pair of q and e, overwriting
	 * p and d; for example (1+2i)(3+0i) gives 3+6i.
	 */
	public void three_d_fft_prod_ow(float[][][] p, float[][] d, float[][][] q, float[][] e, int nz,int nx,int ny) {
		for(int iz=0; iz<nz; ++iz) {
			float[] slice	= d[iz];
			float[] slicer	= e[iz];
			for(int ix=0; ix<nx; ++ix) {
				int iix = 2 * ix;
				float re_d = slice[iix];
				float im_d = slice[iix+1];
				float re_e = slicer[iix];
				float im_e = slicer[iix+1];
				slice[iix  ] = re_d * re_e  -  im_d * im_e;
				slice[iix+1] = re_d * im_e  +  im_d * re_e;
				float[] vector	= p[iz][ix];
				float[] vector2	= q[iz][ix];
				for(int iy=0; iy<ny/2; ++iy) {
					int iiy = 2 * iy;
					re_d = vector[iiy];
					im_d = vector[iiy+1];
					re_e = vector2[iiy];
					im_e = vector2[iiy+1];
					vector[iiy  ] = re_d * re_e  -  im_d * im_e;
					vector[iiy+1] = re_d * im_e  +  im_d * re_e;
				}
			}
		}
	}

	/**
	 * Converts between real data and its half spectrum, with isign 1 forward and -1 inverse. The
	 * half-length complex transform fourn runs before the unpacking loop going forward and after
	 * it going back; swapping this order corrupts the spectrum.
	 */
	public void rlft3(float[][][] data, float[][] speq, int nz,int nx,int ny,int isign)
	{
		double wr,wi,wpr,wpi,wtemp,theta;
		float c1,c2,h1r,h1i,h2r,h2i;
		// fourn reads nn from index 1, so index 0 is left unused; the last axis holds ny/2 complex
		// values.
		int[] nn = new int[4];
		int ix,iy,iz;
		int ixp,ixm,iym,izp,izm;

		c1=0.5f;
		c2=-0.5f*isign;
		theta=isign*(6.28318530717959/ny);
		wtemp=Math.sin(0.5*theta);
		// wpr equals cos(theta)-1, so each update below rotates (wr, wi) by theta without calling
		// sin or cos again.
		wpr = -2.0*wtemp*wtemp;
		wpi=Math.sin(theta);
		nn[1]=nz;
		nn[2]=nx;
		nn[3]=ny/2;
		int n1d			= nz * nx * ny;
		float[] data1D	= new float[n1d];
		if(isign == 1) {
			int i1d = 0;
			for(int i=0; i<nz; i++) {
				for(int j=0; j<nx; j++) {
					for(int k=0; k<ny; k++) {
						data1D[i1d] = data[i][j][k];
						i1d++;
					}
				}
			}
			fourn(data1D, nn, 3,isign);
			i1d = 0;
			for(int i=0; i<nz; i++) {
				for(int j=0; j<nx; j++) {
					for(int k=0; k<ny; k++) {
						data[i][j][k] = data1D[i1d];
						i1d++;
					}
				}
			}

			// Saves the first complex pair of each row before the loop below rewrites it, to be
			// combined with its mirrored partner.
			for(int i=0; i<nz; i++)
			{
				int ic = 0;
				for(int j=0; j<nx; j++)
				{
					speq[i][ic] = data[i][j][0];
					ic++;
					speq[i][ic] = data[i][j][1];
					ic++;
				}
			}
		}
		//--- now the 1^st dimension of p is always the same as speq to minimize the memory usages
		for(iz=0;iz<nz;iz++)
		{
			if(iz != 0) {
				izm = nz - iz;
			} else {
				izm = 0;
			}
			wr=1.0;
			wi=0.0;
			// Pairs the column at iix with its conjugate mirror izp. With ny=8, ixp runs 1 to 3:
			// ixp=2 pairs index 2 with 6, and ixp=3 pairs index 4 with itself.
			for(ix=0, ixp=1;ixp<=(ny>>2)+1;ix++,ixp++)
			{

				for(iy=0;iy<nx;iy++)
				{
					if(ixp == 1) {
						if(iy != 0) {
							// This is the mirrored row's position in speq; nx=4, iy=1 gives ixm=6,
							// the complex entry for row 3.
							ixm = 2 * (nx - iy - 1) + 2;
						} else {
							ixm = 0;
						}
						h1r=c1*(data[iz][iy][0] + speq[izm][ixm]);
						h1i=c1*(data[iz][iy][1] - speq[izm][ixm+1]);
						h2i=c2*(data[iz][iy][0] - speq[izm][ixm]);
						h2r= -c2*(data[iz][iy][1] + speq[izm][ixm+1]);
						data[iz][iy][0] = h1r + h2r;
						data[iz][iy][1] = h1i + h2i;
						speq[izm][ixm]   = h1r - h2r;
						speq[izm][ixm+1] = h2i - h1i;
					} else {
						if(iy!= 0) iym=nx-iy;
						else iym=0;
						izp=ny+3-2*ixp-1;
						int iix	= 2 * ix;
						h1r = c1 * (data[iz][iy][iix] + data[izm][iym][izp]);
						h1i = c1 * (data[iz][iy][iix+1] - data[izm][iym][izp+1]);
						h2i = c2 * (data[iz][iy][iix] - data[izm][iym][izp]);
						h2r = -c2 * (data[iz][iy][iix+1] + data[izm][iym][izp+1]);
						data[iz][iy][iix  ]   = h1r + (float)(wr*h2r - wi*h2i);
						data[iz][iy][iix+1] = h1i + (float)(wr*h2i + wi*h2r);
						data[izm][iym][izp  ] =  h1r - (float)(wr*h2r) + (float)(wi*h2i);
						data[izm][iym][izp+1] = (-h1i + (float)(wr*h2i + wi*h2r));
					}
				}
				wr=(wtemp=wr)*wpr-wi*wpi+wr;
				wi=wi*wpr+wtemp*wpi+wi;
			}
		}
		if (isign == -1) {
			int i1d = 0;
			for(int i=0; i<nz; i++) {
				for(int j=0; j<nx; j++) {
					for(int k=0; k<ny; k++) {
						data1D[i1d] = data[i][j][k];
						i1d++;
					}
				}
			}
			fourn(data1D, nn, 3,isign);
			i1d = 0;
			for(int i=0; i<nz; i++) {
				for(int j=0; j<nx; j++) {
					for(int k=0; k<ny; k++) {
						data[i][j][k] = data1D[i1d];
						i1d++;
					}
				}
			}
		}
	}


	/**
	 * Performs an in-place complex FFT on interleaved real and imaginary values, using 1-based
	 * indices into a 0-based array, which is why each access subtracts 1. It handles the last
	 * dimension first.
	 */
	public void fourn( float[] data, int[] nn, int ndim, int isign )
	{
		int i2rev,i3rev,i3, ibit, idim, k1, k2, n;
		int i2, i1, ip1, ip2, ip3, ifp1, ifp2;
		int ntot = 1;
		for( idim = 1; idim <= ndim; ++idim )
		{
			ntot *= nn[idim];
		}
		int nprev = 1;
		for( idim = ndim; idim >= 1; --idim )
		{
			n = nn[idim];
			int nrem = ntot / ( n * nprev );
			ip1 = nprev << 1;
			ip2 = ip1 * n;
			ip3	= ip2 * nrem;
			i2rev = 1;
			// Reorders elements along the current dimension into bit-reversed order, which the
			// butterfly passes below require.
			for( i2 = 1; i2 <= ip2; i2 += ip1 )
			{
				if( i2 < i2rev )
				{
					for( i1 = i2; i1 <= i2 + ip1 - 2; i1 += 2 )
					{
						for( i3 = i1; i3 <= ip3; i3 += ip2 )
						{
							i3rev = i2rev + i3 - i2;
							float tempr = data[ i3rev - 1 ];
							data[ i3rev - 1 ] = data[ i3 - 1 ];
							data[ i3 - 1 ] = tempr;
							tempr = data[ i3rev ];
							data[ i3rev ] = data[ i3 ];
							data[ i3 ] = tempr;
						}
					}
				}
				ibit =	ip2 >> 1;
				while( ibit >= ip1 && i2rev > ibit )
				{
					i2rev -= ibit;
					ibit >>= 1;
				}
				i2rev += ibit;
			}
			ifp1 = ip1;
			// Merges spans that double each pass until they cover the whole dimension, with the
			// twiddle factor advanced by the same rotation recurrence as in rlft3.
			while( ifp1 < ip2 )
			{
				ifp2 = ifp1 << 1;
				double theta		= isign * 6.28318530717959 / ( ifp2 / ip1 );
				double wtemp		= Math.sin( 0.5 * theta );
				double wpr			= -2.0 * wtemp * wtemp;
				double wpi			= Math.sin( theta );
				double wr			= 1.0;
				double wi			= 0.0;
				for( i3 = 1; i3 <= ifp1; i3 += ip1 )
				{
					for( i1 = i3; i1 <= i3 + ip1 - 2; i1 += 2 )
					{
						for( i2 = i1; i2 <= ip3; i2 += ifp2 )
						{
							k1 = i2;
							k2 = k1 + ifp1;
							float tempr = (float)wr * data[ k2 - 1] - (float)wi * data[ k2 ];
							float tempi = (float)wr * data[ k2 ] + (float)wi * data[ k2 - 1];
							data[ k2 - 1 ] = data[ k1 - 1 ] - tempr;
							data[ k2 ] = data[ k1 ] - tempi;
							data[ k1 - 1 ] += tempr;
							data[ k1 ] += tempi;
						}
					}
					wr = ( wtemp = wr ) * wpr - wi * wpi + wr;
					wi = wi * wpr + wtemp * wpi + wi;
				}
				ifp1 = ifp2;
			}
			nprev *= n;
		}
	}


	/**
	 * Swaps halves along z after swapping the quadrants of each slice, so calling it twice
	 * restores the array. A single slice skips the z swap, and an odd nz records an error and
	 * changes nothing.
	 */
	public void contort_real_3d_farray(float[][][] p, int iz0, int ix0, int iy0, int nz, int nx, int ny) {
		int hnz;
		if(nz == 1) {
			hnz = 0;
		} else {
			hnz = nz / 2;
			if(2*hnz != nz) {
				err_str = "CONTORT_REAL_3D_FARRAY  Array length not even";
				return;
			}
		}
		for(int iz=0; iz<nz; ++iz) {
			contort_real_2d_farray(p[iz0+iz], ix0,iy0, nx,ny);
		}
		float temp;
		for(int iz=0; iz<hnz; ++iz) {
			for(int ix=0; ix<nx; ++ix) {
				for(int iy=0; iy<ny; ++iy) {
					temp = p[iz0+iz][ix0+ix][iy0+iy];
					p[iz0+iz][ix0+ix][iy0+iy] = p[iz0+iz+hnz][ix0+ix][iy0+iy];
					p[iz0+iz+hnz][ix0+ix][iy0+iy] = temp;
				}
			}
		}
	}

	/**
	 * Exchanges diagonal quadrants: with nxd=nyd=4, [0][0] swaps with [2][2] and [2][0] swaps with
	 * [0][2]. An odd length records an error and leaves the array untouched.
	 */
	public void contort_real_2d_farray(float[][] p_array, int ix0, int iy0, int nxd, int nyd) {
		int hnx = nxd / 2;
		int hny = nyd / 2;
		if(2*hnx != nxd || 2*hny != nyd) {
			err_str = "CONTORT_REAL_2D_FARRAY  Array length not even";
			return;
		}
		float temp_value;
		for(int ix=0; ix<hnx; ++ix) {
			for(int iy=0; iy<hny; ++iy) {
				temp_value = p_array[ix0+ix][iy0+iy];
				p_array[ix0+ix][iy0+iy] = p_array[ix0+ix+hnx][iy0+iy+hny];
				p_array[ix0+ix+hnx][iy0+iy+hny] = temp_value;
				temp_value = p_array[ix0+ix+hnx][iy0+iy];
				p_array[ix0+ix+hnx][iy0+iy] = p_array[ix0+ix][iy0+iy+hny];
				p_array[ix0+ix][iy0+iy+hny] = temp_value;
			}
		}
	}
}
