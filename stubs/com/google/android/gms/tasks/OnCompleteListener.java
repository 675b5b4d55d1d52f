// Stand-in for Play services' OnCompleteListener, which can't be had here (see Task).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
