/*
 * Callback that receives an updated integer count.
 */
package com.app.core.ads;

public interface CountListener {
    void onCountChanged(int count);
}
