package com.torsavex.awesome.usercenter

import androidx.annotation.IntDef

/**
 * The carrier of a one-key login: 1 China Mobile, 2 China Unicom, 3 China Telecom.
 */
@IntDef(1, 2, 3)
@Retention(AnnotationRetention.SOURCE)
annotation class LoginCarrier
