/*
 * Writes a remote file to a local path in one of two ways. downloadFile streams an HTTP response
 * straight into the file. downloadEIOBoardFile asks the shared board's server for a picture by
 * name and writes the Base64-decoded reply from the callback.
 */
package com.norratra.android.utils;

import android.util.Base64;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileUtil {

    public static void downloadFile(
            String urlString,
            File destinationFile) throws Exception {

        InputStream ioStream;
        OutputStream os;
        URL iUrl;
        HttpURLConnection conn;
        iUrl = new URL(
                urlString);
        conn = (HttpURLConnection) iUrl.openConnection();
        // One-second read timeout. A stalled read throws, and that exception reaches the caller.
        conn.setReadTimeout(1000);
        conn.setDoInput(true);
        conn.connect();

        try {
            ioStream = conn.getInputStream();
        } catch (FileNotFoundException e) {
            return;
        }

        // 50 * 1024 = 51200-byte buffer. Only bytesIn bytes are written on each pass, because a
        // read can return fewer bytes than the buffer holds.
        byte[] bytesRec = new byte[50 * 1024];
        int bytesIn;
        os = new FileOutputStream(destinationFile);

        while ((bytesIn = ioStream.read(bytesRec, 0, bytesRec.length)) != -1) {
            os.write(
                    bytesRec,
                    0,
                    bytesIn);
        }
        os.flush();
        os.close();
        ioStream.close();
    }

    public static void downloadEIOBoardFile(
            String fileName,
            final File destinationFile) throws Exception {
        // Needs DABoard.getInstance() to be set. The file is written inside the callback, so
        // whether it exists once this returns depends on when getPicture completes.
        DABoard.getInstance().getPicture(
                fileName,
                new EIOBoardCallback() {
                    @Override
                    public void onCallbackComplete(Object returnObject) {
                        // The reply is expected to be a Base64 String. Anything else fails the
                        // cast outside the try below.
                        byte[] imageBytes = Base64.decode(
                                (String) returnObject,
                                Base64.DEFAULT);

                        try (OutputStream os = new FileOutputStream(destinationFile)) {
                            os.write(imageBytes);
                            os.flush();
                        } catch (Exception e) {
                            // A partial file would count as downloaded
                            destinationFile.delete();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCallbackError(EIOBoardServerException exception) {

                    }
                });
    }
}
