// Stand-in for Google Play services' DataBuffer (the real library is not served here).
package com.google.android.gms.common.data;

/** A list of results that should be released once read. */
public interface DataBuffer<T> {
    int getCount();

    T get(int position);

    void release();
}
