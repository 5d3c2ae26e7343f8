package com.sollenix;

/**
 * 放松的网页，与 H5Yemian 相同
 */
public class FangsongH5 extends H5Yemian {
}
