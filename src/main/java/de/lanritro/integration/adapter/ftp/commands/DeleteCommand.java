/*
 * Deletes files on a remote FTP server by sending HTTP requests to an FTP servlet rather than
 * speaking FTP itself, and reports the outcome as a status code. execute builds FTPparameters from
 * the caller's map and, if that works, passes them to delete, which sends up to the configured
 * number of requests to the servlet's ftpdelete path and reads its line-based reply. delete writes
 * the status field as it reads each line, and getStatus reads that field afterwards. status is not
 * reset at the start of execute, so a reused instance starts from the previous result.
 */
package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Execute a delete operation (The remote files will be deleted from the ftp server!)
 */
public class DeleteCommand implements Command
{
  private static final Logger logger = Logger.getLogger(DeleteCommand.class);

  private final static ResourceBundle bundle = ResourceBundle
      .getInstance("de/lanritro/integration/general_bundle");

  /**
   * indicates how the delete action was executed, as a return value, possible values are: -1 =>
   * action failed 0 => no file to delete has been found 1 => action completed successfully
   */
  private int status = 1;

  /**
   * debug variable, defines wether to show debug information, passed to the ftpclient
   */
  private boolean DEBUG = false;

  /**
   * flag passed to the ftp servlet as "old" parameter
   */
  private boolean OLD = false;

