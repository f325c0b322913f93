/* Stand-in for Play services' Task (not served here): the outcome of an operation, a result or an
 * exception, with listeners that are called at once when it is already complete. */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<T> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws if the task is not complete or failed. */
    public abstract T getResult();

    @Nullable
    public abstract Exception getException();

    @NonNull
    public abstract Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener);

    @NonNull
    public abstract Task<T> addOnSuccessListener(@NonNull OnSuccessListener<? super T> listener);
}
