/*
 * Mutable holder for one progress row: a list position fixed at construction, a start time,
 * display strings for size, elapsed time and speed, the file's FileInfo, a status code, a progress
 * value and the AsyncTask doing the work. Getters and setters read and write the fields directly,
 * with no checks.
 */
package com.norrano.vid;

import android.os.AsyncTask;

public class ProgressCellInfo
{
    /**
     * The type parameters mean Object inputs, String progress updates and an Integer result.
     */
    public void setThreadHandler(AsyncTask<Object,String,Integer> handler)
    {
        this.mThread = handler;
    }
    public AsyncTask<Object,String,Integer> getThreadHandler()
    {
        return this.mThread;
    }
    
    public void setValue(int value)
    {
        this.mValue = value;
    }
    public int getValue()
    {
        return this.mValue;
    }
    public void setStartTime(long time)
    {
        this.mStartTime = time;
    }
    public long getStartTime()
    {
        return this.mStartTime;
    }
    public void setStatus(int status)
    {
        mStatus = status;
    }
    public int getStatus()
    {
        return mStatus;
    }
    public void setSpeed(String speed)
    {
        mSpeed = speed;
    }
    public String getSpeed()
    {
        return mSpeed;
    }
    public void setSize(String size)
    {
        mSize = size;
    }
    public String getSize()
    {
        return mSize;
    }
    public void setTime(String time)
    {
        mTime = time;
    }
    public String getTime()
    {
        return mTime;
    }
    public void setFileInfo(FileInfo fileInfo)
    {
        mFileInfo = fileInfo;
    }
    public FileInfo getFileInfo()
    {
        return this.mFileInfo;
    }
    public ProgressCellInfo(int pos)
    {
        mPos = pos;
    }
    
    private int mPos;
    
    /**
     * Zero until setStartTime runs; likewise mValue starts at zero and mThread at null until their
     * setters are called.
     */
    private long mStartTime = 0;
    
    private String mSize;
    private String mTime;
    private String mSpeed;
    
    private FileInfo mFileInfo;

    private int mStatus;
    
    private AsyncTask<Object,String,Integer> mThread = null;
    
    private int mValue = 0;
}
