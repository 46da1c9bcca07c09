// Stand-in for EasyFloat's side enum.
package com.lzf.easyfloat.enums

/**
 * Only two values here; EasyFloat's SidePattern also has LEFT, RIGHT, TOP, BOTTOM and more.
 */
enum class SidePattern {
    /** The float stays where it is, kept inside the screen. */
    DEFAULT,

    /** The float sticks to the nearer left or right edge. */
    RESULT_HORIZONTAL
}
