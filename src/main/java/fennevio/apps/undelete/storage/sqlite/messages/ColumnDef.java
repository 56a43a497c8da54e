package fennevio.apps.undelete.storage.sqlite.messages;

import fennevio.apps.undelete.storage.sqlite.ColumnAffinity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColumnDef {
    private int index;
    @NotNull
    private ColumnAffinity type;
    @NotNull
    private String name;
    private boolean nullable;
    private boolean haveDefault;

    public final int getIndex() {
        return this.index;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final ColumnAffinity getType() {
        return this.type;
    }

    public final void setType(@NotNull ColumnAffinity type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public final void setHaveDefault(boolean haveDefault) {
        this.haveDefault = haveDefault;
    }

    /**
     * True when the column has no default or accepts NULL; false only for a NOT NULL column that
     * has a default. For example, nullable=false with haveDefault=false gives true.
     */
    public final boolean isOptional() {
        return !this.haveDefault || this.nullable;
    }

    @Override
    @NotNull
    public String toString() {
        return "ColumnDef(index=" + this.index + ", type=" + this.type + ", name=" + this.name + ", nullable=" + this.nullable + ", haveDefault=" + this.haveDefault + ")";
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.index) * 31;
        ColumnAffinity type = this.type;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        String name = this.name;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        // Each boolean adds 1 or 0 to the 31-based fold.
        result = (result + (this.nullable ? 1 : 0)) * 31;
        return result + (this.haveDefault ? 1 : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (!(o instanceof ColumnDef)) {
                return false;
            } else {
                if (this.index == ((ColumnDef) o).index && Intrinsics.areEqual(this.type, ((ColumnDef) o).type) && Intrinsics.areEqual(this.name, ((ColumnDef) o).name) && this.nullable == ((ColumnDef) o).nullable && this.haveDefault == ((ColumnDef) o).haveDefault) {
                    return true;
                }

                return false;
            }
        } else {
            return true;
        }
    }

    public ColumnDef(int index, @NotNull ColumnAffinity type, @NotNull String name, boolean nullable, boolean haveDefault) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(name, "name");
        this.index = index;
        this.type = type;
        this.name = name;
        this.nullable = nullable;
        this.haveDefault = haveDefault;
    }
}
