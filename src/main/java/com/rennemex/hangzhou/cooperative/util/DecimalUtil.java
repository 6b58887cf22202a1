/*
 * Static helpers that do decimal arithmetic through BigDecimal and return the results as strings.
 * The String overloads treat null or empty input as 0. The divisions replace a zero or empty
 * divisor with 1. Float and double inputs go through String.valueOf first, so the arithmetic
 * starts from their short decimal text instead of the exact binary value. A second group parses
 * amounts that may contain grouping commas, using formatComma2BigDecimal and isNumber, and formats
 * them back with commas, fixed decimals or Chinese unit suffixes.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DecimalUtil {
    /* 除法运算 默认保留位数 */
    private static final int DEF_DIV_SCALE = 2;

    private static final int DEF_DIV_THIRD = 3;

    /**
     * 保留scale 位小数
     */
    public static String fommting(BigDecimal bigDecimal,int Scale,int model){
        // Rounds to Scale places using a legacy BigDecimal rounding-mode int, such as
        // BigDecimal.ROUND_HALF_UP.
        return bigDecimal.setScale(Scale, model).toString();
    }
    /**
     * 提供精确的加法运算。 String
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static String add(String v1, String v2) {
        // Only null or empty text becomes 0; any other non-numeric text still makes the BigDecimal
        // constructor throw NumberFormatException.
        if(TextUtils.isEmpty(v1)) v1="0";
        if(TextUtils.isEmpty(v2)) v2="0";
        return new BigDecimal(v1).
                add(new BigDecimal(v2)).
                toString();
    }
    /**
     * 提供精确的加法运算。 Float
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static String add(float v1, float v2) {

        // String.valueOf turns 0.1f into "0.1", so add(0.1f, 0.2f) gives "0.3" instead of carrying
        // float rounding error into the sum.
        return new BigDecimal(String.valueOf(v1)).
                add(new BigDecimal(String.valueOf(v2))).
                toString();
    }

    /**
     * 提供精确的减法运算。 String
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static String sub(String v1, String v2) {
        if(TextUtils.isEmpty(v1)) v1="0";
        if(TextUtils.isEmpty(v2)) v2="0";
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).toString();
    }
    /**
     * 提供精确的减法运算。 Float
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static String sub(float v1, float v2) {
        return new BigDecimal(String.valueOf(v1)).subtract(new BigDecimal(String.valueOf(v2))).toString();
    }
    /**
     * 提供精确的减法运算。 Double
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static String sub(double v1, double v2) {
        return new BigDecimal(String.valueOf(v1)).subtract(new BigDecimal(String.valueOf(v2))).toString();
    }

    /**
     * 余数
     */

    public static String remainder(double divisor,double dividend){
        BigDecimal divisor1 = BigDecimal.valueOf(divisor);
        BigDecimal dividend1 = BigDecimal.valueOf(dividend);
        // The remainder is of dividend divided by divisor, so remainder(3, 10) works out 10.0
        // divided by 3.0 and returns "1.0".
        BigDecimal[] im = dividend1.divideAndRemainder(divisor1);
        return im[1]+"";
    }
    /**
     * 提供精确的乘法运算 String。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static String mul(String v1, String v2) {
        if(TextUtils.isEmpty(v1)) v1="0";
        if(TextUtils.isEmpty(v2)) v2="0";
        // The product is rounded half-up to 2 places, for example "1.005" times "1" gives "1.01".
        return fommting(new BigDecimal(v1).multiply(new BigDecimal(v2)),DEF_DIV_SCALE,BigDecimal.ROUND_HALF_UP);
    }
    /**
     * 提供精确的乘法运算 String。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static String mul(String v1, String v2,int Scale) {
        if(TextUtils.isEmpty(v1)) v1="0";
        if(TextUtils.isEmpty(v2)) v2="0";
        // ROUND_UP moves away from zero, so with Scale 1, "1.21" times "1" gives "1.3" and "-1.21"
        // gives "-1.3".
        return fommting(new BigDecimal(v1).multiply(new BigDecimal(v2)),Scale,BigDecimal.ROUND_UP);
    }

    /**
     * 提供精确的乘法运算 Float。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static String mul(float v1, float v2) {
       // Uses ROUND_UP to 2 places, unlike the two-argument String overload, which rounds half-up.
       return fommting(new BigDecimal(String.valueOf(v1)).multiply(new BigDecimal(String.valueOf(v2))),DEF_DIV_SCALE,BigDecimal.ROUND_UP);
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时， 精确到 小数点以后2位，以后的数字四舍五入。
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 两个参数的商
     */
    public static String div(String dividend, String divisor) {
        if(TextUtils.isEmpty(dividend)) dividend="0";
        // A divisor that parses to 0, or is empty, is replaced by 1, so div("5", "0") returns
        // "5.00"; a non-numeric divisor throws NumberFormatException from Float.valueOf.
        if(TextUtils.isEmpty(divisor) || Float.valueOf(divisor)==0) divisor="1";
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @param scale 精度
     * @param model  ROUND_UP 进一取整；ROUND_DOWN 取整
     * @return 两个参数的商
     */
    public static String div(String dividend, String divisor, int scale, int model) {
        if(TextUtils.isEmpty(dividend)) dividend="0";
        if(TextUtils.isEmpty(divisor) || Float.valueOf(divisor)==0) divisor="1";
        // divide already produces scale places with model, so the outer fommting keeps the same
        // value.
        return fommting(new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, model),scale,model);
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时， 精确到 小数点以后2位，以后的数字四舍五入。 Float
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static String div(float v1, float v2) {
        // A zero divisor becomes 1, so the result is v1 rounded half-up to 2 places.
        if(v2==0) v2=1;
        return new BigDecimal(String.valueOf(v1)).divide(new BigDecimal(String.valueOf(v2)), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).toString();
    }
    
    
    /**
     * Parses the amount, dropping commas and rounding to 2 places, then formats it with grouping,
     * for example 1234567.891 becomes "1,234,567.89" where the default locale groups with commas;
     * text that is not a number formats as "0.00".
     */
    public static String formatCommaAnd2Point(Object amount) {
    	BigDecimal decimal = formatComma2BigDecimal(amount);
    	DecimalFormat df = new DecimalFormat("#,##0.00");
    	String result = "";
    	if (df.format(decimal).equals(".00")) {
    		result = "0.00";
		} else {
			result = df.format(decimal); 
		}
    	result = result.startsWith(".") ? "0"+result :result;
        return result; 
    }
    
    public static String formatMoneyDecimal(Object amount) {
        BigDecimal decimal = formatComma2BigDecimal(amount);
    	// The "#,###" pattern keeps no decimals and DecimalFormat rounds half-even by default, so
    	// 1234.5 gives "1,234" and 1235.5 gives "1,236".
    	DecimalFormat df = new DecimalFormat("#,###");
    	String result = "";
    	if (df.format(decimal).equals("0")) {
    		result = "0";
		} else {
			result = df.format(decimal); 
		}
    	result = result.startsWith(".") ? "0"+result :result;
        return result; 
    }
    public static String formatMoneyInt(Double amount) {
        // Truncates toward zero before formatting, so 1234.9 becomes "1,234" in a comma-grouping
        // locale; amount must not be null.
        Integer integer = new Double(amount.doubleValue()).intValue();
        return NumberFormat.getNumberInstance().format(integer);
    }
    /**
     * @title 转换为2位小数点的String
     * @param amount
     * @return
     */
    public static String Number2(Object amount) {
    	// String.valueOf turns a null amount into the text "null", which fails isNumber and so
    	// yields "0.00".
    	String arg = String.valueOf(amount);
    	String width = "0.00";
    	if (arg == null) {
			return new BigDecimal(width).toString();
		}
    	// Commas are removed first so that "1,234.5" parses and returns "1234.50".
    	arg = arg.replaceAll(",", "");
    	// 先判断是否为数字 
    	boolean isNum = isNumber(arg);
    	if (!isNum) {
			return new BigDecimal(width).toString();
		}
    	// Half-up to 2 places, for example "2.345" gives "2.35".
    	BigDecimal decimal = new BigDecimal(arg).setScale(2,RoundingMode.HALF_UP);
		return decimal.toString();
    }

    /**
     * Same parsing as Number2, but it returns the BigDecimal itself for the format methods above.
     */
    public static BigDecimal formatComma2BigDecimal(Object amount) {
    	String arg = String.valueOf(amount);
    	String width = "0.00";
    	if (arg == null) {
			return new BigDecimal(width);
		}
    	arg = arg.replaceAll(",", "");
    	// 先判断是否为数字 
    	boolean isNum = isNumber(arg);
    	if (!isNum) {
			return new BigDecimal(width);
		}
    	BigDecimal decimal = new BigDecimal(arg).setScale(2,RoundingMode.HALF_UP);
		return decimal;
    }
    /**
     * 转换为1位小数点的String
     * @param amount
     * @return
     */
    public static String Number1(String amount ) {
    	// One place, half-up, so "2.35" gives "2.4"; null or non-numeric text throws
    	// NumberFormatException.
    	return new BigDecimal(String.valueOf(amount)).setScale(1,BigDecimal.ROUND_HALF_UP).toString();
    }
    /**
     * 转换为n位小数点的String
     * @param amount
     * @return
     */
    public static String Number1(String amount,int model,int scal ) {
    	BigDecimal big= new BigDecimal(String.valueOf(amount));
        // model 0 rounds half-up, model 1 truncates, and any other value rounds away from zero;
        // with scal 2, "2.341" gives "2.34", "2.34" and "2.35".
        if (model==0)return big.setScale(scal,BigDecimal.ROUND_HALF_UP).toString();
        else if(model==1)return big.setScale(scal,BigDecimal.ROUND_DOWN).toString();
        else return big.setScale(scal,BigDecimal.ROUND_UP).toString();
    }
    
    
    /**
     * 判断是否为浮点型 
     * @param str
     * @return
     */
    public static boolean isDouble(String str) {
    	try {
    	    // The text must parse and also contain a dot, so "1.5" passes while "1e5" and "NaN" do
    	    // not.
    	    Double.parseDouble(str);
    	    // 进一步进行判断是否有.
    	    if (str.contains(".")) {
				return true;
			}
    	} catch (NumberFormatException e) {
    	}
    	return false;
    }

	/**
     * 判断是否为整数
     * @param str 传入的字符串
     * @return 是整数返回true,否则返回false
     */
    public static boolean isInteger(String str) {  
         try {
        	 // Limited to the int range, so "3000000000" is rejected here.
        	 Integer.parseInt(str);
        	 return true;
         } catch (NumberFormatException e) {
        	 return false;
         }
    }
	 
    public static boolean isNumber(String str) {
    	// A whole number outside the int range with no dot, such as "3000000000", fails both
    	// checks, so Number2 treats it as "0.00".
    	return isInteger(str) || isDouble(str);
    }
    
    public static int intValue(Double amount) {
        Integer integer = new Double(amount.doubleValue()).intValue();
        return integer;
    }
    
    public static String formatMoney(double amount) {
		String resultAmount = null;
		try {
			if (amount >= 10000) {
				// Each branch truncates to the unit it names: 12345 gives "1万", 2500 gives "2千",
				// 150 gives "1百", and anything under 100 is returned as plain text, such as
				// "99.5".
				resultAmount = String.format("%1$s万", intValue(amount / 10000d));
			} else if (amount >= 1000) {
				resultAmount = String.format("%1$s千", intValue(amount / 1000d));
			} else if (amount >= 100) {
				resultAmount = String.format("%1$s百", intValue(amount / 100d));
			} else {
				resultAmount = String.valueOf(amount);
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        }
		return resultAmount;
	}
    
    public static String formatNumInt(double d) {
        // The double goes through its text form before rounding half-up to a whole number, so 2.5
        // gives "3".
        return new BigDecimal(d + "").setScale(0,BigDecimal.ROUND_HALF_UP).toString();

    }

    public static String abs(String str){
        if(TextUtils.isEmpty(str))
           str="0";
          // Empty or null text gives "0"; other non-numeric text throws NumberFormatException.
          return new BigDecimal(str).abs().toString();

    }



    public static String div(String dividend, String divisor, int digit) {
        if(TextUtils.isEmpty(dividend)) dividend="0";
        if(TextUtils.isEmpty(divisor) || Float.valueOf(divisor)==0) divisor="1";
        // Same as the two-argument String div, but it rounds half-up to digit places instead of 2.
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), digit, BigDecimal.ROUND_HALF_UP).toString();
    }
}
