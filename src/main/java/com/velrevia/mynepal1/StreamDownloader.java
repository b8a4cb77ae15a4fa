/*
 * Records a station to a file in the device's public Music directory on its own thread. Callers
 * set station and fileName before start. run sends URLs containing "mp3" to downloadMp3, which
 * copies an HTTP response in 1 KB chunks and reports success or failure to whichever activity the
 * constructor received. All other URLs go to saveStream, which sends an HTTP/1.0 request over a
 * raw socket and copies bytes until the server closes. The input field is shared so closeStream
 * can end either copy loop, and outputPath exposes the file being written.
 */
package com.velrevia.mynepal1;

import android.os.Environment;
import android.util.Log;

import com.velrevia.mynepal1.network.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class StreamDownloader extends Thread {
    /**
     * Holds whichever stream the active download reads, so closeStream can reach it.
     */
    InputStream input;
	/**
	 * Only one of activity and radioActivity is set, depending on which constructor was used.
	 */
	MainActivity activity;
    MainActivityRadioWithNativePlayer radioActivity;
    public MediaItem station;

    public String fileName = "";

    public String outputPath = "";

    public StreamDownloader(MainActivity activity){
        this.activity=activity;
    }

    public StreamDownloader(MainActivityRadioWithNativePlayer radioActivity) {
        this.radioActivity = radioActivity;
    }

    public void saveStream() throws IOException {
        URL url= new URL(station.getUrl());
        int myPort =url.getPort();
        // URL.getPort returns -1 when the URL names no port, so the HTTP default 80 is used
        // instead.
        if(myPort<=0) myPort=80;
        String myHost = url.getHost();
        Socket socket = new Socket(myHost, myPort);

        OutputStream wr = socket.getOutputStream();
        // The request line needs a path, so an empty file part becomes "/"; getFile keeps any
        // query string. The Icy-MetaData header asks a streaming server to include ICY metadata.
        String request = "GET " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.0\r\n"
                + "user-agent: " +  "WinampMPEG/5.09" + "\r\n"
                + "Icy-MetaData: 1\r\n"
                + "Connection: keep-alive\r\n"
                + "\r\n";
        wr.write(request.getBytes());

        input=socket.getInputStream();
        Log.d("downloadLog", "url.openStream()");
        File outputFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), fileName);
        outputPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + fileName;
        Log.d("downloadLog", "Full output path: " + outputPath);
        FileOutputStream output = new FileOutputStream(outputFile);

        // read through the bytes
        int bytesRead = 0;
        int input0;
        // Reads and logs one byte per call. The loop ends when the server closes the connection,
        // or with an IOException when closeStream closes the socket stream from another thread;
        // run catches that exception.
        while ((input0 = input.read()) != -1) {
            Log.d("downloadLog", "bytesRead=" + bytesRead);
            output.write(input0);
            bytesRead++;
        }
        output.close();
        socket.close();

    }

    public void downloadMp3() {
        try {
            String url = station.getUrl();


            URL url1 = new URL(url);
            // This first connection only supplies the logged content length, which is -1 when the
            // server sends none. The data itself is read through a second connection opened by
            // openStream.
            URLConnection conection = url1.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            // input stream to read file
            input = new BufferedInputStream(url1.openStream());

            // Output stream to write file
            File outputFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC), fileName);


            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + fileName;
            Log.d("downloadLog", "Full output path: " + outputPath);
            OutputStream output = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];

            int count;
            // read returns up to 1024 bytes per call, so only the first count bytes of the buffer
            // are written.
            while ((count = input.read(data)) != -1) {
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            closeStream();


            // Success goes to radioActivity only when it is set and StreamUtils judges the station
            // playable; otherwise it goes to activity.
            if(new StreamUtils().isPlayableStation(station) && radioActivity != null){
                radioActivity.onDownloadFinished();
            }
            else{
                activity.onDownloadFinished();
            }
        }
        catch(Exception e){
            // The player removes the partial file and ends the recording unsaved.
            if (radioActivity != null) {
                radioActivity.onDownloadFailed();
            } else {
                activity.onDownloadFailed();
            }
        }
    }

    /**
     * Close failures are swallowed and 0 is always returned, so calling this twice, or with no
     * stream open, does nothing beyond an optional stack trace.
     */
    public int closeStream() {
        if (input != null) {
            try {
                input.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {

            }
        }
        return 0;
    }

    @Override
    public void run() {
        try {
            // The choice rests on "mp3" appearing anywhere in the URL string, including the host
            // or query.
            if(station.getUrl().contains("mp3")){
                downloadMp3();
            }
            else{
                saveStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
            closeStream();
        }
    }
}
