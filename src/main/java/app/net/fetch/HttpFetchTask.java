/*
 * Runs one HTTP GET or POST through Apache HttpClient on an AsyncTask background thread and
 * reports the outcome to a RequestScheduler. startGet and startPost check connectivity first and
 * call onNoNetwork when offline. The body is read only on status 200. A SocketTimeoutException
 * calls onRequestComplete, and other failures, including non-200 statuses, call onError, both from
 * the worker thread. onPostExecute then forwards a non-null body to onSuccess on the main thread.
 */
package app.net.fetch;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetchTask extends AsyncTask<HttpUriRequest, Void, String> {

    private Context context;

    private RequestScheduler listener;

    public HttpFetchTask(Context context, RequestScheduler listener) {

        this.context = context;
        this.listener = listener;
    }

    protected void onResult(String resultString) {

        super.onPostExecute(resultString);
        // A null result means the failure has already been reported from executeRequest, so
        // onSuccess is skipped.
        if (resultString != null) {
            listener.onSuccess(resultString);
        }
    }

    @Override
    protected void onPostExecute(String result) {

        onResult(result);
    }

    protected String executeRequest(HttpUriRequest... params) {

        String resultString = null;

        InputStream is = null;
        BufferedReader reader = null;
        HttpClient client = null;

        try {

            HttpParams httpParams = new BasicHttpParams();
            // The connection and socket-read timeouts are each set to 30,000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, RequestScheduler.TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, RequestScheduler.TIMEOUT_MS);
            client = new DefaultHttpClient(httpParams);
            // Only the first request passed to execute is sent.
            HttpResponse response = client.execute(params[0]);

            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                is = response.getEntity().getContent();
                // readLine strips line terminators, so the lines are joined with no separator; for
                // example, "a\nb" becomes "ab".
                reader = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                resultString = sb.toString();
            } else {
                // Thrown so that the general catch sends the status to onError, for example
                // "Status code: 404".
                throw new Exception("Status code: " + status);
            }

        } catch (SocketTimeoutException e) {

            //超时只通知请求结束
            listener.onRequestComplete();

        } catch (Exception e) {

            listener.onError(e);

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (client != null) {
                // A new client is built for every request, so its connection manager is shut down
                // here to release its connections.
                client.getConnectionManager().shutdown();
            }
        }

        return resultString;
    }

    protected String doInBackground(HttpUriRequest... params) {

        return executeRequest(params);
    }

    public void startGet(String url) {

        try {
            if (!NetworkUtil.isConnected(context)) {

                listener.onNoNetwork();
            } else {

                HttpGet httpGet = new HttpGet(url);
                // AsyncTask runs each instance once; a second start call on the same task throws,
                // and the catch passes that to onError.
                execute(httpGet);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    public void startPost(String url, StringEntity entity) {

        try {
            if (!NetworkUtil.isConnected(context)) {

                listener.onNoNetwork();
            } else {

                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(entity);
                execute(httpPost);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
