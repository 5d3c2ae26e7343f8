package com.sollenix;

/**
 * 心理反应与生理反应的网页，与 H5Yemian 相同
 */
public class YingyueH5 extends H5Yemian {
}
