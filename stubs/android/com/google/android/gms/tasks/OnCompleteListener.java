/* Stand-in for Play services' OnCompleteListener (not served here): told when a Task completes,
 * whether it succeeded or failed. */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
