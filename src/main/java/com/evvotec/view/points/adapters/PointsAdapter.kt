package com.evvotec.view.points.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.Point
import com.evvotec.util.inflate
import com.evvotec.util.Util_Time

import java.text.SimpleDateFormat
import java.util.Locale

class PointsAdapter(
    /**
     * Datos del adaptador
     */
    var items: MutableList<Point>
) : RecyclerView.Adapter<PointsAdapter.ViewHolder>() {

    /**
     * @return la cantidad de elementos que gestiona el adaptador
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Vincula el [ViewHolder] con la informacion correspondiente en la posicion pasada por parametro
     * @param holder [ViewHolder]
     * @param position Posicion del elemento
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Agrega un elemento a la posicion final
     * @param item objeto a agregar
     */
    fun additem(item: Point) {
        items.add(item)
        notifyDataSetChanged()
    }

    /**
     * Agrega varios elementos a la posiscion final
     * @param newItems colección de elementos
     */
    fun additems(newItems: List<Point>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Remueve todos los elementos del adapatador
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Metodo encargado de inflar la vista y definir el view holder asociado a la vista
     * @param parent Viewgroup
     * @param viewType Tipo de vista de acuerdo a getItemViewType
     * @return una nueva instancia de ViewHolder conteniendo la vista a utilizar
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_point))
    }

    /**
     * Clase encargada de gestionar la información a un item de la lista
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Vincula un [layout][itemView] a un [item]
         * @param item item de la lista
         */
        @SuppressLint("SimpleDateFormat", "SetTextI18n")
        fun bind(item: Point) {

            itemView.findViewById<TextView>(R.id.tv_title).text = item.place?.name ?: "--"
            itemView.findViewById<TextView>(R.id.tv_points).text = "${item.points} pts."
            itemView.findViewById<TextView>(R.id.tv_description).text = item.description ?: ""
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
            item.awarded_at?.let {
                try {
                    val date = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault()
                    ).parse(
                        it.substring(0, 19)
                    )
                    itemView.findViewById<TextView>(R.id.tv_date).text = Util_Time.getTimeAgo(date.time)
                } catch (e: Exception) {
                }
            }


        }

    }
}
