/*
 * Stores longs in a growable array and puts off sorting until a lookup. put appends and notes when
 * ascending order breaks; exists sorts once, then binary-searches. Duplicates are kept.
 */
package com.lordanix.util2.buffer;

import java.util.Arrays;

/**
 * long 数据集合，以排序的 long 数组紧凑存放，exists 用二分查找。
 */
public class LongDataBuffer {

    private long[] data = new long[16];
    private int size = 0;
    private boolean sorted = true;

    public synchronized void put(long value){

        if (size == data.length){
            // Capacity doubles: 16, then 32, then 64.
            data = Arrays.copyOf(data, size * 2);
        }
        // Appending in ascending order keeps sorted true, so exists skips the sort.
        if (size > 0 && data[size - 1] > value){
            sorted = false;
        }
        data[size++] = value;

    }

    public synchronized boolean exists(long value){

        if (!sorted){
            Arrays.sort(data, 0, size);
            sorted = true;
        }
        return Arrays.binarySearch(data, 0, size, value) >= 0;

    }

}
