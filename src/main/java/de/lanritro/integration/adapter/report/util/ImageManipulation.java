/*
 * Holds one decoded image that is set from Base64 text, queried for its size, and written back out
 * as JPEG, either as Base64 text or to a file. setImage decodes the text and parses the bytes with
 * ImageIO into the image field; getWidth, getHeight and both getImage methods read that field, and
 * clearImage empties it. The static write helper turns ImageIO's false result into an
 * IIOException.
 */
package de.lanritro.integration.adapter.report.util;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageManipulation
{
  
  /** category */
  private static final Logger logger = Logger.getLogger(ImageManipulation.class);
  /**
   * 
   * This Class handles image-files
   * 
   */
  
  
  static {
    // Switched off for the whole JVM when the class loads, so ImageIO buffers streams in memory
    // rather than in temporary files.
    ImageIO.setUseCache(false);
  }
  
  BufferedImage image;
  /**
   * Sets the image (predefined by a base64 encoded String)
   * @param pictureString base64 encoded String
   */
  public void setImage(String pictureString) {
    ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(pictureString));
    
    if(in != null) {
      try {
        // ImageIO.read returns null when no registered reader recognises the bytes, leaving image
        // null; the size getters then return -1.
        this.image = ImageIO.read(in);
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        try{in.close();}catch(Exception e){}
      }
    }
  }
  
  /**
   * Sets the image and writes the decoded bytes to a file
   * 
   * @param pictureString base64 encoded String
   * @param filename Image.data
   */
  public void setImage(String pictureString, String filename) {
    
    byte[] pict = Base64.decode(pictureString);
    ByteArrayInputStream in = new ByteArrayInputStream(pict);
    
    if(in != null) {
      logger.debug("Stream is not null.");
      try {
        this.image = ImageIO.read(in);
        
        // The file receives the raw decoded bytes in their original format, not a JPEG
        // re-encoding, and is written only if reading raised no IOException.
        FileOutputStream fout = new FileOutputStream(filename);
        fout.write(pict);
        fout.close();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    } else {
      logger.debug("Stream is null!!!");
    }

    in = null;
    
  }
  
  /**
   * Returns the width of the image
   * @return width of the picture
   */
  public int getWidth() {
    if(this.image != null) {
      return this.image.getWidth();
    } else {
      // -1 signals that no image is set or the last read could not decode it.
      return -1;
    }
  }

  /**
   * Returns the height of the image
   * @return the height of the picture
   */
  public int getHeight() {
    if(this.image != null) {
      return this.image.getHeight();
    } else {
      return -1;
    }
  }
  
  /**
   * Returns the Image as a base_64encoded String
   * @return base64 encoded image
   */
  public String getImage() {
    try {
      
      // 50000 is only the starting capacity; the buffer grows for larger images.
      ByteArrayOutputStream out = new ByteArrayOutputStream(50000);

      // With a null image, ImageIO.write throws IllegalArgumentException, which is not caught
      // here.
      write(this.image, "JPEG", out);
      
      return Base64.encodeBytes(out.toByteArray());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Writes the image as JPEG to fileName, creating missing parent directories. It returns the
   * Base64 JPEG only when returnString is 1, so 0 or 2 returns null. Null is also returned when no
   * image is set or encoding fails. A failed file write is only logged and does not stop the
   * Base64 return.
   */
  public String getImage(String fileName, int returnString){
    
    
    if(this.image != null)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream(50000);
      try
      {
        write(this.image, "JPEG", out);
      }
      catch (IOException e1)
      {
        LogHelper.generalError(e1);
        return null;
      }
      
      File f = new File(fileName);
      if(!f.exists())
      {
        File parent = f.getParentFile();
        if (parent != null )
        {
          parent.mkdirs();
        }
      }
      try
      {
        FileOutputStream fos = new FileOutputStream(f);
        
        fos.write(out.toByteArray());
        fos.close();
      }
      catch (IOException e1)
      {
        LogHelper.generalError(e1);
      }
      
      if(returnString == 1)
      {
        return Base64.encodeBytes(out.toByteArray());
      }else return null;
    }else return null;
  }
  
  /**
   * Destroys the image for reuse...
   */
  public void clearImage() {
    this.image = null;
  }
  
  public static void write(BufferedImage image, String format, OutputStream output)
  throws IOException {
    // ImageIO.write returns false rather than throwing when no writer accepts this format for the
    // given image.
    boolean success = ImageIO.write(image, format, output);
    
    if (!success) {
      throw new IIOException("No writer for the format: "+format);
    }
  }
  
  /**
   * read a base64 encoded image file and create an xml-instance with the image's size and content
   * @param argv
   */
  public static void main(String[] argv){
    // Reads image1.txt from the working directory as Base64 text, decodes it, and builds an XML
    // fragment holding the height, the width and the JPEG re-encoded content.
    ImageManipulation manip = new ImageManipulation();
    
    String temp = "";
    String oxml_fobuf1 = "<?xml version=\"1.0\"?>\n<Data>\n<pictures>\n";
    
    logger.debug("manipulating image1...");
    
    try{
      FileInputStream input = new FileInputStream("image1.txt");
      ByteArrayOutputStream res = new ByteArrayOutputStream();
      
      int i=0;
      byte[] tmp = new byte[1024];
      // Copies 1024 bytes at a time until read returns -1 at end of file.
      while((i=input.read(tmp))!=-1){
        res.write(tmp, 0, i);
      }
      
      // Decodes the bytes with the platform default charset, which is adequate for the ASCII-only
      // Base64 alphabet.
      temp = new String(res.toByteArray());
      
      manip.setImage(temp);
      
      oxml_fobuf1 += "<picture height=\""+manip.getHeight()+"\" width=\""+manip.getWidth()+"\"><content>"+manip.getImage()+"</content></picture>";    
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
}
