/*
 * Exposes four native functions from the itime library, which is loaded when the class first
 * initializes.
 */
package com.briverex.itime.util

class C {

    companion object {
        init {
            System.loadLibrary("itime")
        }
    }

    public external fun k(): String

    public external fun m(s: String): String

    public external fun s(): String

    public external fun c(code1: Int, code2: Int, code3: Int, code4: Int, code5: Int)

}
