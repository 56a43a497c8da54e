package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

public final class FileObjectLoaderKey extends p.a.a.b.a<BaseFileObjectLoader> {
   FileObjectLoaderKey() {}
}
