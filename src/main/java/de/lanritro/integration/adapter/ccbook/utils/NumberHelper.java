/*
 * Converts decimal strings to and from fixed-width digit fields. numberToByteArray checks a value,
 * formats it with an ICU DecimalFormat pattern built by getStringFormat, then removes the decimal
 * separator. toFormatedString goes the other way: it pads (through addZerosBeforeTheNumber) or
 * cuts a digit string to the column's total length and splits it at the integer length. All
 * members are static and share no state.
 */
package de.lanritro.integration.adapter.ccbook.utils;

import com.ibm.icu.text.DecimalFormat;

import de.lanritro.integration.adapter.util.descriptor.ColumnLength;

import java.math.BigDecimal;

/**
 * Class to convert numbers to and from the fixed-length CCBook format
 */
public class NumberHelper {

    public NumberHelper() {
    }


    /**
    *
    * @param str String
    * @param len ColumnLength
    * @param type String
    * @return byte[]
    */
   public static byte [] numberToByteArray(String str, ColumnLength len, String type){
       // Null is rejected outright, while a blank string is written as zero below.
       if(str == null) throw new NullPointerException("string is null");
       if (str.trim().length() == 0) {
            str = "0";
        }
        str = str.trim();

        BigDecimal double_value = new BigDecimal("0");

        try {
            // Any text BigDecimal cannot parse, such as "abc", is rethrown as a RuntimeException
            // naming the value.
            double_value = new BigDecimal(str);
        } catch (Exception ex) {
            throw new RuntimeException("Value " + str + " is not parsable to Number.", ex);
        }
        // check if an unallow minus
        if (type.equals("Numeric") && double_value.compareTo(new BigDecimal("0")) == -1) {
            throw new RuntimeException("In column are only possitive number values allowed, but the value " + double_value + " is lower than 0.");
        }

        // format generation
        String format = getStringFormat(len, type);
        // Example: Numeric, length 3, two fraction digits gives pattern "000.00"; 12.5 formats as
        // "012.50" and becomes "01250" once the separator is removed.
        DecimalFormat dec_format = new DecimalFormat(format);
        // Numeric columns use every integer position for digits; other types keep one position
        // back for the sign.
        if (type.equals("Numeric")){
            dec_format.setMaximumIntegerDigits(len.getLength());
        }else{
            dec_format.setMaximumIntegerDigits(len.getLength() - 1);
        }
        dec_format.setMaximumFractionDigits(len.getAfterDotLength());

        // The formatter drops high-order digits silently, so the integer part is checked first.
        String int_digits = double_value.setScale(len.getAfterDotLength(), dec_format.getRoundingMode()).abs().toBigInteger().toString();
        // The integer part, rounded as the formatter will round it, must fit, because the
        // formatter would drop high digits silently; 1234.5 with three integer digits is rejected,
        // while a zero integer part always passes.
        if(!int_digits.equals("0") && int_digits.length() > dec_format.getMaximumIntegerDigits()){
            throw new RuntimeException("The value is bigger than the format allows.");
        }

        str = dec_format.format(double_value);

        // removes the decimal separator
        str = removeSubString(str, "" + dec_format.getDecimalFormatSymbols().getDecimalSeparator());

        // trim drops the space prefix of positive SignedNumeric values, so only digits and a minus
        // sign count here.
        if(str.trim().length() > len.getTotalLength()){
            throw new RuntimeException("The value is bigger than the format allows.");
        }
        return str.getBytes();
   }

    /**
    *
    * @param num String
    * @param max_len int
    * @return String
    */
   private static String addZerosBeforeTheNumber(String num, int max_len) {

       // counter for zeros
       int counter = max_len - num.length();
       char sign = ' ';

       // The first character is held back as a sign only when it is '+' or '-'; an empty input
       // becomes all zeros.
       if(num.length() > 0)
           sign = num.charAt(0);

       //is negative number?
       if (sign == '-' || sign == '+')
          num = num.substring(1);

       // counter includes the sign's position, so "-12" padded to 5 gives "-0012".
       for (int i = 0; i < counter; i++) {
           num = "0" + num;
       }

       //set sign
       if (sign == '-' || sign == '+')
          num = sign + num;

       return num;
}
   /**
    *
    * @param pStr String
    * @param len ColumnLength
    * @return String
    */
   public static String toFormatedString(String pStr, ColumnLength len){
       if(pStr == null) pStr = "";
       pStr = pStr.trim();

       //set max length
       if(pStr.length() > len.getTotalLength()){
           // Overlong input keeps its rightmost, least significant characters.
           pStr = pStr.substring(pStr.length() - len.getTotalLength());
       }else{
           pStr = addZerosBeforeTheNumber(pStr, len.getTotalLength());
       }

       // Example: length 3, total 5, "01250" splits into "012" and "50" and returns "12.50".
       String l_part = pStr.substring(0, len.getLength());
       String r_part = pStr.substring(len.getLength());

       if(l_part.length() > 0 && l_part.charAt(0) == '+')
           l_part = l_part.substring(1);

       // Only an all-blank part becomes zero; any other non-digit text makes parseLong throw
       // NumberFormatException.
       long l_value = l_part.trim().length() > 0 ? Long.parseLong(l_part): 0;
       long r_value = r_part.trim().length() > 0 ? Long.parseLong(r_part): 0;

       // For -0.50, l_value is 0 and loses the sign, so the minus is restored from the text;
       // fraction digits are kept as written, and an all-zero fraction is dropped.
       return (l_value == 0 && r_value > 0 && l_part.trim().startsWith("-") ? "-" : "") + String.valueOf(l_value) + (r_value > 0 ? "." + r_part: "");

   }

   /**
    *
    * @param len ColumnLength
    * @param type String
    * @return String
    */
   private static String getStringFormat(ColumnLength len, String type){
       String str = "";
       String dec_str = "";
       for(int i= 0;i < len.getLength();i++){
           if( i == 0 && (type.equals("SignedNumeric") || type.equals("SignedNumericWithForcedSign"))){
               //not required
           }else{
            dec_str+="0";
           }
       }
       if(len.getAfterDotLength() > 0){
           dec_str+=".";
       }
       for(int i =0;i < len.getAfterDotLength();i++){
           dec_str+="0";
       }
       str = dec_str;

       // The part after ';' is the negative subpattern: SignedNumeric writes a space for positive
       // values, SignedNumericWithForcedSign a '+', and both write '-' for negatives.
       if(type.equals("SignedNumeric")){
           str = " " + dec_str + ";" + "-" + dec_str;
       } else if(type.equals("SignedNumericWithForcedSign")){
           str = "+" + dec_str + ";" + "-" + dec_str;
       }
       return str;
   }

   /**
    *
    * @param pStr String
    * @param pSubStr String
    * @return String
    */
 private static String removeSubString(String pStr, String pSubStr) {
       String ret_str = pStr;

       // Only the first occurrence is removed.
       if(pStr.indexOf(pSubStr) != -1){
           // start and end index
           int index = pStr.indexOf(pSubStr);

           // get beginne and after string
           String begin_str = pStr.substring(0, index);
           String after_str = pStr.substring(index + pSubStr.length());

           ret_str = begin_str + after_str;
       }
       return ret_str;
   }

}
