/*
 * Rescales an image carried in an X4Document and re-encodes it in a chosen format. Configuration
 * holds the settings as strings and turns them into pixel sizes, an Image scale hint and a format
 * name. It returns null for anything unset or not recognized. doTransformation reads those values,
 * works out the target size, redraws the image into an RGB buffer and writes it out. Any failure
 * marks the Status given to init as an error and returns a plain-text document holding the
 * message.
 */
package de.lanritro.integration.adapter.image2image;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.log4j.Logger;

/**
 * 
 * Adapter that is able to scale an Image like <tt>.gif</tt>, <tt>.jpg</tt> or
 * <tt>.png</tt>
 * 
 */
public class ImageToImageAdapter implements Adapter
{

  private static final Logger logger = Logger.getLogger(ImageToImageAdapter.class);

  private Status status;

  /**
   * The same instance is returned by getConfigurationBean, so values a caller sets on it are the
   * ones doTransformation reads.
   */
  private final Configuration config = new Configuration();

  public void cleanup() throws AdapterException
  {
  }

  public Object getConfigurationBean()
  {
    return config;
  }

  public void init(final Status status, final long actionId) throws AdapterException
  {
    this.status = status;

  }

  /**
   * Scales the given image in the input X4Document with the given
   * specifications in configuration and gives back the image as X4Document.
   * 
   * @param input
   *          the X4Document containing the Image in Content.
   * @return X4Document containing the resized Image.
   */
  public X4Document doTransformation(final X4Document input)
  {
    // These defaults remain in force whenever the configuration returns null for an unset or
    // unrecognized value.
    Integer scaleAlgorithm = Image.SCALE_DEFAULT;
    String outputFormat = "png";
    ByteArrayOutputStream baos = null;

    BufferedImage bi = null;
    Integer originalWidth = null;
    Integer originalHeight = null;

    try
    {
      // scale parameters
      if (config.getScaleAlgorithmAsInteger() != null)
      {
        scaleAlgorithm = config.getScaleAlgorithmAsInteger();
      }
      if (config.getOutputFormat() != null)
      {
        // getOutputFormat maps aliases such as "jpeg" to a canonical name and returns null for
        // unknown names, so those fall back to png.
        outputFormat = config.getOutputFormat();
      }
      // read input image
      Image image = ImageIO.read(input.getAsInputStream());
      originalWidth = image.getWidth(null);
      originalHeight = image.getHeight(null);

      Integer width = 0;
      Integer height = 0;
      // check for maxSize and calculate width and height of resized image
      if (config.getMaxSizeAsInteger() == null)
      {
        // Without maxSize, width and height each fall back to the original separately, so setting
        // only one of them changes the aspect ratio.
        width = (config.getWidthAsInteger() == null ? originalWidth : config.getWidthAsInteger());
        height = (config.getHeightAsInteger() == null ? originalHeight : config.getHeightAsInteger());
        // if image is horizontal scale it relative to maxSize
      } else if (originalWidth > originalHeight)
      {
        // For a landscape image the width is set to maxSize and the height keeps the ratio. For
        // example, 800x600 with maxSize 200 gives a ratio of 0.75, so the result is 200x150.
        Float ratioOld = Float.valueOf(originalHeight) / Float.valueOf(originalWidth);
        width = config.getMaxSizeAsInteger();
        height = Math.round(width * ratioOld);
      }
      // image must be vertical. scale it relative to maxSize
      else
      {
        // Portrait and square images come here and are scaled on height. For example, 600x800 with
        // maxSize 200 gives 150x200.
        Float ratioOld = Float.valueOf(originalWidth) / Float.valueOf(originalHeight);
        height = config.getMaxSizeAsInteger();
        width = Math.round(height * ratioOld);
      }

      // scale image and writing to RenderedImage
      image = image.getScaledInstance(width, height, scaleAlgorithm.intValue());
      // TYPE_INT_RGB has no alpha channel, so the output carries no transparency.
      bi =
          new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
      Graphics g = bi.createGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
      RenderedImage rendImage = bi;

      // stream out to byteArrayOutputStream
      baos = new ByteArrayOutputStream();
      ImageOutputStream ios = new MemoryCacheImageOutputStream(baos);
      // ImageIO.write returns false rather than throwing when no writer exists for the format
      // name. Turning that into an IOException sends it through the same error path as other
      // failures.
      boolean written = ImageIO.write(rendImage, outputFormat, ios);
      ios.close();
      if (!written)
      {
        throw new IOException("No image writer found for format " + outputFormat);
      }

    } catch (Exception e)
    {
      logger.error("Some Problems during transformation:", e);
      status.setError();

      // The error document uses the exception message as its content, typed as text/plain.
      return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
    }
    // return X4Document
    return X4DocumentFactory.createX4Document(baos.toByteArray(), null, null);
  }

  /**
   * Stores every setting as the raw string it was given and parses it only when one of the
   * AsInteger getters or getOutputFormat is called.
   */
  public static class Configuration
  {
    private String width;

    private String height;

    private String maxSize;

    private String scaleAlgorithm;

    private String outputFormat;

    private static final Logger loggerConf = Logger.getLogger(Configuration.class);

