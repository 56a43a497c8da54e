/*
 * Holds one immutable set of ad settings: eight lists of ad unit names, five integer timings and
 * an enabled function. Only some of the fourteen fields have getters, but equals, hashCode and
 * toString cover all of them. A second constructor takes a bitmask and fills each flagged argument
 * with its default: an empty list, or 60, 20, 60, 40 and 40 for the timings. It then delegates to
 * the main constructor, which rejects null references.
 */
package fennevio.apps.undelete.util.ads;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ads configuration: ad unit lists per ad format, timing values and an enabled flag.
 */
public final class AdsConfiguration {
    @NotNull
    private final List<String> bundle;
    @NotNull
    private final List<String> banner;
    @NotNull
    private final List<String> overlay;
    @NotNull
    private final List<String> wall;
    @NotNull
    private final List<String> natives;
    @NotNull
    private final List<String> exit;
    @NotNull
    private final List<String> rewards;
    @NotNull
    private final List<String> widget;
    /**
     * No unit is fixed here for these timing values. The defaulting constructor gives 60, 20, 60,
     * 40 and 40 in this field order.
     */
    private final int wallInterval;
    private final int wallDelay;
    private final int exitDelay;
    private final int bannerErrorTimeout;
    private final int wallErrorTimeout;
    /**
     * A function rather than a flag, so callers get the current answer each time they invoke it.
     */
    @NotNull
    private final Function0<Boolean> enabled;

    /**
     * Each list is stored by reference, not copied, so later changes through the caller's list
     * show up here and in equals and hashCode.
     */
    public AdsConfiguration(@NotNull List<String> bundle, @NotNull List<String> banner, @NotNull List<String> overlay,
            @NotNull List<String> wall, @NotNull List<String> natives, @NotNull List<String> exit,
            @NotNull List<String> rewards, @NotNull List<String> widget, int wallInterval, int wallDelay,
            int exitDelay, int bannerErrorTimeout, int wallErrorTimeout, @NotNull Function0<Boolean> enabled) {
        // Each check throws, naming the parameter, when a null reference argument arrives; the int
        // arguments need no check.
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(banner, "banner");
        Intrinsics.checkNotNullParameter(overlay, "overlay");
        Intrinsics.checkNotNullParameter(wall, "wall");
        Intrinsics.checkNotNullParameter(natives, "natives");
        Intrinsics.checkNotNullParameter(exit, "exit");
        Intrinsics.checkNotNullParameter(rewards, "rewards");
        Intrinsics.checkNotNullParameter(widget, "widget");
        Intrinsics.checkNotNullParameter(enabled, "enabled");
        this.bundle = bundle;
        this.banner = banner;
        this.overlay = overlay;
        this.wall = wall;
        this.natives = natives;
        this.exit = exit;
        this.rewards = rewards;
        this.widget = widget;
        this.wallInterval = wallInterval;
        this.wallDelay = wallDelay;
        this.exitDelay = exitDelay;
        this.bannerErrorTimeout = bannerErrorTimeout;
        this.wallErrorTimeout = wallErrorTimeout;
        this.enabled = enabled;
    }

    @NotNull
    public final List<String> getBanner() {
        return banner;
    }

    public final int getBannerErrorTimeout() {
        return bannerErrorTimeout;
    }

    /**
     * Returns the function itself; call invoke() to get the Boolean.
     */
    @NotNull
    public final Function0<Boolean> getEnabled() {
        return enabled;
    }

    @NotNull
    public final List<String> getRewards() {
        return rewards;
    }

    @NotNull
    public final List<String> getWall() {
        return wall;
    }

    public final int getWallDelay() {
        return wallDelay;
    }

    public final int getWallErrorTimeout() {
        return wallErrorTimeout;
    }

    public final int getWallInterval() {
        return wallInterval;
    }

