package com.mibeto.skysat24;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Downloads one file per intent into the app's files directory and reports progress to the
 * caller's ResultReceiver. It then stores the download time under the current view.
 */
public class SkySat24Service extends IntentService {

    public static final int UPDATE_PROGRESS = 8344;

    SkySat24DBHandler db;

    double lastUpdate = 111111;


    public SkySat24Service() {
        super("SkySat24Service");
    }


    /**
     * Requires the extras "url", "name" and "receiver", and a settings row with a non-null current
     * view, because currentView is dereferenced after the download.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String urlToDownload = intent.getStringExtra("url");

        String fileToSave=intent.getStringExtra("name");


        db = new SkySat24DBHandler(this);

        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        HashMap<String, String> props = db.getProps();
        String currentView = props.get(db.KEY_CURRENT_VIEW);

        try {
            URL url = new URL(urlToDownload);

            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            File myDir;

            String root = this.getApplicationContext().getFilesDir().toString();
            myDir = new File(root);
            myDir.mkdirs();

            // An existing file with this name is overwritten.
            File file = new File(myDir, fileToSave);

            //Output stream
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            long total = 0;
            int count;

            //here's the downloading progress
            while ((count = input.read(data)) != -1) {
                total += count;
                Bundle resultData = new Bundle();
                // The long arithmetic keeps 100 * total from overflowing int once past about 21
                // MB. For example, 512 of 2048 bytes gives 25. getContentLength returns -1 when
                // the server sends no length, and the progress then stays 0 until the end.
                resultData.putInt("progress", fileLength > 0 ? (int) (100L * total / fileLength) : 0);
                receiver.send(UPDATE_PROGRESS, resultData);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();



        } catch (IOException e) {
            e.printStackTrace();
            // A failed download stores no time, so the view is fetched again on its next request.
            // The receiver still learns that the download ended.
            Bundle resultData = new Bundle();
            resultData.putInt("progress", 100);
            receiver.send(UPDATE_PROGRESS, resultData);
            return;
        }
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);

        // The time is epoch milliseconds saved as text. A view code with no branch here stores no
        // time.
        if (currentView.equals("VIS")){
            db.setVisTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("VIS15")){
            db.setVis15Time(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("KM")){
            db.setKmTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("CLD")){
            db.setCldTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("RA")){
            db.setRainTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("INF")){
            db.setIrTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("INF15")){
            db.setIr15Time(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("LI")){
            db.setLiTime(String.valueOf(System.currentTimeMillis()));
        }else if (currentView.equals("LIB")){
            db.setLibTime(String.valueOf(System.currentTimeMillis()));
        }
        receiver.send(UPDATE_PROGRESS, resultData);

    }

}
