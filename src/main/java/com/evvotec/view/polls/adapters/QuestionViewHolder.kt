/*
 * Binds one poll question into a list row. It shows the question text and number, then builds
 * controls from the question's options: checkboxes for multiple choice, or radio buttons inside a
 * RadioGroup otherwise. Each control's id is its option's position, and its starting state comes
 * from the option's check flag. When the user changes a choice, the handler updates itemQuestion
 * and hands it to the listener given to bind.
 */
package com.evvotec.view.polls.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Option
import com.evvotec.models.Question
import com.evvotec.util.Util_Fonts
import com.evvotec.util.textStyle

class QuestionViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Set by bind and read by the change handlers, which act on the current question and do
     * nothing while it is null.
     */
    var itemQuestion: Question? = null
    /**
     * Gathers every radio button this holder creates.
     */
    var radioButtons: ArrayList<RadioButton> = ArrayList()

    /**
     * Builds one independent checkbox per option. Toggling one calls checkOption with that
     * option's uid and the new state, then reports the whole question.
     */
    private fun createChecks(answers:List<Option>,content: LinearLayout,listener: (Question) -> Unit) {
        for (item in answers) {
            val checkBox = CheckBox(content.context)
            checkBox.textSize = 16f

            checkBox.setText(item.text)
            checkBox.setPadding(0, 0, 0, 16)
            checkBox.setPaddingRelative(15, 10, 0, 20)
            checkBox.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The option's position doubles as the view id, so RadioGroup and lookups rely on
            // positions being distinct within one question.
            checkBox.id = item.position
            checkBox.typeface = Util_Fonts.setFontSemiBold(checkBox.context)
            checkBox.setTextColor(ContextCompat.getColor(checkBox.context, R.color.black_color))


            // The state is set before the listener is attached, so showing a saved answer does not
            // fire a report.
            checkBox.isChecked = item.check
            checkBox.setOnCheckedChangeListener { _, b ->
                itemQuestion?.checkOption(item.uid, b)
                itemQuestion?.let { listener(it) }
            }
            content.addView(checkBox)
            checkButtons.add(checkBox)
        }

    }

    /**
     * Gathers every checkbox this holder creates.
     */
    var checkButtons:ArrayList<CheckBox> = ArrayList()

    private fun createRadioButtons(answers:List<Option>,radioGroup:RadioGroup,listener: (Question) -> Unit) {

        for (item in answers) {
            val radioButton = RadioButton(radioGroup.context)
            radioButton.textSize = 16f

            radioButton.setText((item.text ?: "").textStyle())
            radioButton.setPadding(0, 0, 0, 16)
            radioButton.setPaddingRelative(15, 10, 0, 20)
            radioButton.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            radioButton.id = item.position
            radioButton.typeface = Util_Fonts.setFontSemiBold(radioGroup.context)

            radioButton.setTextColor(ContextCompat.getColor(radioButton.context, R.color.black_color))


            radioButtons.add(radioButton)
            // The state is set before the group listener is attached below, so the initial states
            // raise no callback.
            radioButton.isChecked = item.check
            radioGroup.addView(radioButton)

        }
        // The group reports the checked button's id, which is an option position; id 2 selects the
        // option whose position is 2. notchecked runs first, then only the matched option is
        // marked, and the listener runs even when nothing matches.
        radioGroup.setOnCheckedChangeListener { _, id ->
            val selectedOption = itemQuestion?.options?.firstOrNull{ it.position == id}
            itemQuestion?.notchecked()
            if (selectedOption != null) {
                itemQuestion?.checkOption(selectedOption.uid, true)
            }
            itemQuestion?.let { listener(it) }
        }
    }

    /**
     * Stores the question before building controls, so the handlers created below can reach it.
     */
    fun bind(item: Question, listener: (Question) -> Unit) = with (itemView) {
        itemQuestion = item
        findViewById<RadioGroup>(R.id.radio_group)?.let { it.setOnCheckedChangeListener(null); it.clearCheck() }
        for (view in checkButtons) (view.parent as? ViewGroup)?.removeView(view)
        for (view in radioButtons) (view.parent as? ViewGroup)?.removeView(view)
        checkButtons.clear()
        radioButtons.clear()

        findViewById<TextView>(R.id.tv_question).text = (item.text ?: "").textStyle()
        findViewById<TextView>(R.id.tv_question_number).text = "Pregunta #${item.position}"
       
        if (item.is_multiple_options)
        {
            val layout = findViewById<LinearLayout>(R.id.ll_options);
            createChecks(item.options, layout, listener);
        }
        else
        {
            val radioGroup = findViewById<RadioGroup>(R.id.radio_group);
            createRadioButtons(item.options, radioGroup, listener);
        }



    }

}
