package app.astro;

/**
 * Mathematical utility functions.
 */
public final class MathUtil {
    public static final MathUtil INSTANCE = new MathUtil(); //Singleton

    private static final  double SQRT3  = 1.7320508075688772935274463415059;
    private static final  double NEG_LN2=-0.69314718055994530941723212145818;

    private MathUtil() {

    }

    /**
     * Valid only for 0 < x <= 1; ln guarantees this. x is doubled until it exceeds 1, then halved
     * once, so it lands in (0.5, 1]. The loop then sums 2·atanh(y) and adds n·(-ln 2). For
     * example, x = 0.25 ends with x = 1, n = 2, so the result is -1.386.
     */
    private double lnSeries (double x) {
        double y, sum=0.0;

        if ( x <= 0.0d ) return (Double.NaN);
        int n=0;
        while ( ( x > 0.0d) && (x <= 1.0d) ) { x*=2.0; n++; } //extract the depth
        x/=2; n--;
        y =(x - 1.0d)/(x + 1.0d);
        x=(y*y);
        for (int t=1; t<50; t+=2 ) {
            sum=sum + (y / (double)t);
            y=y*x;
        }
        sum*= 2.0;
        if (n>0) {
            for (int t=0; t<n; t++) sum+=NEG_LN2;
        }
        return (sum);
    }

    /**
     * Computes the arc cosine of the argument
     * returns a double radian angle between 0 and pi
     * or Double.NaN iff |x| > 1.0d
     * @return double
     **/
    public final double acos(double theta) {
        // A NaN input returns asin's NaN unchanged; any other input returns π/2 - asin.
        boolean flag = Double.isNaN(theta);
        double a=asin(theta);
        if (!flag) return ((double)1.5707963267948966192313216916398 - a);
       return (a);
    }

    /**
     * Computes the arc sine of the argument
     * returns a radian value between -pi/2 & +pi/2
     * or Double.NaN, iff |x| > 1.0d
     * @return double
     **/
    public final double asin(double x) {
        if ( ( x < -1.0 ) || ( x > 1.0 ) ) return ( Double.NaN );
        // The endpoints are handled separately because x / sqrt(1 - x*x) would divide by zero
        // there.
        if (x == -1.0) return (-1.5707963267948966192313216916398);
        if (x==1.0) return (1.5707963267948966192313216916398);
        x=x/Math.sqrt(1 - x*x);
        return (INSTANCE.atan(x));
    }

    /**
     * Implementation of inverse tangent function (atan) polynomial
     * approximation.
     * Outside the range -1 to 1 we use identity atan(x) = PI/2 - atan(1/x)
     * @return double
     **/
    public final double atan(double x) {
        boolean neg=false;
        boolean caped=false;
        double temp;
        int n=0;

        // Negative inputs use atan(-x) = -atan(x), and x > 1 uses π/2 - atan(1/x), so the loop
        // starts with 0..1.
        if (x  < 0.0 ) { x=-x; neg=true; }
        if (x > 1.0 ) { x=(1/x); caped=true; }
        while ( x > 0.26179938779914943653855361527329) {
            x=(x*SQRT3 - 1) * (1 / (x+SQRT3));
            n++;
        }
        temp = x * x;
        x = (((double)0.55913709 / ((double)1.4087812 + temp) + (double)0.60310579)
                - (double)0.05160454 * temp) * x;
        while (n>0) { x+=0.52359877559829887307710723054658; n--; }
        if (caped) x=(1.5707963267948966192313216916398 - x);
        if (neg) return (-x);
        return (x);
    }

    /**
     * Computes 2-argument (signed) Arc Tangent in the range (-PI, +PI)
     * x determines the quadrant:
    x > 0, y = 0 = 0 degrees
    x < 0, y = 0 = 180 degrees
    y is > 0 = +90 degrees
    y is < 0 = -90 degrees
     * if (x == 0) && ( y==0) returns 0.0
     @return double radian angle or 0.0 driven.
     **/
    public final double atan2(double y, double x) {
        // (0, 0) returns 0 rather than an undefined angle. -0.0 compares equal to 0.0 here.
        if ( y == 0.0 &&  x == 0.0 )  return (0.0);
        if ( x > 0.0 ) return (atan(y/x));
        if ( x < 0.0 ) {
            return ( y < 0.0 ? -(Math.PI - atan(y/x)) : Math.PI - atan(-y/x) );
        }
        return ( y < 0.0 ? -1.5707963267948966192313216916398 : 1.5707963267948966192313216916398 );
    }
    /**
     * Computes the exp(x)
     * @return double
     **/
    public final double exp(double x) {
        double u, iterm;
        double sum = 1.0d;
        boolean negate = false;
        if ( x == 0.0d ) return 1.0d;

        int j=2;
        // For negative x the result is 1 / exp(|x|), so the series only ever sums positive terms.
        if ( x < 0.0 ) { negate=true; x=-x; }
        iterm = x / (double)1;
        // Sums a fixed 49 Taylor terms, with no early exit on convergence.
        do {
            sum += iterm;
            u = iterm * x;  // products
            iterm = u / (double) j;  // series
            j++;
        } while (j < 50);
        if (negate) sum=1.0d/sum;
        return (sum);
    }

    public final double ln (double x) {
        if (x <= 0) return (Double.NaN);
        else if (x == 1) return (0.0d);
        else if (x > 1) return (-INSTANCE.lnSeries(1 / x));
        else {
            return (INSTANCE.lnSeries(x));
        }
    }

    public final double pow(double x, double y) {
        double sum = x;
        long yInteger;
        boolean negate = false;
        // Checked before x == 0, so pow(0, 0) returns 1. Any other power of 0 returns 0, even a
        // negative one.
        if (y == 0.0d) return 1.0d;
        if (y==1.0d) return x;
        if (x == 0) return (0.0d);
        if (x == 1) return (1.0d);
        // A non-integer y uses exp(y·ln x), which returns NaN for x < 0.
        if (y != (yInteger = (long) Math.floor(y)))
            return ( x > 0.0d ? INSTANCE.exp( y*INSTANCE.ln(x) ) : Double.NaN );

        if (y < 0.0d)
            negate = true;
        yInteger = negate?-yInteger:yInteger;

        long n=1L;
        // Integer |y| needs |y| - 1 multiplications, so the time grows linearly with the exponent.
        while (n < yInteger) {
            sum*=x;
            n++;
        }

        if (negate) return (1.0d / sum );
        else return (sum);

    }
}
