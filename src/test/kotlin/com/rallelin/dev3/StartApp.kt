package com.rallelin.dev3

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README), left out of the test run: launches MainActivity for an anime of the
 * stand-in server's data (-Danime=ID, 1 by default) and prints what the details screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = openDetails(System.getProperty("anime") ?: "1")
        for ((label, id) in listOf("Name" to R.id.Anime_Name_delails, "Year" to R.id.Anime_Year_delails,
                "Status" to R.id.Anime_Status_delails, "Rank" to R.id.Anime_Rank_delails, "Age" to R.id.Anime_Age_delails,
                "Genres" to R.id.Anime_Genres_delails, "Story" to R.id.Anime_Story_delails)) {
            println("$label: " + activity.findViewById<TextView>(id).text.toString().trim())
        }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_)
        for (i in 0 until list.adapter!!.itemCount) {
            println("Episode: " + (list.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text)
        }
    }
}
