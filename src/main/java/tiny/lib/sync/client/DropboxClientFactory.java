package tiny.lib.sync.client;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Makes the Dropbox client for a signed-in account.
 */
public final class DropboxClientFactory {

    private DropboxClientFactory() {
    }

    public static DbxClientV2 create(String userAgent, String accessToken) {
        return new DbxClientV2(DbxRequestConfig.newBuilder(userAgent).build(), accessToken);
    }
}
