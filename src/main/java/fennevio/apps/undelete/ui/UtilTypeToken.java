package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.util.TransferListener;

public final class UtilTypeToken extends p.a.a.b.a<TransferListener> {
    UtilTypeToken() {
    }
}
