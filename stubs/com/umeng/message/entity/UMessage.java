// Stand-in for the Umeng push SDK's UMessage (the push service can't be had here): a pushed message.
package com.umeng.message.entity;

public class UMessage {

    public String title;
    public String text;
}
