/*
 * Registers JPG detection through the ProvidesTypes annotation and leaves identification and
 * analysis to the inherited ImageAnalyzer behaviour.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

@ProvidesTypes(FileType.JPG)
public class JpgAnalyzer extends ImageAnalyzer {

    public JpgAnalyzer(Context ctx) {
        super(ctx);
    }
}
