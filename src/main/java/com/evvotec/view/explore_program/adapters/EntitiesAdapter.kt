/*
 * Shows a list of Entity records in a RecyclerView, one item_entity row each, and reports row taps
 * to an OnSuccessClickEntity. onCreateViewHolder inflates a row and gives the listener to a
 * ViewHolder that looks up its views once. onBindViewHolder fills in the name, place count, tag,
 * hashtags, logo and cover, shows or hides an availability overlay from is_used, and stores the
 * Entity in the row's tag. Taps read that tag back, so a row has to be bound before it can be
 * clicked. add, remove, clear and setItems change the backing list and send the matching
 * RecyclerView change notification.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Entity
import com.evvotec.view.explore_program.adapters.listeners.OnSuccessClickEntity

import de.hdodenhof.circleimageview.CircleImageView

/**
 * clear and setItems replace entity_dtos, so the list passed in here is used only until one of
 * them runs.
 */
class EntitiesAdapter(private var entity_dtos: ArrayList<Entity>, private val onSuccessClickEntity: OnSuccessClickEntity) : RecyclerView.Adapter<EntitiesAdapter.ViewHolder>(){

    /**
     * Appends at the end, so the new row's position is the old size: with 4 items, the new one is
     * stored and announced at index 4.
     */
    fun add(item: Entity){
        this.entity_dtos.add(item)
        notifyItemInserted(entity_dtos.size - 1)
    }

    fun clear() {
        // Points the adapter at a fresh empty list instead of emptying the current one, so a list
        // passed to the constructor or to setItems keeps its contents.
        this.entity_dtos = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = entity_dtos.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Holds a row's views, found once in init, and forwards taps on the whole row to the listener.
     */
    class ViewHolder(itemView: View, private val onSuccessClickEntity: OnSuccessClickEntity) : RecyclerView.ViewHolder(itemView), View.OnClickListener{

        var layout_item: LinearLayout? = null
        lateinit var tv_name_entity: TextView
        lateinit var tv_local_number: TextView
        lateinit var tv_name_category: TextView
        lateinit var tv_tags: TextView
        lateinit var img_logo: CircleImageView
        lateinit var fl_is_available: FrameLayout
        lateinit var img_cover: ImageView

        init {
            itemView.setOnClickListener(this)
            tv_name_entity = itemView.findViewById(R.id.tv_name_entity)
            tv_local_number = itemView.findViewById(R.id.tv_local_number)
            tv_name_category = itemView.findViewById(R.id.tv_name_category)
            tv_tags = itemView.findViewById(R.id.tv_tags)
            img_logo = itemView.findViewById(R.id.img_logo)
            fl_is_available = itemView.findViewById(R.id.fl_is_available)
            img_cover = itemView.findViewById(R.id.img_cover)
        }

        /**
         * Casts the tag that onBindViewHolder set, so a tap reports the Entity the row was last
         * bound to.
         */
        override fun onClick(view: View) = onSuccessClickEntity.onClickEntity(view.tag as Entity)

    }

    /**
     * Removes only the first element equal to item. A null or absent item gives index -1 and
     * changes nothing.
     */
    fun remove(item: Entity?) {
        val position = entity_dtos.indexOf(item)
        if (position < 0) return
        entity_dtos.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Keeps the given list itself, not a copy, so later add and remove calls also change the
     * caller's list.
     */
    fun setItems(items: ArrayList<Entity>){
        this.entity_dtos = items
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: EntitiesAdapter.ViewHolder, position: Int) {
        val entity: Entity = entity_dtos[position]

        holder.tv_name_entity.text = entity.name
        // Brand flavor check, resolved at build time
        if("Solvanta" != "Merivale")
        {
            // Singular for exactly one place and plural otherwise: 1 gives "- 1 local", while 3
            // gives "- 3 locales" and 0 gives "- 0 locales".
            if(entity.number_of_places==1) holder.tv_local_number.text = "- ${entity.number_of_places} local"
            else holder.tv_local_number.text = "- ${entity.number_of_places} locales"

            // The category suffix is set to an empty string when tag is null or empty, so a
            // recycled row never keeps an old category.
            holder.tv_name_category.text = if(!entity.tag.isNullOrEmpty()) String.format(" en %s", entity.tag) else ""
        }

        holder.tv_tags.text = String.format("%s", entity.hashTagText)

        // Both images use the same placeholder while loading and on failure, so a recycled row
        // shows no stale picture.
        Glide.with(holder.img_logo.context)
                .load(entity.logo)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_circle)
                .error(R.drawable.placeholder_circle)
                .into(holder.img_logo)

        Glide.with(holder.img_cover.context)
                .load(entity.cover)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(holder.img_cover)

        // Visibility is set in both branches because a recycled row may still carry the previous
        // entity's overlay state.
        if(entity.is_used) holder.fl_is_available.visibility = View.VISIBLE
        else holder.fl_is_available.visibility = View.GONE
        // This has to run on every bind because ViewHolder.onClick reads the Entity back from this
        // tag.
        holder.itemView.tag = entity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntitiesAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_entity, parent, false)
        return ViewHolder(view, onSuccessClickEntity)
    }
}
