/*
 * Performs signed fixed-point arithmetic on longs whose low 24 bits hold the fraction, so one is
 * 1<<24, and uses it to move a point a step towards a target. Apart from toFixed,
 * displaceCoordinates is the only public entry. It derives a direction from the coordinate
 * difference with div, mul and sqrt, approximates its angle with a polynomial arcsine, corrects
 * the angle by quadrant and feeds it to the polynomial sine and cosine. The helpers keep no state
 * and read only the static fields.
 */
package unnamed;

/**
 * Fixed-point math with 24 fractional bits, used to step a point towards a target.
 */
public final class FixedGeoMath {

    private static int shift = 24;
    private static int decimals = 8;
    private static long one;
    /**
     * Mask of the 24 fraction bits; divisor is 10 to the power decimals, the scale of the parsed
     * fraction digits.
     */
    private static long fracMask = 16777215L;
    private static long divisor = 100000000L;
    private static long zero = 0L;
    private static long piAlt;
    private static long pi;

    static {
        one = 16777216L;
        piAlt = 52707178L;
        pi = 52707178L;
    }

    public static long toFixed(long value) {
        return value << shift;
    }

    /**
     * Pads or cuts the fraction to eight digits, adds one to it and scales it by 2^24 over 10^8;
     * with no dot, frac stays "-1", so adding one makes it zero. Example: "0.01" gives 01000000,
     * then (1000001<<24)/100000000 = 167772.
     */
    private static long parseFixed(String str) {
        int start = 0;
        if (str.charAt(0) == '-') {
            start = 1;
        }

        int dot = str.indexOf('.');
        String frac = "-1";

        if (dot >= 0) {
            frac = str.substring(dot + 1, str.length());
            while (frac.length() < decimals) {
                frac = frac + "0";
            }
            if (frac.length() > decimals) {
                frac = frac.substring(0, decimals);
            }
        } else {
            dot = str.length();
        }

        long intPart = 0;
        if (start != dot) {
            intPart = Long.parseLong(str.substring(start, dot));
        }

        long fracLong = Long.parseLong(frac) + 1L;
        long result = (intPart << shift) + ((fracLong << shift) / divisor);

        if (start == 1) {
            result = -result;
        }
        return result;
    }

    private static long max(long a, long b) {
        return a < b ? b : a;
    }

    /**
     * When either operand has no fraction bits it multiplies directly, e.g. mul(2<<24, x) = 2*x.
     * Otherwise it works on magnitudes, sums the integer and fraction partial products and
     * reapplies the sign.
     */
    private static long mul(long a, long b) {
        boolean flag = false;
        int bits = shift;
        long mask = fracMask;

        if ((a & mask) == 0L) return (a >> bits) * b;
        if ((b & mask) == 0L) return (b >> bits) * a;

        if ((a < 0L && b > 0L) || (a > 0L && b < 0L)) {
            flag = true;
        }
        if (a < 0L) a = -a;
        if (b < 0L) b = -b;

        // Drop precision until the partial products can no longer overflow.
        while (max(a, b) >= (1L << (63 - bits))) {
            a >>= 1;
            b >>= 1;
            mask >>= 1;
            bits--;
        }

        long result = ((a >> bits) * (b >> bits)) << bits;
        result += ((a & mask) * (b & mask) >> bits);
        result += ((a & ~mask) * (b & mask) >> bits);
        result += ((a & mask) * (b & ~mask) >> bits);
        result <<= (shift - bits);

        if (result < 0L) result = 0L;
        return flag ? -result : result;
    }

    /**
     * A divisor of one returns a unchanged, and an integer divisor uses plain long division:
     * div(3<<24, 2<<24) = (3<<24)/2, which is 1.5. A zero b takes that path and throws
     * ArithmeticException.
     */
    private static long div(long a, long b) {
        boolean flag = false;
        int bits = shift;

        if (b == one) return a;
        if ((b & fracMask) == 0L) return a / (b >> bits);

        if ((a < 0L && b > 0L) || (a > 0L && b < 0L)) {
            flag = true;
        }
        if (a < 0L) a = -a;
        if (b < 0L) b = -b;

        while (max(a, b) >= (1L << (63 - bits))) {
            a >>= 1;
            b >>= 1;
            bits--;
        }

        long result = (a << bits) / b;
        result <<= (shift - bits);
        return flag ? -result : result;
    }

    private static long abs(long v) {
        return v < 0L ? -v : v;
    }

