/*
 * Read-only status, name and byte counts that the list rows display.
 */
package com.download;

interface DownloadInfo
{
    int getStatus();
    boolean isComplete();
    String getFileName();
    long getDownloaded();
    long getLength();
}
