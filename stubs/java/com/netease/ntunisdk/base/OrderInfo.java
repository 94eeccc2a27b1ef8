package com.netease.ntunisdk.base;

/**
 * Stand-in for the channel SDK framework's order; billing is not rebuilt, so it carries nothing.
 */
public class OrderInfo {
}