    /**
     * Newton's method starting from (x+one)/2 with 24 fixed steps; for x = 4<<24 the guess goes
     * 2.5, 2.05, then converges on 2.
     */
    private static long sqrt(long x) {
        int iterations = 24;
        if (x < 0L) throw new ArithmeticException("Bad Input");
        if (x == 0L) return 0L;

        // Newton iterations.
        long guess = (x + one) >> 1;
        for (int i = 0; i < iterations; i++) {
            guess = (guess + div(x, guess)) >> 1;
        }
        if (guess < 0L) throw new ArithmeticException("Overflow");
        return guess;
    }

    /**
     * Scales the argument by 180 over pi, so it takes radians, then wraps it into [0, 360); the
     * +360 is needed because Java's % keeps the dividend's sign.
     */
    private static long sinDeg(long d) {
        long val = mul(d, div(180L << shift, pi));
        val %= (360L << shift);

        if (val < 0L) val += 360L << shift;

        // Fold the angle into [-90, 90] degrees and evaluate a polynomial approximation.
        long sign = val;
        // Angles in [90, 270) are reflected as 180 - val, so 180 folds to 0 and yields 0.
        if (sign >= (90L << shift) && sign < (270L << shift)) {
            sign = (180L << shift) - val;
            sign /= 90L;
            long sq = mul(sign, sign);
            long r = mul(mul(mul(mul(-73190L, sq) + 1333581L, sq) - 10836755L, sq) + 26353564L, sign);
            return r;
        }

        if (sign >= (270L << shift) && sign < (360L << shift)) {
            sign = -((360L << shift) - val);
        }

        sign /= 90L;
        long sq = mul(sign, sign);
        long r = mul(mul(mul(mul(-73190L, sq) + 1333581L, sq) - 10836755L, sq) + 26353564L, sign);
        return r;
    }

    private static long cosDeg(long d) {
        long halfPI = pi / 2L;
        return sinDeg(halfPI - d);
    }

    private static long radToDeg(long rad) {
        return div(mul(rad, 180L << shift), pi);
    }

    private static long degToRad(long deg) {
        return div(mul(deg, pi), 180L << shift);
    }

    public static long[] displaceCoordinates(long[] from, long[] to, long friction) {
        long[] toTarget = new long[2];
        toTarget[0] = to[0] - from[0];
        toTarget[1] = to[1] - from[1];

        // Zero components become a small value from parseFixed, so the slope never divides by zero
        // and the difference always falls in one of the four quadrants.
        if (toTarget[1] == 0L << shift) {
            toTarget[1] = parseFixed("0.01");
        }
        if (toTarget[0] == 0L << shift) {
            toTarget[0] = parseFixed("0.01");
        }
        if (toTarget[0] == 0L << shift) {
            toTarget[0] = parseFixed("0.01");
        }

        long slope = div(toTarget[1], toTarget[0]);
        long ratio = div(slope, sqrt(one + mul(slope, slope)));

        if (abs(ratio) > one) throw new ArithmeticException("Bad Input");

        // Arcsine approximation of the direction's sine.
        boolean negative = ratio < 0L;
        long absRatio = abs(ratio);
        long angle = mul(absRatio, 145103L);
        angle -= 599880L;
        angle = mul(angle, absRatio);
        angle += 1420468L;
        angle = mul(angle, absRatio);
        angle -= 3592413L;
        angle = mul(angle, absRatio);
        angle += 26353447L;

        long sqrtVal = sqrt(one - absRatio);
        long result = (pi / 2L) - mul(sqrtVal, angle);

        if (negative) result = -result;

        long degVal = radToDeg(result);
        int quadrant = 0;

        // The arcsine only gives angles in [-90, 90], so the signs of the difference pick the
        // quadrant. For example, dx = -1 and dy = 1 give a slope of -1 and an angle near -45;
        // quadrant 2 adds 180, making about 135.
        if (toTarget[0] > 0L && toTarget[1] > 0L) quadrant = 1;
        else if (toTarget[0] < 0L && toTarget[1] > 0L) quadrant = 2;
        else if (toTarget[0] < 0L && toTarget[1] < 0L) quadrant = 3;
        else if (toTarget[0] > 0L && toTarget[1] < 0L) quadrant = 4;

        switch (quadrant) {
            case 1:
                break;
            case 2:
                degVal += 180L << shift;
                break;
            case 3:
                degVal += 180L << shift;
                break;
            case 4:
                degVal += 360L << shift;
                break;
            default:
                degVal = 0L;
                break;
        }

        long origRad = degToRad(degVal);
        long stepSize = 15L;

        long[] newPos = new long[2];
        // The angle, converted back to radians for sinDeg and cosDeg, offsets the start point,
        // with each component passed through mul with stepSize.
        newPos[0] = from[0] + mul(cosDeg(origRad), stepSize);
        newPos[1] = from[1] + mul(sinDeg(origRad), stepSize);
        return newPos;
    }
}
