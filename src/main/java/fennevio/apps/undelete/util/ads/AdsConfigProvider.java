package fennevio.apps.undelete.util.ads;

import g.c.w;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the ads configuration.
 */
public interface AdsConfigProvider {
    /**
     * Declared NotNull, so callers may use the result without a null check.
     */
    @NotNull
    w<AdsConfiguration> getConfig();
}
