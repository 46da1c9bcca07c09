package com.briverex.itime.api.result

/** Only its type is used so far (UserData). */
class DeviceInfo
