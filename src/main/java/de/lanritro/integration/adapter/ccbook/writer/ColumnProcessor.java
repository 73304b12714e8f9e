package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.ccbook.utils.NumberHelper;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.SeparatorParser;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

/**
 * Class represents a column in the descriptor.
 * It can store a value and holds all information about it.
 */
public class ColumnProcessor implements Processor {
    
    private Column col;
    /**
     * Starts as "", so a column that is never given a value writes spaces, or zero for number
     * types.
     */
    private String val = "";

    /**
     * Constructor using the column description for initialization
     * @param pColumn 
     */
    public ColumnProcessor(Column pColumn) {
        col = pColumn;
    }

    public Column getDescription(){
        return col;
    }
    

    /**
     * @param pValue 
     */
    public void addValue(String pValue) {
        // Replaces any earlier value and does not append to it.
        val = pValue;
    }

    /**
     * @return String
     */
    public String getColumnName() {
        return col.getName();
    }
    
    /**
     * Converts the value into the byte array.
     * If the column is a binary according to its description,
     * it base64-decodes the string and stores the resulting array of bytes.
     * Otherwise it stores the string as is, with respect to the length of
     * the column (if it is longer than the max possible length it is cut,
     * if is shorter, it added up with spaces).
     * 
     * @param pEncoding
     * @return 
     * @throws org.apache.commons.codec.DecoderException
     * @throws IOException
     */
    private byte[] getValueAsByteArray(String pEncoding) throws DecoderException,IOException{
       
       String buff_str = val;     
       
       if(col.isBinaryColumn()) { // process binary = base64
           if(col.isLengthSet()) {
               // Fixed-length binary is filled with spaces first. The decoded bytes are copied
               // from the start, excess bytes are cut, and a short value stays padded with spaces.
               byte[] result = new byte[col.getLength().getTotalLength()];
               for(int i = 0 ; i < col.getLength().getTotalLength(); i++){
                   result[i] = (byte)' ';
               }
               if(buff_str != null && buff_str.trim().length() > 0){
                    byte[] tmp_result = new Base64().decode(buff_str.getBytes());
                    System.arraycopy(tmp_result, 0, result, 0, 
                                result.length > tmp_result.length ? tmp_result.length:result.length);
               }
               return result;               
           }else{               
               if(buff_str != null && buff_str.trim().length() > 0){
                    return new Base64().decode(buff_str.getBytes());
               }else{
                   // Without a set length, an empty value writes no bytes.
                   return new byte[0];
               }
           }           
       }else if(col.getType().equals("String")){
           // A short string is left-aligned and padded with spaces. A longer one is cut to the
           // total length in characters.
           if(buff_str.length() < col.getLength().getTotalLength()){
               byte[] tmp = new byte[col.getLength().getTotalLength()];
               for(int i = 0; i < tmp.length; i++){
                   tmp[i] = ' ';
               }
               byte[] byte_str = buff_str.getBytes(pEncoding);
               System.arraycopy(byte_str, 0, tmp, 0, Math.min(byte_str.length, tmp.length));
               return tmp;
           }else{
               return buff_str.substring(0, col.getLength().getTotalLength()).getBytes(pEncoding);
           }
       }else{           
           // different conversion for signed and un-signed, see in the class NumberHelper for details
           return NumberHelper.numberToByteArray(buff_str, col.getLength(), col.getType());
       }       
    }
    
    /**
     * Stores the info about the column into the given output stream using given encoding
     *
     * @param pOut
     * @param pEncoding
     * @throws java.io.IOException
     */
    public void flush(OutputStream pOut, String pEncoding) throws IOException {
        // The column is written as prefix, value, suffix, then separator, in that order.
        pOut.write(col.getPrefix().getBytes(pEncoding));
        try{
            pOut.write(this.getValueAsByteArray(pEncoding));
        }catch(org.apache.commons.codec.DecoderException decex){
            // The decode failure is wrapped so callers only deal with IOException.
            throw new IOException(decex.getClass() + ":" + decex.getMessage());
        }
        pOut.write(col.getSuffix().getBytes(pEncoding));
        pOut.write(SeparatorParser.parse(col.getSeparator()).getBytes(pEncoding));
    }
    
    /**
     * For information purposes only
     * @return String
     */
    public String toString(){
        return this.getClass() + "[" + col.getName() + ", " + val + "]";
    }
    
}
