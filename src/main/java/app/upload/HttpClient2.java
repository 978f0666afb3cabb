/*
 * Performs blocking HTTP calls through URLConnection and either saves the response body to a file
 * (downloadToFile, download) or returns it as text (get, request). Both paths split the query
 * string off the URL and send it as the request body. Both set the same referer and user-agent
 * headers and report coarse progress to the shared ProgressListener at fixed checkpoints. Failures
 * never throw: they come back as a string starting with "ERROR: ", so callers tell success from
 * failure by looking at the returned value.
 */
package app.upload;

import app.config.AppConfig;
import app.core.AppCore;
import app.net.ProgressBar;
import app.net.ProgressListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpClient2 {
   /**
    * Every call reports to whichever listener is set when it runs; the constructor, setProgress
    * and resetProgress each replace it.
    */
   ProgressListener progress;

   /**
    * Splits at the first '?', so "host/p?a=1&b=2" becomes URL "host/p" and body "a=1&b=2". A
    * missing '?', or one at index 0, leaves the URL whole and the body empty, but an empty string
    * is not null, so download still opens output and sends it.
    */
   public String downloadToFile(String url, String outputPath) {
      String params = "";
      int queryPos = url.indexOf('?');
      if(queryPos > 0) {
         params = url.substring(queryPos + 1);
         url = url.substring(0, queryPos);
      }

      return this.download(url, params, outputPath);
   }

   /**
    * Returns null on success and "ERROR: " plus the exception message on any failure. A null
    * postData makes a plain read with no request body. Progress is set to 20 before connecting, 40
    * before sending the body and 60 before reading.
    */
   public String download(String urlString, String postData, String outputPath) {
      OutputStreamWriter writer = null;
      InputStream inputStream = null;
      FileOutputStream outputStream = null;

      try {
         URL url = new URL(urlString);
         this.progress.setProgress(20);
         URLConnection connection = url.openConnection();
         // The user agent is the app name, " for Android ", the version, " build " and the launch
         // count, in that order.
         StringBuilder userAgent = new StringBuilder();
         userAgent.append(AppConfig.appName);
         userAgent.append(" for Android ");
         userAgent.append(AppCore.VERSION);
         userAgent.append(" build ");
         userAgent.append(AppCore.launchCount);
         String agentStr = userAgent.toString();
         connection.setRequestProperty("REFERER", AppConfig.websiteUrl);
         connection.setRequestProperty("USER-AGENT", agentStr);
         if (postData != null) {
            // doOutput must be set before getOutputStream is called; for an HTTP URL, writing a
            // body this way turns the request into a POST.
            connection.setDoOutput(true);
            this.progress.setProgress(40);
            writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(postData);
            writer.flush();
         }

         this.progress.setProgress(60);
         inputStream = connection.getInputStream();
         outputStream = new FileOutputStream(outputPath);
         // Copies in 2048-byte chunks until read returns -1 at end of stream; a zero-length read
         // also ends the loop.
         byte[] buf = new byte[2048];

         while (true) {
            int bytesRead = inputStream.read(buf);
            if (bytesRead <= 0) {
               break;
            }

            outputStream.write(buf, 0, bytesRead);
         }

         return null;
      } catch (Exception e) {
         e.printStackTrace();
         StringBuilder sb = new StringBuilder();
         sb.append("ERROR: ");
         sb.append(e.getMessage());
         return sb.toString();
      } finally {
         // Each stream is closed in its own try, so a failing close cannot stop the others from
         // being closed.
         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (IOException e) {
            }
         }

         if (writer != null) {
            try {
               writer.close();
            } catch (IOException e) {
            }
         }

         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
            }
         }
      }
   }

   public void resetProgress() {
      this.progress = new ProgressBar();
   }

   public void setProgress(ProgressListener p) {
      this.progress = p;
   }

   public HttpClient2(ProgressListener p) {
      this.progress = p;
   }

   /**
    * Uses the same query splitting as downloadToFile, then returns request's text result.
    */
   public String get(String url) {
      String params = "";
      int queryPos = url.indexOf('?');
      if(queryPos > 0) {
         params = url.substring(queryPos + 1);
         url = url.substring(0, queryPos);
      }

      return this.request(url, params);
   }

   /**
    * Returns the whole body with every line ending in '\n', so a one-line "OK" reply comes back as
    * "OK\n", and sets progress to 80 on success. Any exception gives "ERROR: " plus its message
    * instead.
    */
   public String request(String urlStr, String params) {
      OutputStreamWriter wr = null;
      BufferedReader rd = null;

      try {
         URL url = new URL(urlStr);
         this.progress.setProgress(20);
         URLConnection conn = url.openConnection();
         StringBuilder userAgentBuilder = new StringBuilder();
         userAgentBuilder.append(AppConfig.appName);
         userAgentBuilder.append(" for Android ");
         userAgentBuilder.append(AppCore.VERSION);
         userAgentBuilder.append(" build ");
         userAgentBuilder.append(AppCore.launchCount);
         String userAgent = userAgentBuilder.toString();
         conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
         conn.setRequestProperty("USER-AGENT", userAgent);
         if (params != null) {
            conn.setDoOutput(true);
            this.progress.setProgress(40);
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(params);
            wr.flush();
         }

         this.progress.setProgress(60);
         rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
         StringBuilder sb = new StringBuilder();

         String strLine;
         while ((strLine = rd.readLine()) != null) {
            sb.append(strLine);
            sb.append('\n');
         }

         // The body writer is closed only after the full response has been read.
         if (wr != null) {
            wr.close();
         }

         rd.close();
         this.progress.setProgress(80);
         return sb.toString();
      } catch (Exception e) {
         StringBuilder errorSb = new StringBuilder();
         errorSb.append("ERROR: ");
         errorSb.append(e.getMessage());
         return errorSb.toString();
      }
   }
}
