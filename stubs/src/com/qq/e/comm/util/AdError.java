// Stand-in for the GDT (Tencent) ad SDK's AdError: not the real SDK (the stand-in ads never fail,
// so no error is ever made).
package com.qq.e.comm.util;

public class AdError {
}
