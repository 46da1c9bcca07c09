package com.briverex.itime.bean

/** Only its type is used so far (UserData). */
class Widget
