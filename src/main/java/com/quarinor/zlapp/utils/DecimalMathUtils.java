/*
 * Does float and double arithmetic in decimal by turning operands into BigDecimal, computing, and
 * converting back, with half-up rounding and fixed-place formatting. Add, subtract, multiply and
 * divide build each BigDecimal from Float.toString or Double.toString, so they work on the
 * shortest decimal text of each value. The rounding methods build from the number itself, which is
 * its exact binary value. The plain divide methods delegate to their WithScale variants with a
 * ten-place default.
 */
package com.quarinor.zlapp.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DecimalMathUtils {

  /**
   * Number of decimal places kept by divideFloat and divideDouble before converting back.
   */
  private static final int defaultScale = 10;

  public static float roundFloat(int scale, float value) {
    // Built from the exact binary value, unlike the arithmetic methods below; roundFloat(1, 0.25f)
    // gives 0.3 because 0.25 is exact and HALF_UP rounds the 5 up.
    BigDecimal decimal = new BigDecimal(value);
    return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP)
        .floatValue();
  }

  public static float addFloat(float value1, float value2) {
    // Going through the string means 0.1f + 0.2f is computed as "0.1" + "0.2" = 0.3 exactly before
    // floatValue(). NaN or infinity produce non-numeric text, which makes the BigDecimal
    // constructor throw NumberFormatException.
    BigDecimal decimal1 = new BigDecimal(Float.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Float.toString(value2));
    return decimal1.add(decimal2).floatValue();
  }

  public static float subtractFloat(float value1, float value2) {
    BigDecimal decimal1 = new BigDecimal(Float.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Float.toString(value2));
    return decimal1.subtract(decimal2).floatValue();
  }

  public static float multiplyFloat(float value1, float value2) {
    BigDecimal decimal1 = new BigDecimal(Float.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Float.toString(value2));
    return decimal1.multiply(decimal2).floatValue();
  }

  public static float divideFloat(float dividend, float divisor) {
    return divideFloatWithScale(dividend, divisor, defaultScale);
  }

  /**
   * A zero divisor makes BigDecimal.divide throw ArithmeticException. Example: divideFloat(1, 3)
   * gives 0.3333333333 at scale 10, then floatValue() gives 0.33333334.
   */
  public static float divideFloatWithScale(float dividend, float divisor, int scale) {
    if (scale < 0)
    {
      throw new IllegalArgumentException("The scale must be a positive integer or zero");
    }
    BigDecimal decimal1 = new BigDecimal(Float.toString(dividend));
    BigDecimal decimal2 = new BigDecimal(Float.toString(divisor));
    return decimal1.divide(decimal2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
  }

  public static double roundDouble(int scale, double value) {
    // As in roundFloat, the exact binary value of the double is rounded, not its shortest decimal
    // text.
    BigDecimal decimal = new BigDecimal(value);
    return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP)
        .doubleValue();
  }

  public static double addDouble(double value1, double value2) {
    // Same string conversion as addFloat, so 0.1 + 0.2 yields 0.3 rather than 0.30000000000000004.
    BigDecimal decimal1 = new BigDecimal(Double.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Double.toString(value2));
    return decimal1.add(decimal2).doubleValue();
  }

  public static double subtractDouble(double value1, double value2) {
    BigDecimal decimal1 = new BigDecimal(Double.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Double.toString(value2));
    return decimal1.subtract(decimal2).doubleValue();
  }

  public static double multiplyDouble(double value1, double value2) {
    BigDecimal decimal1 = new BigDecimal(Double.toString(value1));
    BigDecimal decimal2 = new BigDecimal(Double.toString(value2));
    return decimal1.multiply(decimal2).doubleValue();
  }

  public static double divideDouble(double dividend, double divisor) {
    return divideDoubleWithScale(dividend, divisor, defaultScale);
  }

  /**
   * Same rules as divideFloatWithScale: a negative scale is rejected up front, and a zero divisor
   * throws ArithmeticException.
   */
  public static double divideDoubleWithScale(double dividend, double divisor, int scale) {
    if (scale < 0)
    {
      throw new IllegalArgumentException("The scale must be a positive integer or zero");
    }
    BigDecimal decimal1 = new BigDecimal(Double.toString(dividend));
    BigDecimal decimal2 = new BigDecimal(Double.toString(divisor));
    return decimal1.divide(decimal2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Return a float number in string format with the given number of decimal places; if that
   * number is zero or less, return the float's plain string form
   */
  public static String formatFloat(int places, float value) {
    // The formatter comes from the default locale, so the decimal separator follows that locale,
    // for example a comma in some locales.
    DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
    String text = "0.";
    if (places <= 0) {
      text = String.valueOf(value);
    } else {
      // Builds "0." followed by one zero per place, for example "0.00" for two places, which
      // forces at least one integer digit. formatFloat(2, 0.5f) gives "0.50", and DecimalFormat
      // rounds half-even by default.
      for (int digit = 0; digit < places; digit++) {
        text = text + "0";
      }
      format.applyPattern(text);
      text = format.format(value);
    }
    return text;
  }
}
