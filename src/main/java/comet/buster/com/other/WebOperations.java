/*
 * Callers set the target with setUrl and setL1, then call doPost. doPost builds the form body,
 * sends it over HttpURLConnection and reads the reply to the end. An instance can post again with
 * the values last set.
 */
package comet.buster.com.other;

import android.content.Context;

import comet.buster.com.dto.NameKeyDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Blocking form POST to the server. Callers run it off the main thread and parse the returned body.
 */
public class WebOperations {

    private Context context;
    private String url;
    private List<NameKeyDto> l1;

    public WebOperations(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setL1(List<NameKeyDto> l1) {
        this.l1 = l1;
    }

    /**
     * Posts the pairs as UTF-8 url-encoded form fields and returns the body. A null URL, a null list
     * or any failure gives "".
     */
    public String doPost() {
        if (url == null || l1 == null) {
            return "";
        }
        HttpURLConnection con = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameKeyDto d : l1) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null key or value throws here, before any connection is opened, and the catch
                // turns it into "".
                body.append(URLEncoder.encode(d.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(d.getValue(), "UTF-8"));
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = con.getOutputStream();
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            os.close();
            // For an HTTP status of 400 or more this throws, so an error reply's body is dropped
            // and "" is returned.
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bo.write(buf, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return new String(bo.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (con != null) {
                // Runs after success and after every caught failure once a connection exists.
                con.disconnect();
            }
        }
    }
}
