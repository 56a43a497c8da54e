package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.TransferListener;

public final class UtilServiceKey extends p.a.a.b.a<TransferListener> {
   UtilServiceKey() {}
}