    // Applies default values for every argument whose bit is set in the mask
    public AdsConfiguration(List bundle, List banner, List overlay, List wall, List natives, List exit, List rewards,
            List widget, int wallInterval, int wallDelay, int exitDelay, int bannerErrorTimeout, int wallErrorTimeout,
            Function0 enabled, int mask, DefaultConstructorMarker marker) {
        // Bit n selects the default for the nth parameter, counting from bit 0: 0x1 to 0x80 map to
        // the eight lists and 0x100 to 0x1000 to the five timings. Example: mask 0x300 keeps all
        // lists as given and sets wallInterval to 60 and wallDelay to 20. enabled has no bit, so a
        // null there fails the main constructor's check. The marker argument is not used.
        this((mask & 1) != 0 ? CollectionsKt.emptyList() : bundle, (mask & 2) != 0 ? CollectionsKt.emptyList() : banner,
                (mask & 4) != 0 ? CollectionsKt.emptyList() : overlay, (mask & 8) != 0 ? CollectionsKt.emptyList() : wall,
                (mask & 0x10) != 0 ? CollectionsKt.emptyList() : natives, (mask & 0x20) != 0 ? CollectionsKt.emptyList() : exit,
                (mask & 0x40) != 0 ? CollectionsKt.emptyList() : rewards, (mask & 0x80) != 0 ? CollectionsKt.emptyList() : widget,
                (mask & 0x100) != 0 ? 60 : wallInterval, (mask & 0x200) != 0 ? 20 : wallDelay,
                (mask & 0x400) != 0 ? 60 : exitDelay, (mask & 0x800) != 0 ? 40 : bannerErrorTimeout,
                (mask & 0x1000) != 0 ? 40 : wallErrorTimeout, enabled);
    }

    /**
     * The identity case returns true. Otherwise every field must match, lists by List.equals and
     * ints by value. enabled is compared with the function's own equals, so two configurations
     * built with separate function instances compare unequal unless that function defines equals.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof AdsConfiguration) {
                AdsConfiguration other = (AdsConfiguration) o;
                if (Intrinsics.areEqual(bundle, other.bundle) && Intrinsics.areEqual(banner, other.banner)
                        && Intrinsics.areEqual(overlay, other.overlay) && Intrinsics.areEqual(wall, other.wall)
                        && Intrinsics.areEqual(natives, other.natives) && Intrinsics.areEqual(exit, other.exit)
                        && Intrinsics.areEqual(rewards, other.rewards) && Intrinsics.areEqual(widget, other.widget)
                        && wallInterval == other.wallInterval && wallDelay == other.wallDelay
                        && exitDelay == other.exitDelay && bannerErrorTimeout == other.bannerErrorTimeout
                        && wallErrorTimeout == other.wallErrorTimeout && Intrinsics.areEqual(enabled, other.enabled)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals compares them, using result = result * 31 +
        // next. Integer.hashCode of an int is the int itself, so each timing adds its raw value.
        int result = bundle != null ? bundle.hashCode() : 0;
        result = result * 31 + (banner != null ? banner.hashCode() : 0);
        result = result * 31 + (overlay != null ? overlay.hashCode() : 0);
        result = result * 31 + (wall != null ? wall.hashCode() : 0);
        result = result * 31 + (natives != null ? natives.hashCode() : 0);
        result = result * 31 + (exit != null ? exit.hashCode() : 0);
        result = result * 31 + (rewards != null ? rewards.hashCode() : 0);
        result = result * 31 + (widget != null ? widget.hashCode() : 0);
        result = result * 31 + Integer.hashCode(wallInterval);
        result = result * 31 + Integer.hashCode(wallDelay);
        result = result * 31 + Integer.hashCode(exitDelay);
        result = result * 31 + Integer.hashCode(bannerErrorTimeout);
        result = result * 31 + Integer.hashCode(wallErrorTimeout);
        result = result * 31 + (enabled != null ? enabled.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints all fields. enabled shows the function object's own toString, not its current
        // value.
        return "AdsConfiguration(bundle=" + bundle + ", banner=" + banner + ", overlay=" + overlay + ", wall=" + wall
                + ", natives=" + natives + ", exit=" + exit + ", rewards=" + rewards + ", widget=" + widget
                + ", wallInterval=" + wallInterval + ", wallDelay=" + wallDelay + ", exitDelay=" + exitDelay
                + ", bannerErrorTimeout=" + bannerErrorTimeout + ", wallErrorTimeout=" + wallErrorTimeout
                + ", enabled=" + enabled + ")";
    }
}
