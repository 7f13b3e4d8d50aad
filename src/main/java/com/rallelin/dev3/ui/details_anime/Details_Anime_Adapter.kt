/*
 * Shows each episode's name in an item_ep row and, on a tap, hands the tapped row view and its
 * episode to the listener that the screen supplies; the list is fixed when the adapter is built,
 * so the count is just its size.
 */
package com.rallelin.dev3.ui.details_anime

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallelin.dev3.R
import com.rallelin.dev3.data.models.Ep

/**
 * Lists the episodes by name and hands a tapped row, with its episode, to the listener.
 */
class Details_Anime_Adapter(private val ep: List<Ep>,
    private val listener: Details_Anime_RecyclerViewClickListener
) : RecyclerView.Adapter<Details_Anime_Adapter.EpViewHolder>() {

    class EpViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpViewHolder {
        return EpViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ep, parent, false))
    }

    override fun onBindViewHolder(holder: EpViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.Ep_Name).text = ep[position].name
        // The lambda captures this bind's position, so a tapped row reports the episode that it
        // was last bound to.
        holder.itemView.setOnClickListener {
            listener.Details_Anime_RecyclerViewClickListener(it, ep[position])
        }
    }

    override fun getItemCount(): Int = ep.size
}
