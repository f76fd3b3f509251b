/*
 * Placeholder entry point; its main method does nothing when run.
 */
package com.lordanix.util2.image.demo;

/**
 * @ClassName: ImageDemo
 */
public class ImageDemo {
    public static void main(String[] args) throws Exception {
    }
}
