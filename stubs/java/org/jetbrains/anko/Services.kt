// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): the notificationManager system service.
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