  /**
   * Returns a document holding the exception text only when FTPparameters cannot be built; once a
   * delete has been attempted it returns null whether or not it worked, so callers must check
   * getStatus for the outcome.
   */
  public X4Document execute(Map parameters)
  {
    FTPparameters ftpParams = null;

    try
    {
      ftpParams = new FTPparameters(parameters);
    } catch (MissingParameterException mpe)
    {
      // String.matches needs the whole message to equal webPort, so only a message that is exactly
      // that text is logged as a missing web container URL; any other missing parameter is logged
      // as an error with the action label.
      if (mpe.getMessage().matches("webPort"))
      {
        logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
      }
      else
      {
        logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
            MDC.getActionLabel(), mpe.getMessage()));
      }
      status = -1;
      return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8", null);

    } catch (Exception e)
    {
      logger.error(bundle.getString("general_param_init_error"), e);
      status = -1;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }

    // delete both writes the status field and returns it, so this assignment stores the same value
    // again.
    status = delete(ftpParams);

    // return always null, because no document is returned as response!
    return null;
  }

  /**
   * performs remote delete of the files defined by a filter on the ftp server
   * 
   * @param ftpParams the ftp parameters of the action
   * @return the resulting status
   */
  private int delete(FTPparameters ftpParams)
  {
    String filter = null;

    try
    {
      logger.debug("Preparing FTP client");
      filter = ftpParams.getFilter();
      if (filter != null) filter = filter.trim();
      // A null or whitespace-only filter becomes *, e.g. "  " trims to an empty string and is
      // replaced; the trimmed value is what is sent to the servlet.
      if (filter == null || filter.length() == 0) filter = "*";

    } catch (Exception e)
    {
      logger.error(bundle.getString("general_param_init_error"), e);
      status = -1;
      return status;
    }

    try
    {
      String str_url;
      boolean done = false;
      HttpURLConnection connection;
      BufferedReader in;
      // Counts attempts from 0 and is also sent to the servlet as trialNr, so the first request
      // carries trialNr=0.
      int startNr = 0;

      // With a trial count of zero or less no request is made, done stays false and the result is
      // -1.
      while (startNr < ftpParams.getTrialNr())
      {
        // ftp was not successfull yet, try again...
        if (startNr > 0)
        {
          // for logging, count with start value = 1
          int temp_nr = startNr + 1;
          logger.warn(MessageFormat.format(bundle.getString("xroute_trying_delete"), String
              .valueOf(temp_nr)));
        }

        // Text values go through encode, while webPort, port, timeout, the two flags, trialNr,
        // time_delay and max are added as they are; remoteFile is added only when a remote file
        // name is set.
        str_url = ftpParams.getWebPort() + "/" + Keywords.INSTANCENAME + "/FTP" + "/ftpdelete"
            + "?host=" + encode(ftpParams.getHost()) + "&port=" + ftpParams.getPort() + "&login="
            + encode(ftpParams.getLogin()) + "&password=" + encode(ftpParams.getPassword()) + "&dir="
            + encode(ftpParams.getDir()) + "&mode=" + encode(ftpParams.getMode()) + "&timeout="
            + ftpParams.getTimeout()
            + (ftpParams.getRemoteFileName() != null ? "&remoteFile=" + encode(ftpParams.getRemoteFileName())
                : "") + "&filter=" + encode(filter) + "&debug=" + DEBUG + "&old=" + OLD + "&trialNr="
            + startNr + "&time_delay=" + ftpParams.getTime_delay() + "&max=" + ftpParams.getMax();
        // URLEncoder turns spaces into plus signs, so spaces can only remain in the parts added
        // without encode, such as the web port prefix.
        str_url = XrouteFTP.replaceWith(str_url, " ", "%20");

        logger.debug("starting delete ...");
        // An I/O failure here or while reading, including an HTTP error status, throws into the
        // generic catch below, which ends all trials with -1 instead of retrying.
        connection = HttpURLConnectionFactory.createConnection(str_url, true);
        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String inputLine = "";
        // Each reply line starts with a tag naming its kind; the tags are checked top down, so the
        // first matching prefix decides how the line is handled.
        while ((inputLine = in.readLine()) != null)
        {
          logger.debug(inputLine);
          if (inputLine.startsWith("file:"))
          {
            logger.debug(inputLine.substring(5));
          }
          else if (inputLine.startsWith("totalConnectionTime:"))
          {
            logger.debug("Total FTP connection time: "
                + inputLine.substring("totalConnectionTime:".length()) + " ms.");
          }
          else if (inputLine.startsWith("transferConnectionTime:"))
          {
            logger.debug("File transfer connection time: "
                + inputLine.substring("transferConnectionTime:".length()) + " ms.");
          }
          else if (inputLine.startsWith("transferedFileSize:"))
          {
            logger.debug("File size: "
                + inputLine.substring("transferedFileSize:".length()) + " bytes.");
          }

          else if (inputLine.startsWith("posi:"))
          {
            // position code reported by the ftp servlet
            String strPosition = inputLine.substring(5);
            // Digits are searched from 9 down to 3 and only the first one found is logged, e.g.
            // posi:93 logs only the first message; a code containing 1 marks completion only if it
            // has none of 9 to 3, and codes with only 0 or 2 do nothing.
            if (strPosition.indexOf(String.valueOf(9)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded"),
                  MDC.getActionLabel()));
            }
            else if (strPosition.indexOf(String.valueOf(8)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded2"),
                  MDC.getActionLabel()));

            }
            else if (strPosition.indexOf(String.valueOf(7)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded3"),
                  MDC.getActionLabel()));
            }
            else if (strPosition.indexOf(String.valueOf(6)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded4"),
                  MDC.getActionLabel()));
            }
            else if (strPosition.indexOf(String.valueOf(5)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded5"),
                  MDC.getActionLabel()));
            }
            else if (strPosition.indexOf(String.valueOf(4)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded6"),
                  MDC.getActionLabel()));
            }
            else if (strPosition.indexOf(String.valueOf(3)) != -1)
            {
              logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded7"),
                  MDC.getActionLabel()));
            }
            // finished: no further trials needed
            else if (strPosition.indexOf(String.valueOf(1)) != -1)
            {
              // Adding the trial count pushes startNr past the limit, so the loop ends after the
              // startNr++ below: with 3 trials and success on the first attempt, startNr goes 0,
              // 3, 4.
              startNr += ftpParams.getTrialNr();
              done = true;
            }
          }

          else if (inputLine.startsWith("stat:"))
          {
            // status code reported by the ftp servlet
            String strStatus = inputLine.substring(5);
            // Looks for the text -1 anywhere in the code and is checked before 2, so a code
            // containing both counts as a failure.
            if (strStatus.indexOf(String.valueOf(-1)) != -1)
            {
              status = -1;
            }
            // no matching file found
            else if (strStatus.indexOf(String.valueOf(2)) != -1)
            {
              // The stream is closed here because the return skips the cleanup after the read
              // loop; a no-match reply ends all trials at once with status 0.
              in.close();
              connection.disconnect();
              logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),
                  MDC.getActionLabel(), filter));
              status = 0;
              return status;
            }
          }
          else if (inputLine.startsWith("ftpe:"))
          {
            logger.warn(MessageFormat.format(bundle
                .getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else if (inputLine.startsWith("faex:"))
          {
            logger.error(MessageFormat.format(bundle.getString("ftp_connection_warn"), inputLine
                .substring(5)));
            // A later error line in the same reply can still replace this 0 with -1.
            status = 0;
          }
          else if (inputLine.startsWith("ioex:"))
          {
            logger.error(MessageFormat.format(bundle
                .getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else if (inputLine.startsWith("alle:"))
          {
            logger.error(MessageFormat.format(bundle
                .getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else
          {
            // Any other line, including an empty one, counts as an error; for a line shorter than
            // five characters substring throws, and the generic catch then returns -1.
            logger.error(MessageFormat.format(bundle
                .getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
        }
        in.close();
        connection.disconnect();
        startNr++;
      }
      // done is set only by a position code containing 1, so if no trial reports one the result is
      // -1 even when no error line was seen.
      if (!done)
      {
        status = -1;
        return status;
      }
      // status is never reset between trials, so a -1 from an earlier attempt remains even when a
      // later attempt finishes.
      if (status == -1) return status;
    } catch (X4ConfigurationException ce)
    {
      // Logs only a fixed message; the exception and its text are not logged.
      logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
      status = -1;
      return status;
    } catch (Exception e)
    {
      logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "delete", e
          .getMessage()), e);
      status = -1;
      return status;
    }
    logger.debug("file delete complete.");
    logger.debug("iXroute delete successfull.");

    // Reached only when a trial finished and no -1 was set; the value is 1 on a fresh instance
    // unless a faex line set it to 0.
    return status;
  }

  /**
   * encodes a value for use as a query parameter of the ftp servlet url
   */
  private static String encode(Object value) throws UnsupportedEncodingException
  {
    // String.valueOf turns a null value into the text null, so a missing field is sent as that
    // word instead of being left out.
    return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }

  /**
   * @see de.lanritro.integration.adapter.ftp.commands.Command#getStatus()
   */
  public int getStatus()
  {
    // Before any execute call this is the initial 1.
    return status;
  }
}
