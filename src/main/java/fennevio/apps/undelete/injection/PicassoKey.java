package fennevio.apps.undelete.injection;

import com.squareup.picasso.Picasso;

public final class PicassoKey extends p.a.a.b.a<Picasso> {
   PicassoKey() {}
}
