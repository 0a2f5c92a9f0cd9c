/*
 * Holds mutable public static defaults: a count, an integer size and two float scales.
 */
package app.config;

public class Constants {

    public static int defaultCount = 20;

    public static class IntConstants {

        public static int defaultSize = 120;

    }

    public static class FloatConstants {

        public static float baseScale = 10;

        public static float unitScale = 1;
    }
}
