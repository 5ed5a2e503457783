/*
 * Formats BigDecimal and double values as plain decimal strings with at most a given number of
 * fraction digits, rounding half up and dropping trailing zeros. It can optionally insert comma
 * thousands separators. The two-argument forms delegate with grouping off. addThousandsSymbol only
 * groups the integer part of the finished string.
 */
package com.garvitor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

  public static String numberToString(BigDecimal bigDecimal, int decimal) {
    return numberToString(bigDecimal, decimal, false);
  }

  /**
   * 把 BigDecimal 转换成指定小数位数的String 类型
   *
   * @param bigDecimal 所要格式化的数字
   * @param decimal    保留小数的位数
   * @param hasDiv     分割千分位
   * @return 格式化后的字符类型的数字
   */
  public static String numberToString(BigDecimal bigDecimal, int decimal, boolean hasDiv) {
    // A null value is formatted as "0".
    if (bigDecimal != null && !bigDecimal.equals(null)) {
      if (decimal < 0) {
        decimal = 0;
      }
      // Rounds only when there are more fraction digits than allowed: 1234.5678 with 2 decimals
      // becomes 1234.57, while 2.50 with 2 decimals is only stripped to 2.5. A negative decimal
      // counts as 0, so 2.5 rounds to 3.
      if (bigDecimal.scale() > decimal) {
        bigDecimal = bigDecimal.setScale(decimal, RoundingMode.HALF_UP).stripTrailingZeros();
      } else {
        bigDecimal = bigDecimal.stripTrailingZeros();
      }

    } else {
      bigDecimal = BigDecimal.ZERO;
    }
    if (hasDiv) {
      return addThousandsSymbol(bigDecimal.toPlainString());
    } else {
      // toPlainString matters because stripTrailingZeros can leave a negative scale: 1200 would
      // print as 1.2E+3 with toString but stays "1200" here.
      return bigDecimal.toPlainString();
    }
  }

  /**
   * 把 double 转换成指定小数位数的String 类型
   *
   * @param number  所要格式化的数字
   * @param decimal 保留小数的位数
   * @return 格式化后的字符类型的数字
   */
  public static String numberToString(double number, int decimal) {
    return numberToString(number, decimal, false);
  }


  /**
   * 把 double 转换成指定小数位数的String 类型
   *
   * @param number         所要格式化的数字
   * @param decimal        保留小数的位数
   * @param isAddThousands 分割千分位
   * @return 格式化后的字符类型的数字
   */
  public static String numberToString(double number, int decimal, boolean isAddThousands) {
    // valueOf goes through Double.toString, so 2.345 is taken as exactly 2.345 and rounds to 2.35
    // with 2 decimals. NaN and infinities throw NumberFormatException.
    BigDecimal bigDecimal = BigDecimal.valueOf(number);
    if (decimal < 0) {
      decimal = 0;
    }
    if (bigDecimal.scale() > decimal) {
      bigDecimal = bigDecimal.setScale(decimal, RoundingMode.HALF_UP).stripTrailingZeros();
    } else {
      bigDecimal = bigDecimal.stripTrailingZeros();
    }
    if (isAddThousands) {
      return addThousandsSymbol(bigDecimal.toPlainString());
    } else {
      return bigDecimal.toPlainString();
    }
  }


  /**
   * 数字 添加千分符号
   *
   * @param num 数字
   * @return 返回添加千分符号之后的数字
   */
  private static String addThousandsSymbol(String num) {
    // The sign and fraction are set aside and reattached unchanged. The integer digits are
    // reversed, cut into 3-digit chunks joined by commas, then reversed back. For example,
    // "-1234567.89" gives reversed "7654321", then "765,432,1", and finally "-1,234,567.89". The
    // loop leaves 1 to 3 digits for the last chunk, so "123456" yields "123,456" with no leading
    // comma.
    String symbol = "";
    if (num.startsWith("-")) {
      symbol = "-";
      num = num.substring(1);
    }
    String[] nums = num.split("\\.");
    String intNum = nums[0];
    StringBuilder sb = new StringBuilder();
    StringBuilder result = new StringBuilder();

    sb.append(intNum);
    sb = sb.reverse();
    int i = 1;
    while (sb.length() > i * 3) {
      result.append(sb.substring((i - 1) * 3, i * 3));
      result.append(",");
      i++;
    }
    if (i * 3 >= sb.length()) {
      result.append(sb.substring((i - 1) * 3));
    }
    StringBuilder result1;
    if (nums.length > 1) {
      result1 = result.reverse().append(".").append(nums[1]);
    } else {
      result1 = result.reverse();
    }
    return symbol + result1.toString();
  }


}