    /**
     * Width in pixels of scaled image.
     * 
     */
    public Integer getWidthAsInteger()
    {
      Integer widthInteger = null;
      try
      {
        // The string "0" counts as unset, as null does. Other zero spellings such as "00" parse to
        // 0, and negative numbers are not rejected here.
        if (width == null || "0".equals(width))
        {
          return null;
        } else
        {
          return widthInteger = Integer.valueOf(width);
        }
      } catch (NumberFormatException e)
      {
        if (loggerConf.isDebugEnabled())
        {
          loggerConf.debug("width does not form a integer value >" + width + "<", e);
        }
        return null;
      }
    }

    /**
     * Height in pixels of scaled image.
     * 
     */
    public Integer getHeightAsInteger()
    {
      Integer heightInteger = null;
      try
      {
        // Same rule as for width: null or exactly "0" means unset, so the original height is used.
        if (height == null || "0".equals(height))
        {
          return null;
        } else
        {
          return heightInteger = Integer.valueOf(height);
        }
      } catch (NumberFormatException e)
      {
        if (loggerConf.isDebugEnabled())
        {
          loggerConf.debug("height does not form a integer value >" + height + "<", e);
        }
        return null;
      }
    }

    /**
     * Maximal size in pixels of scaled image in the aspect ratio.
     * 
     */
    public Integer getMaxSizeAsInteger()
    {
      Integer maxSizeInteger = null;
      try
      {
        // Null or "0" means no maxSize, and doTransformation then uses the separate width and
        // height settings.
        if (maxSize == null || "0".equals(maxSize))
        {
          return null;
        } else
        {
          return maxSizeInteger = Integer.valueOf(maxSize);
        }
      } catch (NumberFormatException e)
      {
        if (loggerConf.isDebugEnabled())
        {
          loggerConf.debug("maxSize does not form a integer value >" + maxSize + "<", e);
        }
        return null;
      }
    }

    /**
     * Number for scale algorithm, mapped to one of the scale hints of {@link Image}.
     * 
     */
    public Integer getScaleAlgorithmAsInteger()
    {
      Integer algorithm = null;
      try
      {
        // default
        if (scaleAlgorithm == null)
        {
          return null;
        } else
        {
          algorithm = Integer.valueOf(scaleAlgorithm);
          // Configured numbers 1 to 5 select a scale hint of Image. Any other number returns null,
          // so the caller keeps SCALE_DEFAULT.
          switch (algorithm)
          {
            case 1:
              return Image.SCALE_DEFAULT;

            case 2:
              return Image.SCALE_FAST;

            case 3:
              return Image.SCALE_SMOOTH;

            case 4:
              return Image.SCALE_REPLICATE;

            case 5:
              return Image.SCALE_AREA_AVERAGING;

            default:
              return null;
          }
        }

      } catch (NumberFormatException e)
      {
        if (loggerConf.isDebugEnabled())
        {
          loggerConf.debug("scaleAlgorithm does not form a integer value >" + scaleAlgorithm + "<",
                  e);
        }
        return null;
      }
    }

    public String getWidth()
    {
      return width;
    }

    public String getMaxSize()
    {
      return maxSize;
    }

    public void setMaxSize(final String maxSize)
    {
      this.maxSize = maxSize;
    }

    public void setWidth(final String width)
    {
      this.width = width;
    }

    public String getHeight()
    {
      return height;
    }

    public void setHeight(final String height)
    {
      this.height = height;
    }

    public String getScaleAlgorithm()
    {
      return scaleAlgorithm;
    }

    public void setScaleAlgorithm(final String scaleAlgorithm)
    {
      this.scaleAlgorithm = scaleAlgorithm;
    }

    /**
     * Output file format of transformated document.
     * 
     */
    public String getOutputFormat()
    {
      // Names are matched without regard to case, and several spellings map to one name. For
      // example, "jpeg", "JPG" and "jpg" all become "JPG", and "tif" becomes "TIFF".
      if (outputFormat == null)
      {
        return null;
      } else if (outputFormat.equalsIgnoreCase("bmp"))
      {
        return "BMP";
      } else if (outputFormat.equalsIgnoreCase("gif"))
      {
        return "GIF";
      } else if (outputFormat.equalsIgnoreCase("jpeg") || outputFormat.equalsIgnoreCase("jpg"))
      {
        return "JPG";
      } else if (outputFormat.equalsIgnoreCase("jpeg2000")
              || outputFormat.equalsIgnoreCase("jpg2000") || outputFormat.equalsIgnoreCase("jpg 2000")
              || outputFormat.equalsIgnoreCase("jpeg 2000"))
      {
        return "JPEG2000";
      } else if (outputFormat.equalsIgnoreCase("png"))
      {
        return "PNG";
      } else if (outputFormat.equalsIgnoreCase("pnm"))
      {
        return "PNM";
      } else if (outputFormat.equalsIgnoreCase("raw"))
      {
        return "RAW";
      } else if (outputFormat.equalsIgnoreCase("tiff") || outputFormat.equalsIgnoreCase("tif"))
      {
        return "TIFF";
      } else if (outputFormat.equalsIgnoreCase("wbmp"))
      {
        return "WBMP";
      } else
      {
        return null;
      }
    }

    public void setOutputFormat(final String outputFormat)
    {
      this.outputFormat = outputFormat;
    }

  }

}
