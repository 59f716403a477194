/*
 * Rebuilds several parcelable types from a Parcel through one Parcelable.Creator, with the int
 * chosen at construction deciding which type is read and which array type is allocated. Both
 * methods branch on the same selector, so one instance always yields objects and arrays of a
 * matching type.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import com.facebook.ads.internal.util.parcelable.WrappedParcelable;

/** One creator for several parcelable types, selected by {@code kind}. */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Selector read by both methods: 0, 1 and 2 pick a specific type, and any other value,
     * including a negative one, falls to the default branch.
     */
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Kinds 0, 1 and the default hand the whole parcel to the target type's own constructor,
        // so that type controls how much is read.
        switch (kind) {
            case 0:
                return new WrappedParcelable(parcel);
            case 1:
                return new ActivityResult(parcel);
            case 2:
                // Java evaluates arguments left to right, so this reads an IntentSender, then an
                // Intent, then two ints, and the writer must have written them in exactly that
                // order.
                return new IntentSenderRequest((IntentSender) parcel.readParcelable(IntentSender.class.getClassLoader()), (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Must mirror the switch in createFromParcel, so that an array from this creator can hold
        // what it unparcels.
        switch (this.kind) {
            case 0:
                return new WrappedParcelable[size];
            case 1:
                return new ActivityResult[size];
            case 2:
                return new IntentSenderRequest[size];
            default:
                return new ParcelImpl[size];
        }
    }
}
