/*
 * Builds the Dropbox v2 client for an access token and chooses its transport from the "SERVER"
 * preference, which is read on each call. With no such setting, the client uses the library's
 * default requestor. With a setting, an anonymous HttpRequestor rewrites each request URL and
 * hands it to the standard requestor, so GET, POST and PUT calls go to that host:port over plain
 * HTTP.
 */
package tiny.lib.sync.client;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

import app.context.AppContext;

/**
 * Makes the Dropbox client for a signed-in account. The setting "SERVER" of the Dropbox account
 * prefs (host:port) points it at a server on this machine, reached over plain HTTP.
 */
public final class DropboxClientFactory {

    private DropboxClientFactory() {
    }

    public static DbxClientV2 create(String userAgent, String accessToken) {
        // The preference is read on every call, so a change applies only to clients made
        // afterwards; clients made earlier keep their transport.
        final String server = AppContext.getContext().getSharedPreferences("dropbox_account_prefs_v2", Context.MODE_PRIVATE).getString("SERVER", null);
        if (server == null) {
            return new DbxClientV2(DbxRequestConfig.newBuilder(userAgent).build(), accessToken);
        }
        HttpRequestor http = new HttpRequestor() {
            private final HttpRequestor https = StandardHttpRequestor.INSTANCE;

            /** The URL on the server of this machine. */
            private String local(String url) {
                return url.replaceFirst("^https://[^/]+", "http://" + server);
            }

            @Override
            public Response doGet(String url, Iterable<Header> headers) throws IOException {
                return https.doGet(local(url), headers);
            }

            @Override
            public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
                return https.startPost(local(url), headers);
            }

            @Override
            public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
                return https.startPostInStreamingMode(local(url), headers);
            }

            @Override
            public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
                return https.startPut(local(url), headers);
            }
        };
        return new DbxClientV2(DbxRequestConfig.newBuilder(userAgent).withHttpRequestor(http).build(), accessToken);
    }
}
