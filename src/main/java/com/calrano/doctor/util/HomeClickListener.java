/*
 * Declares a single no-argument, no-result callback, onclick, for listeners to implement.
 */
package com.calrano.doctor.util;

/**
 * 点击事件接口
 */
public interface HomeClickListener {
    
    public void onclick();
    
}
