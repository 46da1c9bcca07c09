// Stand-in for the float-window library's side enum (the library is not served by any registry).
package j2

enum class b_2 {
    /** The float stays where it is, kept inside the screen. */
    DEFAULT,

    /** The float sticks to the nearer left or right edge. */
    RESULT_HORIZONTAL
}
