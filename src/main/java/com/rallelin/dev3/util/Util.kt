package com.rallelin.dev3.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.rallelin.dev3.MainActivity

/**
 * Starts the app anew, in a new and cleared task, once the user has signed out.
 */
fun logout(context: Context) {
    val intent = Intent(context, MainActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
}

/**
 * Closes the screen when a traffic-capture app is installed, since the screen fetches the video
 * links.
 */
fun checkApp(context: Context) {
    for (app in listOf("com.guoshi.httpcanary", "app.greyshirts.sslcapture")) {
        if (context.packageManager.getLaunchIntentForPackage(app) != null) {
            Toast.makeText(context, "الرجاء إزالة تطبيقات مراقبة الشبكة من الجهاز", Toast.LENGTH_LONG).show()
            (context as Activity).finish()
            return
        }
    }
}
