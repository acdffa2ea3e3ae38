/*
 * Stand-in for the satellite image server (https://sat-images.example/...), which cannot be had
 * here. Installed once per JVM as the URL stream handler factory, it answers https URLs of that host
 * from a folder: the URL's file name is looked up there, the connection reports the file's size as
 * its content length and streams its bytes, and a name with no file fails with
 * FileNotFoundException, as a 404 does. Any other https host fails as it does offline.
 */
package satimages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public final class SatImageServer extends URLStreamHandler {

    static final String HOST = "sat-images.example";

    private static volatile File folder;
    private static boolean installed;

    /** Serves the files of the given folder from now on. */
    public static synchronized void serve(File from) {
        folder = from;
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new SatImageServer() : null);
            installed = true;
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!HOST.equals(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        File file = new File(folder, new File(url.getPath()).getName());
        // A plain URLConnection, not the HttpsURLConnection that the JDK's https handler gives, so
        // it has no response code or headers.
        return new URLConnection(url) {
            @Override
            public void connect() throws IOException {
                if (!file.isFile()) {
                    throw new FileNotFoundException(url.toString());
                }
                connected = true;
            }

            @Override
            public long getContentLengthLong() {
                // Gives the file's size without connecting, and 0 for a missing file, where
                // HttpURLConnection gives -1 after a failed request.
                return file.length();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                connect();
                return new FileInputStream(file);
            }
        };
    }
}
