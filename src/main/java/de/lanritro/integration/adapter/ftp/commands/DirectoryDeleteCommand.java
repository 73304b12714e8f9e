/*
 * Deletes remote directories by calling an FTP servlet over HTTP and keeps the outcome in a status
 * field for getStatus. execute builds FTPparameters from the caller's map and, if that works,
 * calls deldir, which repeats a request to the servlet's ftpdeldir path up to the configured trial
 * count and reads the tagged reply lines. deldir returns nothing and writes only the status field,
 * so getStatus holds the result only after execute. status is not reset when execute starts, so a
 * reused instance begins with the last result.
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
 * implementation of the remote directory delete command for a ftp connection.
 */
public class DirectoryDeleteCommand implements Command
{

  private static final Logger logger = Logger.getLogger(DirectoryDeleteCommand.class);
  private final static ResourceBundle bundle = ResourceBundle
      .getInstance("de/lanritro/integration/general_bundle");

  /**
   * indicates how the delete action was executed, as a return value, possible values are: -1 =>
   * action failed 0 => nothing to delete has been found 1 => action completed successfully
   */
  private int status = 1;

  /**
   * debug variable, defines wether to show debug information, passed to the ftpclient
   */
  private boolean DEBUG = false;

  /**
   * Returns a document with the exception text only when the parameters cannot be built; after
   * deldir runs it always returns null, and the result is available only through getStatus.
   */
  public X4Document execute(Map parameters)
  {
    FTPparameters ftpParams = null;
    try
    {
      ftpParams = new FTPparameters(parameters);
    } catch (MissingParameterException mpe)
    {
      // matches compares the whole message, so only a message equal to webPort gives the web
      // container warning; other missing parameters are logged as errors with the action label.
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
    // The return value is not used; deldir reports only through the status field.
    deldir(ftpParams);

    // The delete command has to send no document!
    return null;
  }

  /**
   * executes the remote directory deletion via the ftp servlet.
   * 
   * @param ftpParams the ftp parameters of the action
   */
  private void deldir(FTPparameters ftpParams)
  {
    String filter = null;

    try
    {
      logger.debug("Preparing FTP client");
      filter = ftpParams.getFilter();
      if (filter != null) filter = filter.trim();
      // A null or blank filter is sent as *, e.g. " " trims to empty and is replaced.
      if (filter == null || filter.length() == 0) filter = "*";

    } catch (Exception e)
    {
      logger.error(bundle.getString("general_param_init_error"), e);
      status = -1;
      return;
    }

    try
    {
      String str_url;
      boolean done = false;
      HttpURLConnection connection = null;
      BufferedReader in;
      // Sent as the servlet's trialNr parameter, so the first request carries 0.
      int trialNr = 0;

      // A trial count of zero or less sends no request and ends with -1, because done stays false.
      while (trialNr < ftpParams.getTrialNr())
      {
        // ftp was not successfull yet, try again...
        if (trialNr > 0)
        {
          // for logging, count with start value = 1
          int temp_nr = trialNr + 1;
          logger.warn(MessageFormat.format(bundle.getString("xroute_trying_delete"), String
              .valueOf(temp_nr)));
        }

        // Unlike a file delete, this request carries the delete flag from the parameters;
        // remoteFile is included only when a remote file name is set, and all text values are
        // URL-encoded.
        str_url = ftpParams.getWebPort() + "/" + Keywords.INSTANCENAME + "/FTP" + "/ftpdeldir"
            + "?host=" + encode(ftpParams.getHost()) + "&port=" + ftpParams.getPort() + "&login="
            + encode(ftpParams.getLogin()) + "&password=" + encode(ftpParams.getPassword()) + "&dir="
            + encode(ftpParams.getDir()) + "&mode=" + encode(ftpParams.getMode()) + "&timeout="
            + ftpParams.getTimeout()
            + (ftpParams.getRemoteFileName() != null ? "&remoteFile=" + encode(ftpParams.getRemoteFileName())
                : "") + "&filter=" + encode(filter) + "&debug=" + DEBUG + "&trialNr=" + trialNr
            + "&time_delay=" + ftpParams.getTime_delay() + "&max=" + ftpParams.getMax() + "&delete="
            + ftpParams.isDeleteFlag();

        // Encoded values hold no spaces, as URLEncoder writes them as plus signs, so only the raw
        // parts such as the web port prefix can still contain one.
        str_url = XrouteFTP.replaceWith(str_url, " ", "%20");
        logger.debug("starting deldir ...");
        // A failure to connect or read, such as an HTTP error status, leaves the loop through the
        // generic catch with -1; no further trial is made.
        connection = HttpURLConnectionFactory.createConnection(str_url, true);
        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String inputLine = "";
        // Tags are tested in order and the first matching prefix handles the line.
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
            // Only the highest of the digits 9 to 3 found in the code is logged, e.g. posi:74 logs
            // only the third message; 1 counts only when none of these appears.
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
              // Pushes trialNr past the limit so the loop stops after this reply: with 2 trials
              // and success on the first, trialNr goes 0, 2, 3.
              trialNr += ftpParams.getTrialNr();
              // marks the action as finished after the loop
              done = true;
            }
          }

          else if (inputLine.startsWith("stat:"))
          {
            // status code reported by the ftp servlet
            String strStatus = inputLine.substring(5);
            // Matches the text -1 anywhere in the code and wins over 2 when both appear.
            if (strStatus.indexOf(String.valueOf(-1)) != -1)
            {
              status = -1;
            }
            // nothing matching found
            else if (strStatus.indexOf(String.valueOf(2)) != -1)
            {
              // The return skips the cleanup at the end of the loop, so the stream and connection
              // are closed here; this ends every remaining trial with status 0.
              in.close();
              connection.disconnect();
              // The warning names the remote file, not the filter that was sent.
              logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),
                  MDC.getActionLabel(), ftpParams.getRemoteFileName()));

              status = 0;
              return;
            }
          }
          else if (inputLine.startsWith("ftpe:"))
          {
            logger.error(MessageFormat.format(
                bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else if (inputLine.startsWith("faex:"))
          {
            // Treated as nothing to delete; a later error line in the same reply can still change
            // this to -1.
            logger.warn(MessageFormat.format(bundle.getString("xroute_ftp_dir_not_exists"),
                inputLine.substring(5)));
            status = 0;
          }
          else if (inputLine.startsWith("ioex:"))
          {
            logger.error(MessageFormat.format(
                bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else if (inputLine.startsWith("alle:"))
          {
            logger.error(MessageFormat.format(
                bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
            status = -1;
          }
          else
          {
            // The whole line is logged with an Unexpected prefix, so an empty line is also handled
            // here and sets -1.
            logger.error(MessageFormat.format(
                bundle.getString("xroute_ftp_general_connection_error"), ("Unexpected: "
                    + inputLine)));
            status = -1;
          }
        }
        in.close();
        connection.disconnect();
        trialNr++;
      }
      // done comes only from a position code containing 1; without one, even a reply with no error
      // lines ends as -1.
      if (!done)
      {
        status = -1;
        return;
      }
      // status keeps its value across trials, so a -1 set by an earlier attempt is still returned
      // after a later attempt finishes.
      if (status == -1) return;

    } catch (X4ConfigurationException ce)
    {
      // Only a fixed message is logged; the exception itself is dropped.
      logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
      status = -1;
      return;
    } catch (Exception e)
    {
      logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "deldir", e
          .getMessage()), e);
      status = -1;
      return;
    }
    // Reached when a trial finished and no -1 was set; status is then 1 on a fresh instance, or 0
    // after a faex line.
    logger.debug("Xroute deldir successfully finished.");
  }

  /**
   * encodes a value for use as a query parameter of the ftp servlet url
   */
  private static String encode(Object value) throws UnsupportedEncodingException
  {
    // A null value is encoded as the text null via String.valueOf.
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
