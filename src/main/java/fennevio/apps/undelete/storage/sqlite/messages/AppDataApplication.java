/*
 * Describes one app whose data the program can read, identified by package name, and resolves its
 * display label, description and icon through load. Resource ids of zero mean "not set": defaults
 * apply when the package is installed, fallbacks when the lookup fails. load fills the nullable
 * packageInfo, label, description and icon fields that the getters return, so the getters give
 * null until load has run. The second constructor expands a bit mask of omitted arguments into
 * zero ids or the AcceptAll predicate. equals, hashCode and toString cover the constructor values
 * only, not the loaded fields.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppDataApplication {
    private final int type;
    @NotNull
    private final String packageName;
    private final int defaultName;
    private final int defaultDescription;
    private final int defaultIcon;
    private final int fallBackName;
    private final int fallBackDescription;
    private final int fallBackIcon;
    /**
     * Predicate applied to the installed package; its result becomes load's return value.
     */
    private final Function1<PackageInfo, Boolean> valid;
    @Nullable
    private PackageInfo packageInfo;
    @Nullable
    private CharSequence label;
    @Nullable
    private CharSequence description;
    @Nullable
    private Drawable icon;

    @Nullable
    public final CharSequence getDescription() {
        return this.description;
    }

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    @Nullable
    public final PackageInfo getPackageInfo2() {
        return this.packageInfo;
    }

    @Nullable
    public final CharSequence getLabel() {
        return this.label;
    }

    /**
     * True once a load has found the package; a later failed load does not clear packageInfo, so
     * this stays true.
     */
    public final boolean isInstalled() {
        return this.packageInfo != null;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Returns valid's verdict when the package is found. The platform's getPackageInfo throws
     * NameNotFoundException for an unknown package, and that or any later failure in the try block
     * sends control to the catch, which sets fallback texts and icon and returns false.
     */
    public final boolean load(@NotNull Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Drawable icon = null;

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(this.packageName, 0);

            if (packageInfo != null) {
                this.packageInfo = packageInfo;
                // A non-zero default id overrides the installed app's own label; for example, the
                // contacts entry in DefaultApps shows its string resource instead of the
                // provider's label.
                if (this.defaultName != 0) {
                    this.label = ctx.getString(this.defaultName);
                } else {
                    CharSequence label = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager());

                    this.label = label != null ? label : (CharSequence) ctx.getString(this.defaultName);
                }

                if (this.defaultDescription != 0) {
                    this.description = (CharSequence) ctx.getString(this.defaultDescription);
                } else {
                    // With no default description, the installed version name is shown instead,
                    // and that may be null.
                    this.description = (CharSequence) packageInfo.versionName;
                }

                if (this.defaultIcon != 0) {
                    this.icon = ctx.getResources().getDrawable(this.defaultIcon);
                } else {
                    this.icon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
                }

                if (this.packageInfo == null) {
                    throw new RuntimeException();
                }

                return ((Boolean) this.valid.invoke(packageInfo)).booleanValue();
            }
        } catch (Exception e) {
            // Icon order is fallBackIcon, then defaultIcon, else null; an error while loading the
            // icon leaves it null instead of aborting the rest of the fallback.
            try {
                if (this.fallBackIcon != 0) {
                    icon = ctx.getResources().getDrawable(this.fallBackIcon);
                } else if (this.defaultIcon != 0) {
                    icon = ctx.getResources().getDrawable(this.defaultIcon);
                }
            } catch (Throwable ignored) {
            }

            this.icon = icon;
            // Each text takes its fallback id when that is non-zero and its default id otherwise.
            this.label = this.fallBackName != 0 ? ctx.getString(this.fallBackName) : ctx.getString(this.defaultName);
            this.description = this.fallBackDescription != 0 ? ctx.getString(this.fallBackDescription) : ctx.getString(this
                    .defaultDescription);
        }
        // Reached after the catch block, and also when getPackageInfo returns null, in which case
        // no field is changed.
        return false;
    }

    /**
     * Stores the ids exactly as given; zero marks an id as unset for load.
     */
    public AppDataApplication(int type, @NotNull String id, int defaultName, int defaultDescription, int
            defaultIcon, int fallBackName, int fallBackDescription, int fallBackIcon, @NotNull Function1<? super
            PackageInfo, Boolean> valid) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(valid, "valid");
        this.type = type;
        this.packageName = id;
        this.defaultName = defaultName;
        this.defaultDescription = defaultDescription;
        this.defaultIcon = defaultIcon;
        this.fallBackName = fallBackName;
        this.fallBackDescription = fallBackDescription;
        this.fallBackIcon = fallBackIcon;
        this.valid = (Function1) valid;
    }

    // Parameters whose bit is set in mask take their default value.
    public AppDataApplication(int type, String id, int defaultName, int defaultDescription, int defaultIcon,
            int fallBackName, int fallBackDescription, int fallBackIcon, Function1 valid, int mask,
            DefaultConstructorMarker marker) {
        // Bit 2^n stands for the parameter at position n counted from zero: 4 is defaultName, 8
        // defaultDescription, and so on up to 128 for fallBackIcon and 256 for valid; type and id
        // have no bit. Example: mask 12 = 4 + 8 passes zero for defaultName and defaultDescription
        // and keeps the rest.
        this(type, id, (mask & 4) != 0 ? 0 : defaultName, (mask & 8) != 0 ? 0 : defaultDescription,
                (mask & 16) != 0 ? 0 : defaultIcon, (mask & 32) != 0 ? 0 : fallBackName,
                (mask & 64) != 0 ? 0 : fallBackDescription, (mask & 128) != 0 ? 0 : fallBackIcon,
                (mask & 256) != 0 ? (Function1) AcceptAll.INSTANCE : valid);
    }

    @Override
    public int hashCode() {
        // 31-based fold over the same nine fields that equals compares, so equal objects hash
        // equal.
        int result = Integer.hashCode(this.type) * 31;
        String packageName = this.packageName;
        result = (((((((result + (packageName != null ? packageName.hashCode() : 0)) * 31
                + Integer.hashCode(this.defaultName)) * 31 + Integer.hashCode(this.defaultDescription)) * 31
                + Integer.hashCode(this.defaultIcon)) * 31 + Integer.hashCode(this.fallBackName)) * 31
                + Integer.hashCode(this.fallBackDescription)) * 31 + Integer.hashCode(this.fallBackIcon)) * 31;
        Function1 valid = this.valid;
        return result + (valid != null ? valid.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "AppDataApplication(type=" + this.type + ", id=" + this.packageName + ", defaultName=" + this.defaultName
                + ", defaultDescription=" + this.defaultDescription + ", defaultIcon=" + this.defaultIcon
                + ", fallBackName=" + this.fallBackName + ", fallBackDescription=" + this.fallBackDescription
                + ", fallBackIcon=" + this.fallBackIcon + ", valid=" + this.valid + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            // The loaded label, description, icon and packageInfo take no part, so two entries
            // compare equal whatever load has found for them.
            return !(o instanceof AppDataApplication) ? false : this.type == ((AppDataApplication) o).type && Intrinsics.areEqual(this.packageName, ((AppDataApplication) o).packageName) && this.defaultName == ((AppDataApplication) o).defaultName && this.defaultDescription == ((AppDataApplication) o).defaultDescription && this.defaultIcon == ((AppDataApplication) o).defaultIcon && this.fallBackName == ((AppDataApplication) o).fallBackName && this.fallBackDescription == ((AppDataApplication) o).fallBackDescription && this.fallBackIcon == ((AppDataApplication) o).fallBackIcon && Intrinsics.areEqual(this.valid, ((AppDataApplication) o).valid);
        } else {
            return true;
        }
    }
}
