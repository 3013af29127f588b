package com.quarinor.zlapp.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Float and double arithmetic done through BigDecimal. Non-finite inputs make the BigDecimal
 * constructor throw NumberFormatException.
 */
public class DecimalMathUtils {

  private static final int defaultScale = 10;

  public static float roundFloat(int paramInt, float paramFloat) {
    // Rounds the float's exact binary value, not its decimal text. A value written as 2.675 is
    // stored just below it, so scale 2 gives 2.67. A negative scale rounds to tens, hundreds and
    // so on.
    BigDecimal localBigDecimal = new BigDecimal(paramFloat);
    return localBigDecimal.setScale(paramInt, BigDecimal.ROUND_HALF_UP)
        .floatValue();
  }

  public static float addFloat(float paramFloat1, float paramFloat2) {
    // Float.toString yields the shortest decimal form, so 0.1f + 0.2f is summed as 0.1 + 0.2 = 0.3
    // before converting back.
    BigDecimal localBigDecimal1 = new BigDecimal(Float.toString(paramFloat1));
    BigDecimal localBigDecimal2 = new BigDecimal(Float.toString(paramFloat2));
    return localBigDecimal1.add(localBigDecimal2).floatValue();
  }

  public static float subtractFloat(float paramFloat1, float paramFloat2) {
    BigDecimal localBigDecimal1 = new BigDecimal(Float.toString(paramFloat1));
    BigDecimal localBigDecimal2 = new BigDecimal(Float.toString(paramFloat2));
    return localBigDecimal1.subtract(localBigDecimal2).floatValue();
  }

  public static float multiplyFloat(float paramFloat1, float paramFloat2) {
    BigDecimal localBigDecimal1 = new BigDecimal(Float.toString(paramFloat1));
    BigDecimal localBigDecimal2 = new BigDecimal(Float.toString(paramFloat2));
    return localBigDecimal1.multiply(localBigDecimal2).floatValue();
  }

  public static float divideFloat(float paramFloat1, float paramFloat2) {
    // Uses 10 decimal places, e.g. 1 / 3 becomes 0.3333333333 before conversion to float.
    return divideFloatWithScale(paramFloat1, paramFloat2, defaultScale);
  }

  public static float divideFloatWithScale(float paramFloat1, float paramFloat2, int paramInt) {
    if (paramInt < 0)
    {
      throw new IllegalArgumentException("The scale must be a positive integer or zero");
    }
    BigDecimal localBigDecimal1 = new BigDecimal(Float.toString(paramFloat1));
    BigDecimal localBigDecimal2 = new BigDecimal(Float.toString(paramFloat2));
    // A zero divisor throws ArithmeticException. With scale 2, 2 / 3 gives 0.67 under HALF_UP.
    return localBigDecimal1.divide(localBigDecimal2, paramInt, BigDecimal.ROUND_HALF_UP).floatValue();
  }

  public static double roundDouble(int paramInt, double paramDouble) {
    // As in roundFloat, the exact binary value is rounded, not Double.toString's text.
    BigDecimal localBigDecimal = new BigDecimal(paramDouble);
    return localBigDecimal.setScale(paramInt, BigDecimal.ROUND_HALF_UP)
        .doubleValue();
  }

  public static double addDouble(double paramDouble1, double paramDouble2) {
    BigDecimal localBigDecimal1 = new BigDecimal(Double.toString(paramDouble1));
    BigDecimal localBigDecimal2 = new BigDecimal(Double.toString(paramDouble2));
    return localBigDecimal1.add(localBigDecimal2).doubleValue();
  }

  public static double subtractDouble(double paramDouble1, double paramDouble2) {
    BigDecimal localBigDecimal1 = new BigDecimal(Double.toString(paramDouble1));
    BigDecimal localBigDecimal2 = new BigDecimal(Double.toString(paramDouble2));
    return localBigDecimal1.subtract(localBigDecimal2).doubleValue();
  }

  public static double multiplyDouble(double paramDouble1, double paramDouble2) {
    BigDecimal localBigDecimal1 = new BigDecimal(Double.toString(paramDouble1));
    BigDecimal localBigDecimal2 = new BigDecimal(Double.toString(paramDouble2));
    return localBigDecimal1.multiply(localBigDecimal2).doubleValue();
  }

  public static double divideDouble(double paramDouble1, double paramDouble2) {
    return divideDoubleWithScale(paramDouble1, paramDouble2, defaultScale);
  }

  public static double divideDoubleWithScale(double paramDouble1, double paramDouble2, int paramInt) {
    if (paramInt < 0)
    {
      throw new IllegalArgumentException("The scale must be a positive integer or zero");
    }
    BigDecimal localBigDecimal1 = new BigDecimal(Double.toString(paramDouble1));
    BigDecimal localBigDecimal2 = new BigDecimal(Double.toString(paramDouble2));
    return localBigDecimal1.divide(localBigDecimal2, paramInt, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Return a float number in string format with the given number of decimal places; if that
   * number is zero or less, return the float's plain string form
   */
  public static String formatFloat(int paramInt, float paramFloat) {
    // Uses the default locale's symbols, so the decimal separator may be a comma.
    DecimalFormat localDecimalFormat = (DecimalFormat) NumberFormat.getInstance();
    String str = "0.";
    if (paramInt <= 0) {
      str = String.valueOf(paramFloat);
    } else {
      for (int digit = 0; digit < paramInt; digit++) {
        str = str + "0";
      }
      // Two places give pattern "0.00": 3.14159f formats as "3.14" and 1.5f as "1.50".
      // DecimalFormat rounds HALF_EVEN, and this pattern has no grouping separators.
      localDecimalFormat.applyPattern(str);
      str = localDecimalFormat.format(paramFloat);
    }
    return str;
  }
}
