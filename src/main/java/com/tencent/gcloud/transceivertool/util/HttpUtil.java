/*
 * Makes blocking HTTP calls with HttpURLConnection. get and post return the response body as one
 * string, or null on any failure. putFile streams a local file in a PUT request with an
 * Authorization header and returns the status code, or 0 on failure. The connect and read timeouts
 * are per-instance fields, so the setters must be called before a request for it to use them.
 */
package com.tencent.gcloud.transceivertool.util;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * HttpURLConnection reads these as milliseconds, so 3 * 1000 is 3 seconds; a setter value of 0
     * means wait indefinitely.
     */
    private int mConnectTimeout = 3 * 1000;
    private int mReadTimeout = 3 * 1000;

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    /**
     * HttpURLConnection throws from getInputStream on an error status such as 404, so that case
     * also returns null here.
     */
    public String get(String urlString){
        String data = null;
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream =null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(mConnectTimeout);
            urlConnection.setReadTimeout(mReadTimeout);

            // No method is set, so the default GET is used, and asking for the input stream is
            // what sends the request.
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            data = readStream(inputStream);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // readStream has already closed the stream on success; this close covers a read that
            // threw part way.
            if(inputStream != null){
                try {
                    inputStream.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Unlike get, a failure is written through LogUtil rather than printed as a stack trace.
     */
    public String post(String urlString, String json){
        String data = null;
        URL url = null;
        InputStream inputStream =null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
            conn.setRequestProperty("accept","application/json");

            conn.setDoOutput(true);//设为true后，才能往URL地址写入数据
            conn.setDoInput(true);
            //写入数据
            OutputStream outwritestream = conn.getOutputStream();
            // A null json throws here, and the method returns null.
            outwritestream.write(json.getBytes());
            outwritestream.flush();
            // Closing the output ends the request body before the response is read.
            outwritestream.close();

            inputStream = new BufferedInputStream(conn.getInputStream());
            data = readStream(inputStream);
        }catch (Exception e){
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil.post]\n"+e.toString());
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Lines are joined with no separators, so "a\nb" becomes "ab", and an empty body gives "". The
     * text is decoded as UTF-8 whatever the response header says.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String temp = null;
        while(null != (temp = br.readLine())){
            sb.append(temp);
        }
        // This also closes the stream the caller passed in.
        inputStream.close();
        return sb.toString();
    }

    /**
     * Returns the HTTP status, such as 200, or 0 if anything throws before the code is read.
     * auth_str is sent unchanged as the Authorization header.
     */
    public int putFile(String urlStr, String auth_str, String filePath){
        int res = 0;
        HttpURLConnection con = null;
        DataInputStream dis = null;
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("PUT");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Authorization",auth_str);

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            File file = new File(filePath);
            // A missing file throws here after the connection is set up; the finally block still
            // disconnects.
            dis = new DataInputStream(new FileInputStream(file));

            int count = 0;
            byte[] bufferOut = new byte[1024];
            // Writing only count bytes keeps a short final chunk from sending stale bytes left
            // over from the previous read.
            while ((count = dis.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, count);
            }

            dis.close();
            dos.flush();
            dos.close();

            // Reading the response code makes the method wait for the server's reply to the
            // upload.
            res = con.getResponseCode();
            LogUtil.i(ConfigConsts.LOG_TAG, "[HttpUtil.putFile]cos code:"+res);

        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil.putFile]ERROR\n"+e.toString());
        }finally {
            if(dis != null){
                try {
                    dis.close();
                }catch (IOException ioe){
                }
            }
            if(con != null) {
                con.disconnect();
            }
            return res;
        }
    }
}
