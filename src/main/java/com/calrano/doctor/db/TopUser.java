package com.calrano.doctor.db;

/**
 * 置顶会话的用户
 */
public class TopUser {
}
