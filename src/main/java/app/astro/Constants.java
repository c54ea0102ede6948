/*
 * Groups the byte codes of the estimation methods behind two singletons. ByteCodes holds the
 * values 0 to 9, and Companion maps each method name to one of them. Code that implements
 * Constants reaches both through the codes and Companion fields, which as interface fields are
 * implicitly public, static and final.
 */
package app.astro;

public interface Constants {

    /**
     * Shared instance, set once when the interface is initialized; every Companion getter reads
     * its code through it.
     */
    final ByteCodes codes = ByteCodes.INSTANCE;

    final Companion Companion = new Companion();

    /**
     * The estimation methods for a Fajr or Isha the Sun does not reach; None keeps the solver's
     * time.
     */
    final class Companion {
        /**
         * Private, so the Companion field holds the only instance.
         */
        private Companion() {
        }

        /**
         * Codes follow declaration order from 0 for None to 9 for ThirdOfNightToFajr, so each
         * estimation method has a distinct byte and callers can compare them with ==.
         */
        public final byte getEstimationNone() { return codes.getZero(); }
        public final byte getEstimationFixedLatitude() { return codes.getOne(); }
        public final byte getEstimationNearestGoodDay() { return codes.getTwo(); }
        public final byte getEstimationNightThird() { return codes.getThree(); }
        public final byte getEstimationDayThird() { return codes.getFour(); }
        public final byte getEstimationNightSeventh() { return codes.getFive(); }
        public final byte getEstimationDaySeventh() { return codes.getSix(); }
        public final byte getEstimationNightHalf() { return codes.getSeven(); }
        public final byte getEstimationFixedMinutes() { return codes.getEight(); }
        public final byte getEstimationThirdOfNightToFajr() { return codes.getNine(); }
    }

    public static final class ByteCodes {

        /**
         * The only instance, since the constructor below is private.
         */
        public static final ByteCodes INSTANCE = new ByteCodes();

        private final static byte ZERO = 0x00;
        private final static byte ONE  = 0x01;
        private final static byte TWO  = 0x02;
        private final static byte THREE= 0x03;
        private final static byte FOUR = 0x04;
        private final static byte FIVE = 0x05;
        private final static byte SIX  = 0x06;
        private final static byte SEVEN= 0x07;
        private final static byte EIGHT= 0x08;
        private final static byte NINE = 0x09;

        /**
         * this class can not be instantiated.
         **/
        private ByteCodes()  {
            //NOOP
        }

        /**
         * Returns the Byte values.
         * @return byte
         **/
        public final byte getEight() { return ByteCodes.EIGHT; }
        public final byte getSeven() { return ByteCodes.SEVEN; }
        public final byte getTwo() { return ByteCodes.TWO; }
        public final byte getOne() { return ByteCodes.ONE; }
        public final byte getZero() { return ByteCodes.ZERO; }
        public final byte getSix() { return ByteCodes.SIX; }
        public final byte getFive() { return ByteCodes.FIVE; }
        public final byte getFour() { return ByteCodes.FOUR; }
        public final byte getThree() { return ByteCodes.THREE; }
        public final byte getNine() { return ByteCodes.NINE; }
    }

}
