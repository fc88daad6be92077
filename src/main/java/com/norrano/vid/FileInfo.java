package com.norrano.vid;

/**
 * The file of one download row, held by ProgressCellInfo.
 */
public class FileInfo {
}
