/*
 * Feeds a mutable list of questions to a RecyclerView. It inflates item_question rows and binds
 * each through QuestionViewHolder with the shared listener. Its helpers change the list and then
 * notify the view.
 */
package com.evvotec.view.polls.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Question
import com.evvotec.util.inflate

class QuestionsAdapter (var items: MutableList<Question>,
                    val listener: (Question) -> Unit
) : RecyclerView.Adapter<QuestionViewHolder>() {

    fun addItem(item:Question){
        items.add(item)
        // Adding and clearing redraw the whole list, while setItem redraws only the replaced row.
        notifyDataSetChanged()
    }

    fun addItems( itemsAdd:List<Question>){
        items.addAll(itemsAdd)
        notifyDataSetChanged()
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    fun setItem(position:Int,item:Question){
        // Replaces the entry in place and never inserts; the position must lie within 0 until
        // items.size.
        items.set(position,item)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        return QuestionViewHolder(parent.inflate(R.layout.item_question))
    }
}
