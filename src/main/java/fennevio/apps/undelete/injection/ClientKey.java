package fennevio.apps.undelete.injection;

import n.c.a.a.e_2;

public final class ClientKey extends p.a.a.b.a<e_2> {
   ClientKey() {}
}
